/*
 * Runs a background thread that sends timed SMS. The thread formats the current date and minute in
 * the DB format and loads the matching timers. It sends each unsent timer's content to every
 * ";"-separated contact and marks that timer sent in the database. Creating the service also
 * inserts three built-in templates; destroying it clears the flag that ends the loop.
 */
package tms.autosmsfull;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Calendar;
import java.util.List;

import tms.autosmsfull.reports.ServiceType;
import tms.autosmsfull.template.TemplateModel;
import tms.autosmsfull.timer.TimerModel;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.SMSUtil;

public class TimerService extends Service {
	Context context;
	/**
	 * Volatile so the timer thread sees the false written by onDestroy on another thread.
	 */
	volatile boolean run = true;
	private static final String TAG = "TimerThread";
	private static final boolean IS_LOG = true;
	/**
	 * Used by the timer thread; onCreate assigns it before starting that thread.
	 */
	DBAdapter dbAdapter = null;

	private Runnable timerThread = new Runnable() {
		@Override
		public void run() {
			while (run) {
				try {

					Calendar c = Calendar.getInstance();
					int day = c.get(Calendar.DAY_OF_MONTH);
					// Calendar months start at zero, so one is added; January becomes 1.
					int month = c.get(Calendar.MONTH) + 1;
					int year = c.get(Calendar.YEAR);

					int hour = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);

					int date = DateUtil.dateFormatDB(year, month, day);
					int time = DateUtil.timeFormatDB(hour, min);

					dbAdapter.open();
					List<TimerModel> currentList = dbAdapter.getTimerByDateTime(date, time);
					dbAdapter.close();

					if (currentList != null && currentList.size() > 0) {
						SMSUtil smsUtil = new SMSUtil(AutoSMS.getInstance());
						for (int i = 0; i < currentList.size(); i++) {
							TimerModel temp = currentList.get(i);
							// The sent flag keeps a timer from being resent while later passes in
							// the same minute still match it.
							if (temp.isMessageSent() == 0) {
								String[] list = temp.getContact().split(";");
								int cout = list.length;

								for (int j = 0; j < cout; j++) {
									smsUtil.sendSMS(list[j], temp.getContent(), temp.getID(), ServiceType.SENT_SMS_TYPE, IS_LOG);
								}
								temp.setSent(1);

								dbAdapter.open();
								dbAdapter.updateTimer(temp);
								dbAdapter.close();
							}
						} // end for
					} else {
						// The thread sleeps only when no timer matches; when timers are found it
						// queries again at once.
						Thread.sleep(1000L);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		context = getBaseContext();
		dbAdapter = new DBAdapter(context);
		Thread notifyingThread = new Thread(null, timerThread, "TimerThread");
		notifyingThread.start();

		createTemplateEntry();
	}

	/**
	 * Runs on every service creation and adds the three template strings with id -1 and edit flag
	 * "0"; it always returns true.
	 */
	private boolean createTemplateEntry() {
		int id = -1;
		
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		TemplateModel model = new TemplateModel(id, getResources().getString(R.string.strtemplate1));
		model.setEditFlag("0");
		dbAdapter.addNewTemplate(model);
		TemplateModel model1 = new TemplateModel(id, getResources().getString(R.string.strtemplate2));
		model1.setEditFlag("0");
		dbAdapter.addNewTemplate(model1);
		TemplateModel model2 = new TemplateModel(id, getResources().getString(R.string.strtemplate3));
		model2.setEditFlag("0");
		dbAdapter.addNewTemplate(model2);
		
		dbAdapter.close();

		return true;
	}

	@Override
	public void onDestroy() {
		run = false;
	}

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
