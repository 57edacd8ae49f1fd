/*
 * Holds distinct integer codes from 0 to 13, one per kind of request, so a returned code shows
 * which request it answers.
 */
package tms.autosmsfull.utilities;

public class RequestCodes {
	public static final int SCHEDULE_UPDATE = 0;
	public static final int SCHEDULE_CREATE = 1;
	public static final int CREATE_PENDING_INTENT = 2;
	public static final int TIMER_UPDATE = 3;
	public static final int TIMER_CREATE = 4;
	public static final int RESPONSE_CREATE = 5;
	public static final int RESPONSE_UPDATE = 6;
	public static final int TEMPLATE_CREATE = 7;
	public static final int TEMPLATE_UPDATE = 8;
	public static final int REQUEST_TEMPLATE = 9;
	public static final int IMPORT_TEMPLATES = 10;
	public static final int SMS_HISTORY_INTENT = 11;
	/**
	 * Two separate contact-picker codes let two pick results be told apart.
	 */
	public static final int CONTACT_PICKER_REQUEST = 12;
	public static final int CONTACT_PICKER_REQUEST_TO = 13;
}
