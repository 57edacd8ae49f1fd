/*
 * Keeps two date records, a setup date and a current date, each as plain text in private storage
 * and as "IMEI\tDATE" in a fixed external directory; dates use yyyy-MM-dd HH:mm:ss. saveSetupDate
 * and saveCurrentDate write the private copy first, then overwrite the external copy if it exists
 * or else let doSyncData copy both private records outward with this device's IMEI. getDate merges
 * the two copies and keeps the later date. isActivated and isExpired instead compare the
 * current-date record with the status values from Constant.
 */
package com.tms.license_server;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalTimerUtil_2 {
	Context mContext;
	public static String uriCalendarContent = null;
	public static String directory = null;
	/**
	 * Null when storage was unmounted at the last initDirectory; getDate and doSyncData re-run
	 * initDirectory, so it can change after construction.
	 */
	String path;

	public LocalTimerUtil_2(Context context) {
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
	 * Date format : yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public Date getSetupDate() {
		return getDate(Constant.SETUP_FILE_NAME);
	}

	/**
	 * Date format : yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public Date getCurrentDate() {
		return getDate(Constant.CURRENT_FILE_NAME);
	}

	@SuppressWarnings("deprecation")
	public void saveSetupDate(String date) {
		saveDate(Constant.SETUP_FILE_NAME, date);
	}

	/**
	 * Copies only while storage is mounted, the check doSyncData relies on its callers to make.
	 */
	public void syncData() {
		if (checkState()) {
			doSyncData();
		}
	}

	/**
	 * True only when both dates parse from some copy; either getter may call doSyncData on the way
	 * if an external file is missing.
	 */
	public boolean availableToWriteDate() {
		Date dateSetupStr = getSetupDate();
		Date dateCurrentStr = getCurrentDate();

		if ((dateSetupStr != null && dateCurrentStr != null)) {
			return true;
		} else {
			return false;
		}
	}

	public void saveCurrentDate(String date) {
		saveDate(Constant.CURRENT_FILE_NAME, date);
	}

	/**
	 * True when the private copy's first line equals String.valueOf(ACTIVATED_STATUS), or the
	 * external value after the tab equals it and the external IMEI is this device's.
	 */
	public boolean isActivated() {
		String exterDateStr = null;
		String interDateStr = null;
		String exterImei = "";
		if (path != null && checkState()) {
			File file = new File(path + "/" + Constant.CURRENT_FILE_NAME);
			if (file.exists()) {
				try {
					BufferedReader rd = new BufferedReader(new FileReader(file));
					String str = "", line;
					while ((line = rd.readLine()) != null) {
						str += line;
					}
					String[] temp = str.split("\t");
					exterImei = temp[0];
					// An external file with no tab, or with more than one, leaves exterDateStr
					// null, so only the private copy decides.
					if (temp.length == 2) {
						exterDateStr = temp[1];
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			FileInputStream fis = mContext.openFileInput(Constant.CURRENT_FILE_NAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			interDateStr = br.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The private copy is accepted without any IMEI check.
		if ((interDateStr != null && interDateStr.equals(String.valueOf(Constant.ACTIVATED_STATUS)))
				|| (exterDateStr != null && exterDateStr.equals(String.valueOf(Constant.ACTIVATED_STATUS)) && exterImei
						.equals(getDeviceImei()))) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the current-date record exactly as isActivated does, but matches EXPIRED_STATUS
	 * instead.
	 */
	public boolean isExpired() {
		String exterDateStr = null;
		String interDateStr = null;
		String exterImei = "";
		if (path != null && checkState()) {
			File file = new File(path + "/" + Constant.CURRENT_FILE_NAME);
			if (file.exists()) {
				try {
					BufferedReader rd = new BufferedReader(new FileReader(file));
					String str = "", line;
					while ((line = rd.readLine()) != null) {
						str += line;
					}
					String[] temp = str.split("\t");
					exterImei = temp[0];
					if (temp.length == 2) {
						exterDateStr = temp[1];
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			FileInputStream fis = mContext.openFileInput(Constant.CURRENT_FILE_NAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			interDateStr = br.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if ((interDateStr != null && interDateStr.equals(String.valueOf(Constant.EXPIRED_STATUS)))
				|| (exterDateStr != null && exterDateStr.equals(String.valueOf(Constant.EXPIRED_STATUS)) && exterImei
						.equals(getDeviceImei()))) {
			return true;
		}
		return false;
	}

	/**
	 * get current deive's IMEI
	 * 
	 * @return
	 */
	private String getDeviceImei() {
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		String imei = telManager.getDeviceId();
		return imei;
	}

	@SuppressWarnings("deprecation")
	private Date getDate(String fileName) {
		// Re-reads the storage state each call, so a card mounted after construction is picked up.
		initDirectory();
		String exterDateStr = null;
		String interDateStr = null;
		if (path != null && checkState()) {
			File file = new File(path + "/" + fileName);
			// When the external file is missing, doSyncData copies both private records out, but
			// exterDateStr stays null, so this call uses the private copy alone.
			if (file.exists()) {
				try {
					BufferedReader rd = new BufferedReader(new FileReader(file));
					String str = "", line;
					while ((line = rd.readLine()) != null) {
						str += line;
					}
					exterDateStr = str;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Tạo file ở vùng bộ nhớ mở ra...
				doSyncData();
			}
		}
		try {
			FileInputStream fis = mContext.openFileInput(fileName);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			interDateStr = br.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Date result = null;
		// Only the private copy present: its text is parsed directly, with no IMEI prefix
		// expected.
		if (exterDateStr == null && interDateStr != null && interDateStr != "") {
			Log.v("Date", interDateStr);
			result = pareDate(interDateStr);
		} else if (exterDateStr != null && exterDateStr != "" && interDateStr == null) {
			Log.v("Date", exterDateStr);
			String[] items = exterDateStr.split("\t");
			String imei = items[0];
			String date = items[1];
			if (imei.equals(getDeviceImei())) {
				result = pareDate(date);
			} else {
				// An external record from another device yields the current moment rather than
				// null.
				result = new Date();
			}
		} else if ((exterDateStr != null && exterDateStr != "") && (interDateStr != null && interDateStr != "")) {
			Log.v("Date exter", exterDateStr);
			Log.v("Date inter", interDateStr);
			String[] items_exter = exterDateStr.split("\t");
			String imei = items_exter[0];
			String date_exter = items_exter[1];

			if (getDeviceImei().equals(imei)) {
				// pareDate returns null for a string that does not match, and compareTo then
				// throws NullPointerException, which is not caught here.
				Date date_inter = pareDate(interDateStr);
				Date date_exterNext = pareDate(date_exter);

				// The later date wins, e.g. private "… 10:00:00" against external "… 09:00:00" on
				// the same day returns the private one; equal dates return the external one.
				if (date_inter.compareTo(date_exterNext) > 0) {
					result = pareDate(interDateStr);
				} else {
					result = pareDate(date_exter);
				}

			} else {
				// An external record from another device is ignored.
				result = pareDate(interDateStr);
			}
		}
		return result;
	}

	private Date pareDate(String dateStr) {
		// A new formatter is built per call and parses in the default time zone; a non-matching
		// string gives null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date result = null;
		try {
			result = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private void doSyncData() {
		initDirectory();
		String setupDate = null;
		String currentDate = null;
		String imei = getDeviceImei();
		try {
			FileInputStream fis = mContext.openFileInput(Constant.SETUP_FILE_NAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			setupDate = br.readLine();

			// A missing setup file throws before this line, so the current file is not read and
			// the null check below returns.
			fis = mContext.openFileInput(Constant.CURRENT_FILE_NAME);
			InputStreamReader currentIn = new InputStreamReader(fis);
			BufferedReader currentBr = new BufferedReader(currentIn);
			currentDate = currentBr.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (setupDate == null || currentDate == null) {
			return;
		}
		try {
			// initDirectory above sets path whenever storage is mounted, and every caller checks
			// mounted first, so path is set here.
			FileOutputStream fo = new FileOutputStream(path + "/" + Constant.SETUP_FILE_NAME);
			String txt = imei + "\t" + setupDate;
			fo.write(txt.getBytes());
			fo.close();

			FileOutputStream currentFo = new FileOutputStream(path + "/" + Constant.CURRENT_FILE_NAME);
			String current_txt = imei + "\t" + currentDate;
			currentFo.write(current_txt.getBytes());
			currentFo.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void saveDate(String fileName, String time) {
		String imei = getDeviceImei();
		try {
			FileOutputStream fo = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			fo.write(time.getBytes());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (path != null && checkState()) {
			File file = new File(path + "/" + fileName);
			// An existing external file is overwritten; a missing one is created by doSyncData
			// from both private records, which already include the value just written.
			if (file.exists()) {
				try {
					FileOutputStream fo = new FileOutputStream(file);
					String txt = imei + "\t" + time;
					fo.write(txt.getBytes());
					fo.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				doSyncData();
			}
		}
	}

	/**
	 * Reformats a date string from one pattern to another.
	 * 
	 * @param dateTime
	 * @param in_utc_pattern
	 * @param out_gmt_patern
	 * @return
	 */
	private String convertDateTime(String dateTime, String in_utc_pattern, String out_gmt_patern) {
		// Returns "" when dateTime does not match in_utc_pattern.
		SimpleDateFormat inputFormat = new SimpleDateFormat(in_utc_pattern);
		SimpleDateFormat expectedFormat = new SimpleDateFormat(out_gmt_patern);
		Date dateParsed;
		String outputDate = "";
		try {
			dateParsed = inputFormat.parse(dateTime);
			outputDate = expectedFormat.format(dateParsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputDate;
	}

}
