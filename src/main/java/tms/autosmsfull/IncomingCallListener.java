/*
 * Answers a ringing call by checking the stored auto-reply schedules, then hangs up on callers
 * that match and texts them a busy message that states the schedule's window. onCallStateChanged
 * passes the caller's number to processSchedules. That method tests each schedule's window and
 * sends at once for schedules limited to listed numbers. It falls back to the last valid schedule
 * with an empty number list only when nothing was sent. sendCount is reset for each call and
 * counts messages sent, and each send lowers the schedule's remaining SMS allowance and writes it
 * back to the database.
 */
package tms.autosmsfull;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.autoreply.ScheduleUtil;
import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.reports.ServiceType;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.SMSUtil;

public class IncomingCallListener extends PhoneStateListener
{
	private static final boolean IS_LOG = true;
	/**
	 * Counts messages sent while handling the current ringing call; processSchedules sets it to
	 * zero first and reads it to decide whether the all-number schedule runs.
	 */
	int sendCount = 0;
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) 
	{
		super.onCallStateChanged(state, incomingNumber);
		switch (state) 
		{
			// Only the ringing state starts a reply; off-hook and idle states reach the default
			// branch and do nothing.
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					// Replies are skipped only when the trial has expired and no license is
					// active; either condition alone still lets the schedules run.
					if (AutoSMS.isExpired && !AutoSMS.isActivated)
						break;
					else
						processSchedules(incomingNumber);
				} catch (Exception e) {
					// Exceptions from schedule handling are printed and swallowed, so the listener
					// keeps receiving later state changes.
					e.printStackTrace();
				}
				
				break;
			default:
				break;
		}
	}	
	
	// An empty number list matches every caller; "+84" is compared as the local "0" prefix
	private boolean checkPhoneExist(String nums, String to)
	{		
		if (!nums.equals(""))
		{
			// Entries are separated by semicolons; for example, caller "+84912345678" becomes
			// "0912345678" and matches a stored entry written either as "0912345678" or as
			// "+84912345678".
			String[] phoneList = nums.split(";");
			if (to.contains("+84"))
			{
				to = to.replace("+84", "0");
			}
			for (int i=0; i<phoneList.length; i++)
			{
				String num = phoneList[i];
				if (num.contains("+84"))
				{
					num = num.replace("+84", "0");					
				}
				if (num.equals(to))
					return true;
			}
			return false;
		}
		return true;
	}
	private boolean compareDayChosen(int day)
	{
		Date date = new Date();
		// Date.getDay counts from 0 for Sunday to 6 for Saturday, which is why checkDayChosen
		// tests Sunday against 0.
		if (date.getDay() == day)
			return true;
		return false;
	}
	private boolean checkDayChosen(ScheduleModel schedule)
	{
		// True when today's weekday has its flag set to 1; the chain stops at the first matching
		// day and ends with the Sunday test.
		return (schedule.getMondayFlag() == 1 && compareDayChosen(1) ? true :
			(schedule.getTuesdayFlag() == 1 && compareDayChosen(2) ? true :
			(schedule.getWednesdayFlag() == 1 && compareDayChosen(3) ? true :
			(schedule.getThurdayFlag() == 1 && compareDayChosen(4) ? true :
			(schedule.getFridayFlag() == 1 && compareDayChosen(5) ? true :
			(schedule.getSaturdayFlag() == 1 && compareDayChosen(6) ? true :
			(schedule.getSundayFlag() == 1 && compareDayChosen(0))))))));
	}
	private boolean checkValidDateTime(int sDate, int sTime, int eDate, int eTime)
	{
		Date startDate = convertToDate(String.valueOf(sDate), String.valueOf(sTime));
		Date endDate = convertToDate(String.valueOf(eDate), String.valueOf(eTime));
		Date currentDate = new Date();
		// Both ends are inclusive, so a call at exactly the start or end minute still counts as
		// inside the window.
		if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0)
			return true;
		return false;
	}
	/**
	 * The date is a yyyyMMdd integer. The time is HHmm with leading zeros dropped: "0" gives
	 * 00:00, "5" gives 00:05, "45" gives 00:45, "930" gives 09:30 and "1730" gives 17:30.
	 */
	private Date convertToDate(String date, String time)
	{
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6);
		String hour ="";
		String min = "";
		if (time.equals("0"))
		{
			hour = min = "00";
		}
		else
		{
			// A time string longer than four digits matches no case, leaves hour and minute empty,
			// and makes the parseInt calls below throw.
			switch(time.length())
			{
				case 1:
				case 2:
					hour = "00";
					min = time;
					break;
				case 3:
					hour = time.substring(0, 1);
					min = time.substring(1);
					break;
				case 4:
					hour = time.substring(0, 2);
					min = time.substring(2);
					break;
			}
		}
		// The month is made zero-based, as GregorianCalendar expects, so a month of "03" becomes
		// 2; seconds default to zero.
		GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(min));
		return calendar.getTime();
	}	
	
	private boolean checkValidTime(int startTime, int endTime)
	{
		int currTime = DateUtil.getCurrentDBTime();
		// Compares only the time of day, inclusive at both ends; a window whose end value is below
		// its start value can never match.
		if (currTime >= startTime && currTime <= endTime)
			return true;
		return false;
	}
	
	private boolean checkValidSchedule(ScheduleModel schedule)
	{
		// Schedules flagged everyday use the full start and end date-time window, those flagged 0
		// need a chosen weekday plus the daily time window, and any other flag value is never
		// valid.
		return (schedule.getEverydayFlag() == 1 && checkValidDateTime(schedule.getStartDate(), 
				schedule.getStartTime(), schedule.getEndDate(), schedule.getEndTime()) 
				? true : 
					(schedule.getEverydayFlag() == 0 && checkDayChosen(schedule) &&
						checkValidTime(schedule.getStartTime(), schedule.getEndTime())));		
	}
	
	private boolean doSendMessage(ScheduleModel schedule,
							 String incomingNumber)
	{
		boolean sent = false;
		int max = schedule.getMaxSMS();		
		SMSUtil smsUtil = new SMSUtil(AutoSMS.getInstance());
		String effectiveNum = schedule.getEffectiveNumbers();
		Log.v("Effective", effectiveNum);
		if (checkPhoneExist(effectiveNum, incomingNumber)) 
		{					
			// The call is ended whenever the number matches, even when the allowance is used up
			// and no message goes out.
			endCall();
			Log.v("Action", "Stop the phone");
			String messContent = createMessage(schedule);
	
			if(max > 0)
			{						
				Log.v("Action", "Sending message");
							
				// The count rises even if the send itself fails, which still blocks the all-number
				// fallback for this call.
				sendCount++;
				smsUtil.sendSMS(incomingNumber, messContent, schedule.getID(), ServiceType.MISS_CALL_TYPE, true);
				// The allowance is lowered and saved so it holds across calls; for example, a
				// stored limit of 3 becomes 2 after this reply.
				schedule.setMaxSMS(max - 1);
					
				//save to DB
				DBAdapter adapter = new DBAdapter(AutoSMS.getContext());
				adapter.open();
				adapter.updateSchedule(schedule);
				adapter.close();
			}
		    // Reports a match rather than a delivered message; processSchedules ignores this value
		    // and relies on sendCount.
		    sent = true;
		}
		
		return sent;		
	}
		
	/**
	 * Sends the text through the default SmsManager and, when isLog is set, stores a history row
	 * stamped with the current date and time; a failed send is only printed and is still logged.
	 */
	public void sendSMS(Context context, String phoneNumber, String content, int svcID, String svcType, boolean isLog) 
	{
		SmsManager sms = SmsManager.getDefault();
		
		try 
		{
			// Null service center and null pending intents mean no sent or delivery callbacks come
			// back.
			sms.sendTextMessage(phoneNumber, null, content, null, null);
			Log.v("Action", "Sent message successfully");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if (isLog)
		{
			DBAdapter dbadapter = new DBAdapter(context);
			dbadapter.open();
			int today = DateUtil.getCurrentDBDate();
			int time = DateUtil.getCurrentDBTime();
			SMSHistoryModel smsHistory = new SMSHistoryModel(phoneNumber, svcType, content, "Sms", today, time,
					svcID);
			dbadapter.addNewSMSHistory(smsHistory);	
			dbadapter.close();
		}
	}	
	
	public void processSchedules(String incomingNumber)
	{
		// A null or empty list leaves the call untouched.
		List<ScheduleModel> schedules = ScheduleUtil.getCurrentSchedules();
		ScheduleModel model = null;
		sendCount = 0;
		if (schedules != null && schedules.size() > 0)
		{
			for (int i=0; i<schedules.size(); i++)
			{			
				if (checkValidSchedule(schedules.get(i)))
				{
					Log.v("Check valid date", "OK");
					if (!schedules.get(i).getEffectiveNumbers().equals(""))					
					{					
						// Schedules limited to listed numbers are tried at once, and more than one
						// of them can reply to the same call.
						doSendMessage(schedules.get(i), incomingNumber);
						
					}
					else
					{
						Log.v("Check valid date", "Move to all number");
						// A later valid all-number schedule overwrites an earlier one, so the last
						// one in the list is the fallback.
						model = schedules.get(i);
					}
				}
			}
			// Fall back to the schedule that applies to all numbers
			if (sendCount == 0 && model != null)
				doSendMessage(model, incomingNumber);
		}
		
	}	
	
	private String createMessage(ScheduleModel schedule)
	{
		// The new AutoSMS instance is used only to look up localized strings.
		AutoSMS autoSms = new AutoSMS();
		String fromTime = String.format("%03d", schedule.getStartTime());
		String fromHour = "";
		// Padded to three digits, a time below 1000 has a one-digit hour: 0 becomes "0:00", 45
		// "0:45", 930 "9:30", and 1730 becomes "17:30". An hour of "24" is shown as "00".
		if (fromTime.substring(2).length() == 1)
		{
			fromHour = fromTime.substring(0, 1);
		}
		else 
		{
			fromHour = fromTime.substring(0, 2);
		}
		if (fromHour.equals("24"))
			fromHour = "00";
		fromTime = fromHour + ":" + (fromTime.substring(2).length() == 1 ? fromTime.substring(1) : fromTime.substring(2));
		// The yyyyMMdd start date is reordered into day/month/year with slashes.
		String fromDate = String.valueOf(schedule.getStartDate());
		fromDate = fromDate.substring(6) + "/" + fromDate.substring(4, 6)
				+ "/" + fromDate.substring(0, 4);
		// The end time is formatted with the same padding and hour rules as the start time.
		String toTime = String.format("%03d", schedule.getEndTime());
		String toHour = "";
		if (toTime.substring(2).length() == 1)
		{
			toHour = toTime.substring(0, 1);
		}
		else 
		{
			toHour = toTime.substring(0, 2);
		}
		if (toHour.equals("24"))
			toHour = "00";
		toTime = toHour + ":" + (toTime.substring(2).length() == 1 ? toTime.substring(1) : toTime.substring(2));
		String toDate = String.valueOf(schedule.getEndDate());
		toDate = toDate.substring(6) + "/" + toDate.substring(4, 6) + "/"
				+ toDate.substring(0, 4);
		String messContent = "";
		// Everyday schedules show dates and times; weekday schedules show only times, since their
		// window repeats each chosen day.
		if (schedule.getEverydayFlag() == 1)
		{
			messContent = schedule.getContent()
					+ "\n ("
					+ autoSms.getMyString(R.string.strBusy)
					+ " "
					+ autoSms.getMyString(R.string.strFrom)
					+ ": "
					+ " "
					+ fromDate
					+ " "
					+ fromTime
					+ " - "
					+ autoSms.getMyString(R.string.strTo)
					+ ": " + " " + toDate + " " + toTime + ")";
		}
		else
		{
			messContent = schedule.getContent()
					+ "\n ("
					+ autoSms.getMyString(R.string.strBusy)
					+ " "
					+ autoSms.getMyString(R.string.strFrom)
					+ ": "
					+ " "
					+ fromTime
					+ " - "
					+ autoSms.getMyString(R.string.strTo)
					+ ": " + " " + toTime + ")";
		}
		return messContent;
	}
	
	private void endCall()
	{
		try {
	        // Get the boring old TelephonyManager
			TelephonyManager tm = (TelephonyManager) AutoSMS.getContext().getSystemService(Context.TELEPHONY_SERVICE);

	
			// Get the getITelephony() method
	        Class<?> tmClass = Class.forName(tm.getClass().getName());
	        // getDeclaredMethod looks only at the runtime TelephonyManager class itself, so the
	        // hidden method must be declared there.
	        Method getITelephonyMethod = tmClass.getDeclaredMethod("getITelephony");

	        // Ignore that the method is supposed to be private
	        getITelephonyMethod.setAccessible(true);
	
	        // Invoke getITelephony() to get the ITelephony interface
	        ITelephony telephonyService = (ITelephony) getITelephonyMethod.invoke(tm);            
	        
	        // Invoke endCall()
	        telephonyService.endCall();
        }		 
        catch (Exception ex) 
        { // Many things can go wrong with reflection calls
        	ex.printStackTrace();
        }
	}
}
