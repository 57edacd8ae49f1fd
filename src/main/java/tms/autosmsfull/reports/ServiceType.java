/*
 * String codes passed to the history lookup to choose a record type.
 */
package tms.autosmsfull.reports;

public class ServiceType {
	public static final String MISS_CALL_TYPE = "0";
	public static final String RECEIVE_SMS_TYPE = "1";
	public static final String SENT_SMS_TYPE = "2";
}
