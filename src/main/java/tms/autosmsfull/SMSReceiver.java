/*
 * Applies the app's stored forward rule and smart-reply rules to each incoming SMS broadcast. The
 * forward rule is read once per broadcast. Each message part whose sender and active window match
 * it is copied to every target number. Then every smart-reply rule whose keyword is in the text
 * and whose window is active sends its reply to the sender.
 */
package tms.autosmsfull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.List;

import tms.autosmsfull.forward.ForwardModel;
import tms.autosmsfull.reports.ServiceType;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.smartresponse.SmartResponseUtil;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.SMSUtil;

public class SMSReceiver extends BroadcastReceiver {
	public static final String LOG_TAG = "SMSReceiver";
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final int DEFAULT_SVC_ID = 1;
	private static final String DEFAULT_SVC_TYPE = "NO_TYPE";
	private static final boolean IS_LOG = true;
	private static final boolean UN_LOG = false;

	/**
	 * Returns true when numList is empty, so a rule with no sender list matches every sender;
	 * otherwise splits on ";" and compares each entry with numCur exactly, after "+84" is replaced
	 * by "0" in both.
	 */
	private boolean checkPhoneExist(String numList, String numCur) {
		if (!numList.equals("")) {
			String[] temp = numList.split(";");
			String checker = "+84";
			String replace = "0";
			if (numCur.contains(checker)) {
				numCur = numCur.replace(checker, replace);
			}
			for (int i = 0; i < temp.length; i++) {
				String num = temp[i];
				if (num.contains(checker)) {
					num = num.replace(checker, replace);
				}
				if (num.equals(numCur))
					return true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when the current DB-format date and time lie inside the window from startTime on
	 * startDate to endTime on endDate, bounds included. On a one-day window the time must lie
	 * between both bounds. On the first day only startTime applies, and on the last day only
	 * endTime. On days strictly between, the time is ignored; any date outside the range gives
	 * false.
	 */
	private boolean checkValidDateTime(int startDate, int endDate, int startTime, int endTime) {
		int curDate = DateUtil.getCurrentDBDate();
		int curTime = DateUtil.getCurrentDBTime();
		if ((curDate == startDate && curDate == endDate && (curTime >= startTime && curTime <= endTime))
				|| (curDate == startDate && curDate < endDate && curTime >= startTime)
				|| (curDate > startDate && curDate == endDate && curTime <= endTime)
				|| (curDate > startDate && curDate < endDate))
			return true;
		else
			return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (IS_LOG)
			Log.v("Action", "Start forward onReceive=======>");
		try {
			// An expired app ignores incoming messages unless it is also activated.
			if (AutoSMS.isExpired) {
				boolean isActivated = AutoSMS.isActivated;
				if (!isActivated) {
					return;
				}
			}
			if (intent.getAction().equals(ACTION)) {
				final Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each PDU becomes its own SmsMessage and is handled separately below, so a
					// message spread over several PDUs is forwarded and matched part by part.
					final Object[] pdusObj = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObj.length];
					for (int i = 0; i < pdusObj.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					}

					SMSUtil smsUtil = new SMSUtil(AutoSMS.getInstance());
					ForwardModel temp = null;
					boolean checkForward = false;
					// A failed read or a missing rule only turns forwarding off for this
					// broadcast; smart replies still run.
					DBAdapter dbAdapter = new DBAdapter(context);
					try {
						dbAdapter.open();
						temp = dbAdapter.getCurrentForwardSMS();
						dbAdapter.close();
						checkForward = true;
						if (temp == null)
							checkForward = false;
					} catch (Exception e) {
						checkForward = false;
					}// end try catch

					List<SmartResponseModel> smartRuleList = null;
					boolean checkSmartRule = false;

					for (SmsMessage currentMessage : messages) {
						String msgContent = currentMessage.getDisplayMessageBody();
						String currentSender = currentMessage.getDisplayOriginatingAddress();
						if (checkForward) {
							String number = temp.getFromNumbers();
							if (IS_LOG)
								Log.v("Action", "Start forward");
							if (checkPhoneExist(number, currentSender)) {
								String to = temp.getToNumbers();
								String[] toNumber = to.split(";");
								int cout = toNumber.length;

								if (checkValidDateTime(temp.getStartDate(), temp.getEndDate(), temp.getStartTime(),
										temp.getEndTime())) {
									for (int index = 0; index < cout; index++) {
										String toNum = toNumber[index];
										// Empty entries, such as the one between ";;", are
										// skipped.
										if (!toNum.equals("")) {
											if (toNum.contains("+84"))
												toNum = toNum.replace("+84", "0");

											// Forwarded copies use the default service id and type
											// with logging off, unlike smart replies.
											smsUtil.sendSMS(toNum, msgContent, DEFAULT_SVC_ID, DEFAULT_SVC_TYPE,
													UN_LOG);
										}
									}
								}
							}
						}// end check forward

						// Rules are fetched again for every message part; a failure or a null list
						// skips replies for that part only.
						try {
							smartRuleList = SmartResponseUtil.getCurrentRules();
							checkSmartRule = true;
							if (smartRuleList == null)
								checkSmartRule = false;
						} catch (Exception e1) {
							checkSmartRule = false;
						}

						if (checkSmartRule) {

							if (smartRuleList.size() > 0) {
								boolean checkCommon = false;
								SmartResponseModel tempRule = null;
								// Rules are not exclusive: every matching rule with an active
								// window sends its own reply, so one message can trigger several.
								for (int i = 0; i < smartRuleList.size(); i++) {
									tempRule = smartRuleList.get(i);

									checkCommon = SmartResponseUtil.isKeywordCotained(tempRule, msgContent);
									if (checkCommon) {
										int startDate = smartRuleList.get(i).getStartDate();
										int endDate = smartRuleList.get(i).getEndDate();
										int startTime = smartRuleList.get(i).getStartTime();
										int endTime = smartRuleList.get(i).getEndTime();

										if (checkValidDateTime(startDate, endDate, startTime, endTime)) {
											smsUtil.sendSMS(currentSender, tempRule.getReplyMessage(),
													tempRule.getID(), ServiceType.RECEIVE_SMS_TYPE, IS_LOG);
										}
									}

								}// end for
							}
						}// end check smartRule
					}// end for(
				}// end if bundle
			} // end check action
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end onReceive
}
