package tms.autosmsfull.utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.search.SMSModel;

public class SMSUtil {
	private Context context;
	private static PowerManager.WakeLock mStartingService;
	/**
	 * Inbox provider URI, the read column used in the unread filter, and a newest-first sort on
	 * the date column.
	 */
	private static String SMS_INBOX_CONTENT_URI = "content://sms/inbox";
	private static String SMS_READ_COLUMN = "read";
	private static String SORT_ORDER = "date DESC";

	/**
	 * The context is kept for registering receivers, building pending intents and opening
	 * DBAdapter.
	 */
	public SMSUtil(Context context){
		this.context = context;
	}
	
	/**
	 * Obtained once per SMSUtil instance, when it is constructed.
	 */
	SmsManager sms = SmsManager.getDefault();
	/**
	 * Send failures are caught and logged, so when isLog is true the history row is still written
	 * even if sending threw. The row takes today's yyyyMMdd date and HHmm time.
	 */
	public void sendSMS(String phoneNumber,String content,int svcID, String svcType,boolean isLog){
		try {
			sendSMS(phoneNumber, content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Error", "Fail "+e.getMessage());
		}
		if (isLog){
	        // A fresh adapter is opened before the insert and closed after it for each logged
	        // message.
	        DBAdapter dbadapter = new DBAdapter(context);
	        dbadapter.open();
			int today = DateUtil.getCurrentDBDate();
			int time = DateUtil.getCurrentDBTime();
			SMSHistoryModel smsHistory = new SMSHistoryModel(phoneNumber,svcType,content,"Sms", today, time,svcID);
			dbadapter.addNewSMSHistory(smsHistory);
			dbadapter.close();
		}

	}
	int i = 0;
	/**
	 * Splits the message into SMS-sized parts and sends them as one multipart message. It
	 * registers receivers that log the sent and delivered results, each unregistering itself
	 * after its first result.
	 */
	private void sendSMS(String phoneNumber, String message) {
	
			// Action strings that tie each PendingIntent to the matching receiver's IntentFilter
			// below.
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";
		
			ArrayList<PendingIntent> sendPIs = new ArrayList<>();
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
			sendPIs.add(sentPI);
			
			ArrayList<PendingIntent> deliveredPIs = new ArrayList<>();
			PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
			deliveredPIs.add(deliveredPI);
			
			
			// Receivers are registered before the send call, so a result broadcast cannot arrive
			// before anything listens.
			context.registerReceiver(new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context ctx, Intent intent) {
					context.unregisterReceiver(this);
					// Only success and generic failure are logged; other result codes fall through
					// without output.
					switch (getResultCode())
					{
			        case Activity.RESULT_OK:
			        	Log.v("Action", "Sent message successfully");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Log.v("Action", "Sent message failed");
						break;
					}
				}
			},
			new IntentFilter(SENT));
			
