/*
 * Counts the app's used time in seconds on a background thread and broadcasts when it runs out.
 * onCreate restores the count from LocalTimerUtil and saves 0 on a first run. It then announces
 * activation for a negative count, announces expiry for a count equal to EXPIRED_TIME, or starts
 * the thread. The thread adds one each second, saves the count every BACKUP_TIME seconds and, on
 * reaching EXPIRED_TIME, sends ACTION_EXPIRED once and stops; onDestroy stops it by clearing
 * isRun.
 */
package com.tms.license_server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import tms.autosmsfull.R;

public class TimerLicenseService extends Service {

	boolean isRun = true;
	boolean isActivated = false;
	Context mContext;
	long interval = 0;
	LocalTimerUtil localTimer;
	private Runnable timerThread = new Runnable() {
		public void run() {
			while (isRun) {
				try {
					if (interval < Constant.EXPIRED_TIME) {
						Thread.sleep(1000);
						interval++;
						// With BACKUP_TIME 10 and EXPIRED_TIME 20 the count is saved at 10 and at
						// 20, and the saved 20 sends the next onCreate down its expired branch.
						if (interval % Constant.BACKUP_TIME == 0) {
							Log.v("Start update", "Update timer to " + interval);
							localTimer.saveTimer(String.valueOf(interval));
						}
					} else {
						isRun = false;
						Intent intent = new Intent(Constant.ACTION_EXPIRED);
						sendBroadcast(intent);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void onCreate() {
		mContext = getBaseContext();
		Thread thread = new Thread(timerThread);
		localTimer = new LocalTimerUtil(mContext);
		String usedTime = localTimer.getExistTimer();
		if (usedTime != null) {
			// A non-numeric stored value makes parseLong throw here, and nothing catches it.
			interval = Long.parseLong(usedTime);
			Log.v("Status", "Already install with time " + interval);
		}

		if (interval == 0) {
			Log.v("Status", "First install");
			Log.v("Start save", "NOW");
			localTimer.saveTimer(String.valueOf(interval));
		}

		if (interval < 0) {
			isRun = false;
			Toast.makeText(mContext, mContext.getString(R.string.strAbout4), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Constant.ACTION_ACTIVATED);
			sendBroadcast(intent);
		} else if (interval == Constant.EXPIRED_TIME) {
			Toast.makeText(mContext, mContext.getString(R.string.strExpire2), Toast.LENGTH_SHORT).show();
			isRun = false;
			Intent intent = new Intent(Constant.ACTION_EXPIRED);
			sendBroadcast(intent);
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.strAbout1), Toast.LENGTH_SHORT).show();
			thread.start();
		}
	}

	@Override
	public void onDestroy() {
		isRun = false;
	}

	/**
	 * Adds nothing to the default Binder transaction handling.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
