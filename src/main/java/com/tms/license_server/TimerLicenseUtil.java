package com.tms.license_server;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps LocalTimerUtil_2 and adds the trial-expiry check. Dates are stored as "yyyy-MM-dd
 * HH:mm:ss" strings.
 */
public class TimerLicenseUtil {
	LocalTimerUtil_2 timer;

	public TimerLicenseUtil(Context context) {
		timer = new LocalTimerUtil_2(context);
	}
	
	public boolean checkActivated() {
		return timer.isActivated();
	}

	public boolean checkExpired() {
		return timer.isExpired();
	}

	public void syncData() {
		timer.syncData();
	}

	/**
	 * Returns true when the trial has ended or the clock was moved back. On true, the stored
	 * current date is overwritten with EXPIRED_STATUS. Returns false if either stored date is
	 * null.
	 */
	public boolean checkExpiredDate() {
		Date saveTime = timer.getSetupDate();
		Date endTime = timer.getCurrentDate();

		Date nowTime = new Date();

		// Check license is expired or not
		if (endTime != null && saveTime != null) {
			long time = nowTime.getTime() - saveTime.getTime();
			// Integer division drops partial days. For example, 36 hours is 129,600,000 ms, and
			// dividing by 86,400,000 gives 1.
			int diffDays = (int) (time / (1000 * 60 * 60 * 24));
			Log.v("Date diff : ", diffDays + "");

			if (diffDays >= Constant.EXPIRED_DAY) {
				// Save the expired status as current time to mark the license as expired
				saveDate(String.valueOf(Constant.EXPIRED_STATUS));

				return true;
			} else {
				// endTime is the last saved current time. A present time earlier than it means the
				// device clock was set back.
				if (nowTime.compareTo(endTime) < 0) { // Changed current time

					// Save the expired status as current time to mark the
					// license as expired
					saveDate(String.valueOf(Constant.EXPIRED_STATUS));

					return true;
				}
			}
		}

		return false;
	}

	public boolean isFirstTimeOpen() {
		return timer.availableToWriteDate();
	}

	// ============= SET CURRENT DATE =================

	// save current system date
	public void saveDate() {
		Log.v("Status", "Save");
		String currentDate = new Date().toGMTString();
		String convertedCurrentDate = convertDateTime(currentDate,
				"dd MMM yyyy HH:mm:ss 'GMT'", "yyyy-MM-dd HH:mm:ss");
		timer.saveCurrentDate(convertedCurrentDate);
	}

	public void saveDate(String txt) {
		timer.saveCurrentDate(txt);
	}

	/**
	 * Both formats use English so month names parse under any device locale. The GMT input is read
	 * as GMT and written in the default zone, in which LocalTimerUtil_2 parses the stored dates.
	 * Returns "" if parsing fails.
	 */
	private String convertDateTime(String txtDate, String in_utc_pattern,
			String out_gmt_patern) {
		Locale en = new Locale("en");
		SimpleDateFormat simpleDateFormat, expectedFormat;
		simpleDateFormat = new SimpleDateFormat(in_utc_pattern, en);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		expectedFormat = new SimpleDateFormat(out_gmt_patern, en);

		Date dateParsed = null;
		String strDestDate = "";
		try {
			dateParsed = simpleDateFormat.parse(txtDate);
			strDestDate = expectedFormat.format(dateParsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDestDate;
	}

	// save set up time and current time
	public void saveSetupDate(Date date) {
		Log.v("Status", "Save setup");
		String setupDate = date.toGMTString();
		String convertedSetupDate = convertDateTime(setupDate,
				"dd MMM yyyy HH:mm:ss 'GMT'", "yyyy-MM-dd HH:mm:ss");

		String currentDate = new Date().toGMTString();
		String convertedCurrentDate = convertDateTime(currentDate,
				"dd MMM yyyy HH:mm:ss 'GMT'", "yyyy-MM-dd HH:mm:ss");

		timer.saveSetupDate(convertedSetupDate);
		timer.saveCurrentDate(convertedCurrentDate);
	}
}
