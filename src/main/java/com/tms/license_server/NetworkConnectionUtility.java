/*
 * Checks that the active network exists, is available and is connected. Otherwise it shows a
 * one-button alert with a string resource and returns false. Because it shows a dialog, ctx must
 * be able to display windows, such as an Activity.
 */
package com.tms.license_server;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import tms.autosmsfull.R;

/**
 * 
 * Check Network Connection.
 * 
 */

public class NetworkConnectionUtility {
	public static boolean checkInternetConnection(Context ctx) {
		boolean result = true;
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			result = true;
		} else {
			Log.v("NetworkConnectionUtility", "Internet Connection Not Present");
			new AlertDialog.Builder(ctx)
					.setMessage(ctx.getResources().getString(R.string.strNetWorkConnectionError))
					.setPositiveButton(android.R.string.ok, null).show();
			result = false;

		}
		return result;
	}
}