			context.registerReceiver(new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context ctx, Intent intent) {
					context.unregisterReceiver(this);
					switch (getResultCode())
					{
					case Activity.RESULT_OK:
			        	Log.v("Action", "Deliver message successfully");
						break;
			        case Activity.RESULT_CANCELED:
						Log.v("Action", "Deliver message canceled");
						break;
					}
				}
			},
			new IntentFilter(DELIVERED));
			// divideMessage splits the text into parts that each fit one SMS; a null
			// service-center address makes SmsManager use the default one.
			ArrayList<String> parts = sms.divideMessage(message);
			sms.sendMultipartTextMessage(phoneNumber.toString(), null, parts, sendPIs, deliveredPIs);
		
		Log.v("Action", "sendTextMessage");
	}

	public static List<String> getInboxMessages(Context context,
			long ignoreThreadId, boolean unreadOnly) {
		// Example selection: unreadOnly true with ignoreThreadId 7 gives "read = 0 AND thread_id
		// != 7"; false with 0 leaves it null, which means no filter.
		String WHERE_CONDITION = unreadOnly ? SMS_READ_COLUMN + " = 0" : null;
		List<String> msg = new ArrayList<String>();
		if (ignoreThreadId > 0) {
			WHERE_CONDITION = (WHERE_CONDITION == null ? "" : WHERE_CONDITION + " AND ")
					+ "thread_id != " + ignoreThreadId;
		}
		Uri urisms = Uri.parse(SMS_INBOX_CONTENT_URI);
		// The projection order fixes the indexes read below: 0 is _id, 2 address, 4 date and 5
		// body.
		Cursor cursor = context.getContentResolver().query(urisms,new String[] 
        {"_id","thread_id","address","person","date","body"},
        WHERE_CONDITION, null,SORT_ORDER);
		// A null cursor gives an empty list.
		if (cursor != null) {
			try {
				String bodyFieldValue = null;
				int count = cursor.getCount();
				if (count > 0) {

					cursor.moveToFirst();
					// The loop counts down from getCount instead of testing moveToNext, visiting
					// each row once.
					do {
						bodyFieldValue = cursor.getString(5);
						msg.add(bodyFieldValue);
						--count;
						cursor.moveToNext();
					} while (count != 0);
				}
			} finally {
				cursor.close();
			}
		}
		return msg;
	}
	
	public static List<SMSModel> getListInboxMessagesByKey(Context context,
			long ignoreThreadId, boolean unreadOnly,String keyword) {
		String WHERE_CONDITION = unreadOnly ? SMS_READ_COLUMN + " = 0" : null;
		List<SMSModel> msg = new ArrayList<SMSModel>();
		if (ignoreThreadId > 0) {
			WHERE_CONDITION = (WHERE_CONDITION == null ? "" : WHERE_CONDITION + " AND ")
					+ "thread_id != " + ignoreThreadId;
		}
		Uri urisms = Uri.parse(SMS_INBOX_CONTENT_URI);
		Cursor cursor = context.getContentResolver().query(urisms,new String[] 
        {"_id","thread_id","address","person","date","body"},
        WHERE_CONDITION, null,SORT_ORDER);
		if (cursor != null) {
			try {
				String bodyFieldValue = null;
				int count = cursor.getCount();
				if (count > 0) {
					long messageId;
                    String phone;
                    long timestamp ;
					cursor.moveToFirst();
					do {
						 messageId = cursor.getLong(0);
                         phone = cursor.getString(2);
                         timestamp = cursor.getLong(4); 
						bodyFieldValue = cursor.getString(5);
						// Rows are filtered in Java after the query, ignoring case, not in the
						// selection.
						if (SMSUtil.isContainedKey(bodyFieldValue, keyword))
						{
							SMSModel smsObject = new SMSModel(messageId, phone, bodyFieldValue, timestamp);
							msg.add(smsObject);
						}
						--count;
						cursor.moveToNext();
					} while (count != 0);
				}
			} finally {
				cursor.close();
			}
		}
		return msg;
	}
	
	public static List<SMSModel> getSMSObjectsFromInbox(Context context,
			long ignoreThreadId, boolean unreadOnly) {
		String WHERE_CONDITION = unreadOnly ? SMS_READ_COLUMN + " = 0" : null;
		List<SMSModel> msg = new ArrayList<SMSModel>();
		if (ignoreThreadId > 0) {
			WHERE_CONDITION = (WHERE_CONDITION == null ? "" : WHERE_CONDITION + " AND ")
					+ "thread_id != " + ignoreThreadId;
		}
		Uri urisms = Uri.parse(SMS_INBOX_CONTENT_URI);
		Cursor cursor = context.getContentResolver().query(urisms,new String[] 
        {"_id","thread_id","address","person","date","body"},
        WHERE_CONDITION, null,SORT_ORDER);
		if (cursor != null) {
			try {
				String bodyFieldValue = null;
				int count = cursor.getCount();
				if (count > 0) {
					long messageId;
                    String phone;
                    long timestamp ;
					cursor.moveToFirst();
					do {
						 messageId = cursor.getLong(0);
                         phone = cursor.getString(2);
                         timestamp = cursor.getLong(4); 
						bodyFieldValue = cursor.getString(5);
						SMSModel smsObject = new SMSModel(messageId, phone, bodyFieldValue, timestamp);
						msg.add(smsObject);
						--count;
						cursor.moveToNext();
					} while (count != 0);
				}
			} finally {
				cursor.close();
			}
		}
		return msg;
	}
	/**
	 * Substring test that ignores case: "Meet at Noon" with key "noon" gives true. An empty key
	 * matches any content, since every string contains the empty string.
	 */
	public static boolean isContainedKey(String content, String key){
		boolean isContained = false;
		 CharSequence cs = key.toLowerCase();
		 String contentLower = content.toLowerCase();
		 
		 if(contentLower.contains(cs)){
		     isContained = true;
		 }
		 return isContained;
	}
}
