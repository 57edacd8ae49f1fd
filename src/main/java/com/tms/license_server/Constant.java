/*
 * Shared constants for the license code: result codes, the status values stored in the
 * current-date record, the timer limit and save step used by TimerLicenseService, the broadcast
 * actions TimerLicenseReceiver handles, and the directory and file names both local timer
 * utilities use.
 */
package com.tms.license_server;

public class Constant {
	public static final int LICENSE_FALSE = 0x00;
	public static final int LICENSE_SUCCESS = 0x01;
	public static final int LICENSE_BLOCK = 0x02;
	public static final int LICENSE_EXPIRE = 0x03;

	public static String STATUS_PREF = "STATUS_PREFERENCE";
	public static String STATUS = "STATUS";
	public static int EXPIRED_DAY = 7;
	public static int ACTIVATED_STATUS = -1;
	public static int EXPIRED_STATUS = 0;
	public static long EXPIRED_TIME = 20L;
	public static long BACKUP_TIME = 10L;
	public static String RESULT_KEY_FAIL_INCORRECT = "FAIL:KEY_INCORRECT";
	public static String RESULT_KEY_FAIL_AMBITIOUS = "FAIL:KEY_HAS_BEEN_USE_ANOTHER_DEVICE";

	public static String ACTION_EXPIRED = "auto.sms.EXPIRED";
	public static String ACTION_ACTIVATED = "auto.sms.ACTIVATED";

	public static String DIRECTORY = "/Android/data/com.cooliris.media/cache/local-system-data";
	public static String FILE_NAME = "local-system-cache";
	/**
	 * Holds the same name as FILE_NAME, so LocalTimerUtil's timer file and LocalTimerUtil_2's
	 * setup-date file are the same file on both storages.
	 */
	public static String SETUP_FILE_NAME = "local-system-cache";
	public static String CURRENT_FILE_NAME = "local-data-cache";

}
