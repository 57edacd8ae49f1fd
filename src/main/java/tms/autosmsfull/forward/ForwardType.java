/*
 * Integer flags for checked (1) and unchecked (0) call and SMS forwarding.
 */
package tms.autosmsfull.forward;

public class ForwardType {
	public static final int FW_CALL_CHECKED = 1;
	public static final int FW_CALL_UNCHECKED = 0;
	public static final int FW_SMS_CHECKED = 1;
	public static final int FW_SMS_UNCHECKED = 0;
}
