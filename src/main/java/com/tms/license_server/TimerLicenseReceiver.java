/*
 * Handles the two license broadcasts sent by TimerLicenseService. On the activated action it sets
 * AutoSMS.isActivated and stops the license timer service. On the expired action it sets
 * AutoSMS.isExpired and stops both services whose intents AutoSMS holds, skipping any that are
 * null.
 */
package com.tms.license_server;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import tms.autosmsfull.AutoSMS;

public class TimerLicenseReceiver extends BroadcastReceiver {

	Context mContext;
	Dialog dialog;
	Button btnActivate, btnBuy;
	EditText editTxt;
	ProgressDialog progessDialog;
	String imei, licenseCode;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (intent.getAction().equals(Constant.ACTION_ACTIVATED)) {
			Log.v("Status", "ACTIVATED");
			AutoSMS.isActivated = true;
			mContext.stopService(AutoSMS.intentTimerLicense);
		}

		if (intent.getAction().equals(Constant.ACTION_EXPIRED)) {
			Log.v("Status", "EXPIRED");
			AutoSMS.isExpired = true;
			if (AutoSMS.intentTimer != null) {
				mContext.stopService(AutoSMS.intentTimer);
			}
			if (AutoSMS.intentTimerLicense != null) {
				mContext.stopService(AutoSMS.intentTimerLicense);
			}
		}
	}
}
