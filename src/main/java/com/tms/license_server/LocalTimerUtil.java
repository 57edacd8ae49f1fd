/*
 * Keeps a used-time counter for the device in two copies, a file in a fixed external-storage
 * directory and a private app file, both written as "IMEI\tTIME". The constructor creates the
 * external directory when storage is mounted and remembers its path. saveTimer writes both copies
 * and getExistTimer reads them back, taking the larger time when both exist and the external one
 * belongs to this device. TimerLicenseService uses it to resume its counter.
 */
package com.tms.license_server;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LocalTimerUtil {
	Context mContext;
	public static String uriCalendarContent = null;
	public static String directory = null;
	/**
	 * Null when external storage was not mounted at construction; every external read and write
	 * checks it together with a fresh checkState call.
	 */
	String path;

	public LocalTimerUtil(Context context) {
		mContext = context;
		initDirectory();
	}

	public boolean checkState() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("static-access")
	private void initDirectory() {
		if (checkState()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.DIRECTORY;

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			path = null;
		}
	}

	/**
	 * Returns the stored time as text, or null when no usable copy is found; the external copy
	 * counts only when its IMEI matches this device.
	 */
	public String getExistTimer() {
		String exterStr = null;
		String interStr = null;
		if (path != null && checkState()) {
			File file = new File(path + "/" + Constant.FILE_NAME);
			if (file.exists()) {
				try {
					BufferedReader rd = new BufferedReader(new FileReader(file));
					String str = "", line;
					// Lines are joined with no separator, so the whole file becomes one string.
					while ((line = rd.readLine()) != null) {
						str += line;
					}
					exterStr = str;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			FileInputStream fis = mContext.openFileInput(Constant.FILE_NAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			// Only the first line is read; saveTimer writes no newline, so that is the whole
			// content.
			interStr = br.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String result = null;
		if (exterStr == null && interStr != null && interStr != "") {
			result = parseTime(interStr);
		} else if (exterStr != null && exterStr != "" && interStr == null) {
			// A copy without a tab makes items[1] throw ArrayIndexOutOfBoundsException, which this
			// method does not catch.
			String[] items = exterStr.split("\t");
			String imei = items[0];
			String time = items[1];
			if (imei.equals(getDeviceImei())) {
				result = time;
			} else {
				// interStr is null in this branch, so an external copy from another device yields
				// null.
				result = interStr;
			}
		} else if ((exterStr != null && exterStr != "") && (interStr != null && interStr != "")) {
			String[] items_exter = exterStr.split("\t");
			String imei_exter = items_exter[0];
			String time_exter = items_exter[1];

			String[] items_inter = interStr.split("\t");
			String time_inter = items_inter[1];

			if (imei_exter.equals(getDeviceImei())) {
				// Both copies are parsed as int and the higher wins, e.g. external "30" and
				// private "20" give "30"; a non-numeric time throws NumberFormatException here.
				if (Integer.parseInt(time_exter) >= Integer.parseInt(time_inter)) {
					result = time_exter;
				} else {
					result = time_inter;
				}
			} else {
				// An external copy written on another device is ignored in favour of the private
				// one.
				result = time_inter;
			}
		}
		return result;
	}

	/**
	 * parse imei and time from format ::: "IMEI\tTIME"
	 * 
	 * @param time
	 * @return
	 */
	private String parseTime(String time) {
		// Throws ArrayIndexOutOfBoundsException when the text has no tab.
		String[] parse = time.split("\t");
		String myTime = parse[1];
		return myTime;
	}

	/**
	 * get current deive's IMEI
	 * 
	 * @return
	 */
	private String getDeviceImei() {
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		// If this returns null, saveTimer writes the text "null" as the IMEI and the IMEI
		// comparisons in getExistTimer fail.
		String imei = telManager.getDeviceId();
		return imei;
	}

	@SuppressWarnings("deprecation")
	public void saveTimer(String time) {
		String imei = getDeviceImei();
		// The same text, with no trailing newline, goes to both copies.
		String txt = imei + "\t" + time;
		// The external copy is skipped when storage was unmounted at construction or is unmounted
		// now; the private copy below is written either way.
		if (path != null && checkState()) {
			File file = new File(path + "/" + Constant.FILE_NAME);

			try {
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(txt.getBytes());
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		try {
			// MODE_PRIVATE replaces the earlier content, so the file holds only the latest time.
			FileOutputStream fo = mContext.openFileOutput(Constant.FILE_NAME, Context.MODE_PRIVATE);
			fo.write(txt.getBytes());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
