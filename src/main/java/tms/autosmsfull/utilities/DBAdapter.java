/*
 * Stores the app's data in one SQLite database and converts model objects to table rows and back.
 * It covers schedules, schedule reports, one-shot timers, keyword auto responses, message
 * templates, forwarding settings, an SMS history log and an expiry date. Most tables have a pair
 * of helpers: a fill...Values method copies a model's getters into ContentValues for insert and
 * update, and a fill...Object method reads named columns of the current cursor row into a new
 * model. Callers construct the adapter with a Context, call open() before any other method so mDb
 * is set, and call close() when done. Dates and times are integers (yyyyMMdd and hhmm, as
 * convertToDate parses them), and some queries combine them as date*10000+time so one number
 * orders both.
 */
package tms.autosmsfull.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.forward.ForwardModel;
import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.template.TemplateModel;
import tms.autosmsfull.timer.TimerModel;

public class DBAdapter
{
	/**
	 * Used only by open() to build the DatabaseHelper.
	 */
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	/**
	 * Set by open() and null until then, so calling any query or write method on a fresh adapter
	 * throws NullPointerException.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Package-visible constant naming the platform SMS inbox content URI; no method in this class
	 * reads it.
	 */
	static final String SMS_INBOX_CONTENT_URI = "content://sms/inbox";
	
	/**
	 * Builds a new helper on each call and asks it for a writable database. On the first open of
	 * the database file this runs DatabaseHelper.onCreate, which creates every table. Returns this
	 * so it can be chained, as in new DBAdapter(ctx).open().
	 */
	public DBAdapter open()
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes only the database handle from open(). Later queries on this adapter fail until open()
	 * is called again.
	 */
	public void close()
	{
		mDb.close();
	}
	
	public DBAdapter(Context c)
	{
		mCtx = c;
	}
	
	/**
	 * Takes the int array from DateUtil.getExpiredDate and passes its elements to
	 * DateUtil.dateFormatDB in the order index 2, 1, 0. The formatted value is stored as text in a
	 * new row. Returns the new _id cast to int, or -1 when SQLiteDatabase.insert reports failure.
	 */
	public int addExpireDate()
	{
		ContentValues cvs = new ContentValues();
    	int nCurrDate[] = DateUtil.getExpiredDate();
    	
    	// String.valueOf turns the formatted value into text to match the TEXT column that
    	// createExpireDateTable declares.
    	String strCurrDate = String.valueOf(DateUtil.dateFormatDB(nCurrDate[2], nCurrDate[1], nCurrDate[0]));
    	fillExpireDate(strCurrDate, cvs);
    	
    	return (int)mDb.insert("expire_date", null, cvs);
	}
	
	/**
	 * Stores the given string as written, with no formatting, in a new row; same return contract
	 * as the no-argument overload.
	 */
	public int addExpireDate(String strExpDate)
	{
		ContentValues cvs = new ContentValues();
    	fillExpireDate(strExpDate, cvs);
    	
    	return (int)mDb.insert("expire_date", null, cvs);
	}
	
	public void fillExpireDate(String strExpDate, ContentValues cvs)
	{
		cvs.put("expire_date", strExpDate);
	}
	
	/**
	 * Rewrites only the row with _id 1 and returns the number of rows changed, which is 0 when no
	 * row 1 exists yet. getExpireDate reads the row with the highest _id, so it returns this value
	 * only while row 1 is the newest row.
	 */
	public int updateExpiredDate(String strExpireDate)
	{
		ContentValues cvs = new ContentValues();
		cvs.put("expire_date", strExpireDate);
		
		String strFilter = "_id=" + "1";
		return mDb.update("expire_date", cvs, strFilter, null);
	}
	
	/**
	 * Sorting by _id descending with LIMIT 1 picks the most recently inserted row. Returns its
	 * expire_date text, or null when the table is empty.
	 */
	public String getExpireDate()
	{
		String strQuery = "SELECT * FROM expire_date" +
				" ORDER BY _id DESC " + " LIMIT 1";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		String strDate = null;
		if (cs.moveToFirst())
		{
			strDate = cs.getString(cs.getColumnIndex("expire_date"));
		}
		cs.close();
		
		return strDate;
	}
	
	/**
	 * Writes every column filled by fillForwardValues, including both number lists. Returns the
	 * new _id, or -1 if the insert fails.
	 */
	public int addNewForwardSMS(ForwardModel forwardsms)
	{
		ContentValues cvs = new ContentValues();
		fillForwardValues(forwardsms, cvs);
		
		return (int)mDb.insert("fw_setting", null, cvs);
	}
	
	/**
	 * No WHERE clause, so every forwarding row is removed; returns how many were deleted.
	 */
	public int deleteForwardSMS()
	{
		return mDb.delete("fw_setting", null, null);
	}
	
	/**
	 * Overwrites all forwarding columns of the row whose _id equals forward.getForwardID().
	 * Returns the number of rows changed, 0 when that id is absent.
	 */
	public int updateForwardSMS(ForwardModel forward)
	{
		ContentValues cvs = new ContentValues();
		fillForwardValues(forward,  cvs);
		
		String strFilter = "_id = " + forward.getForwardID();
		return mDb.update("fw_setting", cvs, strFilter, null);
	}
	
	/**
	 * Works like updateForwardSMS, but clearForwardValues writes empty strings to from_number and
	 * to_number. The flags, target number and date range still come from the model.
	 */
	public int clearForwardSMS(ForwardModel forward)
	{
		ContentValues cvs = new ContentValues();
		clearForwardValues(forward,  cvs);
		
		String strFilter = "_id = " + forward.getForwardID();
		return mDb.update("fw_setting", cvs, strFilter, null);
	}
	
	/**
	 * Removes the single row matching the model's id, without reporting how many rows went.
	 */
	public void deleteForwardSMS(ForwardModel forward)
	{
		mDb.delete("fw_setting", "_id = " + forward.getForwardID(), null);
	}
	
	public void clearForwardValues(ForwardModel forward,  ContentValues cvs)
	{
		cvs.put("fw_call", forward.getForwardCall());
		cvs.put("fw_sms", forward.getForwardSMS());
		cvs.put("fw_number", forward.getForwardNumber());
		
		cvs.put("start_date", forward.getStartDate());
		cvs.put("start_time", forward.getStartTime());
		
		cvs.put("end_date", forward.getEndDate());
		cvs.put("end_time", forward.getEndTime());
		cvs.put("from_number", "");
		cvs.put("to_number", "");
	}

	/**
	 * Reads only the first matching row into a model; returns null when no row has this _id.
	 */
	public ForwardModel getForwardSMSByID(int id)
	{
		ForwardModel result = null;
		String strQuery = "SELECT * FROM fw_setting" +
				" WHERE _id = " + id;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			result = fillForwardObject(cs);
		}
		
		return result;
	}
	
	/**
	 * Builds a model for each row and returns the list size, which equals the number of rows in
	 * fw_setting (0 when empty).
	 */
	public int countCurrentForwardSMS()
	{
		List<ForwardModel> listForward = new ArrayList<ForwardModel>();
		String strQuery = "SELECT * FROM fw_setting";
		Cursor cs = mDb.rawQuery(strQuery, null);
		
		if (cs.moveToFirst())
		{
			do
			{
				ForwardModel forward = fillForwardObject(cs);
				listForward.add(forward);
			}
			while(cs.moveToNext());
		}
		
		return listForward.size();
	}
	
	/**
	 * Returns the first row in cursor order, or null when the table is empty. Models for any
	 * further rows are built but not returned.
	 */
	public ForwardModel getCurrentForwardSMS()
	{
		ForwardModel forwardResult = null;
		
		List<ForwardModel> listForward = new ArrayList<ForwardModel>();
		String strQuery = "SELECT * FROM fw_setting";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		
		if (cs.moveToFirst())
		{
			do
			{
				ForwardModel forward = fillForwardObject(cs);
				listForward.add(forward);
			}
			while(cs.moveToNext());
			
			forwardResult = listForward.get(0);
		}
		
		return forwardResult;
	}
	
	/**
	 * The _id is not written, so an insert gets an AUTOINCREMENT id and an update keeps the row's
	 * own id from the WHERE clause.
	 */
	public void fillForwardValues(ForwardModel forward, ContentValues cvs)
	{
		cvs.put("fw_call", forward.getForwardCall());
		cvs.put("fw_sms", forward.getForwardSMS());
		cvs.put("fw_number", forward.getForwardNumber());
		
		cvs.put("start_date", forward.getStartDate());
		cvs.put("start_time", forward.getStartTime());
		
		cvs.put("end_date", forward.getEndDate());
		cvs.put("end_time", forward.getEndTime());
		cvs.put("from_number",  forward.getFromNumbers());
		cvs.put("to_number", forward.getToNumbers());
	}
	
	/**
	 * Reads the id, both number lists and the start and end dates and times. fw_call, fw_sms and
	 * fw_number are written by fillForwardValues but are not read back here.
	 */
	public ForwardModel fillForwardObject(Cursor cs)
	{
		int nIndex = cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("from_number");
		String phonesNoFrom = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("to_number");
		String phonesNoTo = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("start_date");
		int from_date = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("start_time");
		int from_time = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("end_date");
		int to_date = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("end_time");
		int to_time = cs.getInt(nIndex);
		
		// Constructor argument order is id, start date, start time, end date, end time, from
		// numbers, to numbers.
		ForwardModel forward = new ForwardModel(id, from_date, from_time, to_date, to_time, phonesNoFrom, phonesNoTo);
		
		return forward;
	}
	
	/**
	 * Returns the new _id, or -1 when the insert fails.
	 */
	public int addNewSMSHistory(SMSHistoryModel smsHistory)
	{
		ContentValues cvs = new ContentValues();
		
		fillSMSHistoryValues(smsHistory, cvs);
		return (int)mDb.insert("sms_history", null, cvs);
	}
	
	/**
	 * Replaces every history column of the row whose _id is smsHistory.GetHistoryID(); returns
	 * rows changed.
	 */
	public int updateSMSHistory(SMSHistoryModel smsHistory)
	{
		ContentValues cvs = new ContentValues();
		fillSMSHistoryValues(smsHistory, cvs);
		
		String strFilter = "_id = " + Integer.toString(smsHistory.GetHistoryID());
		return mDb.update("sms_history", cvs, strFilter, null);
	}
	
	/**
	 * Returns the number of rows removed, 0 when the id is absent.
	 */
	public int deleteSMSHistory(int id)
	{
		return mDb.delete("sms_history", "_id = " + id, null);
	}
	
	/**
	 * Returns only rows whose log_date equals DateUtil.getCurrentDBDate(), so entries logged on
	 * earlier days are excluded; the list is empty, never null, when none match.
	 */
	public List<SMSHistoryModel> getListSMSHistory()
	{
		int date = DateUtil.getCurrentDBDate();
		List<SMSHistoryModel> listHistoryModel = new ArrayList<SMSHistoryModel>();
		String strQuery = "SELECT * FROM sms_history" + 
				" WHERE log_date = " + date;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SMSHistoryModel smsHistory = fillSMSHistoryObject(cs);
				listHistoryModel.add(smsHistory);
			}
			while(cs.moveToNext());
		}
		
		return listHistoryModel;
	}
	
	/**
	 * Filters on svc_id and svc_type only, across all dates. svcType is pasted into the SQL
	 * without quotes or binding, so it must already form a valid SQL literal.
	 */
	public List<SMSHistoryModel> getListSMSHistoryByServiceID(int svcID, String svcType)
	{
		int date = DateUtil.getCurrentDBDate();
		List<SMSHistoryModel> listSMSHistoryModel = new ArrayList<SMSHistoryModel>();
		String strQuery = "SELECT * FROM sms_history" + 
				" WHERE svc_id = " + svcID + 			
				" AND svc_type = " + svcType;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SMSHistoryModel smshistory = fillSMSHistoryObject(cs);
				listSMSHistoryModel.add(smshistory);
			}
			while(cs.moveToNext());
		}
		
		return listSMSHistoryModel;
	}
	
	/**
	 * Same filter on svc_type alone; the string is inserted unquoted, so the same literal rule as
	 * getListSMSHistoryByServiceID applies.
	 */
	public List<SMSHistoryModel> getListSMSHistoryByServiceType(String strSvcType)
	{
		List<SMSHistoryModel> lstSMSHistory = new ArrayList<SMSHistoryModel>();
		
		String strQuery = "SELECT * FROM sms_history" + 
				" WHERE svc_type = " + strSvcType;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SMSHistoryModel smsHistoryModel = fillSMSHistoryObject(cs);
				lstSMSHistory.add(smsHistoryModel);
			}
			while(cs.moveToNext());
		}
		
		return lstSMSHistory;
	}
	
	/**
	 * Returns the first row with this _id, or null when none exists.
	 */
	public SMSHistoryModel getSMSHistoryByID(int id)
	{
		SMSHistoryModel smsHistory = null;
		String strQuery = "SELECT * FROM sms_history" 
				+ " WHERE _id = " + id;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			smsHistory = fillSMSHistoryObject(cs);
		}
		
		return smsHistory;
	}
	
	/**
	 * COUNT(*) always yields one row, so moveToFirst succeeds and the result is the number of rows
	 * with this svc_id and svc_type, 0 when none. strSvcType follows the same unquoted-literal
	 * rule as the list queries.
	 */
	public int getCountHistoryType(int svcID, String strSvcType)
	{
		int count = 0;
		String strQuery = " SELECT COUNT(*) FROM sms_history" + 
				" WHERE svc_id = " + svcID + 
				" AND svc_type = " + strSvcType;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			count = cs.getInt(0);
		}
		return count;
	}
	
	/**
	 * strTableName is concatenated into the SQL, so it must be a plain table name. MAX is an
	 * aggregate and returns one row even for an empty table, so the starting value of 1 is always
	 * replaced by whatever getInt reads from that row.
	 */
	public int GetMaxID(String strTableName)
	{
		int nMaxID = 1;
		String strQuery = "SELECT MAX(_id) FROM " + strTableName;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			nMaxID = cs.getInt(0);
		}
		
		return (nMaxID);
	}

	/**
	 * The _id is left out so inserts receive a fresh AUTOINCREMENT id; the seven columns written
	 * here are the ones fillSMSHistoryObject reads back.
	 */
	public void fillSMSHistoryValues(SMSHistoryModel smsHistory, ContentValues cvs)
	{
		cvs.put("contact", smsHistory.GetContact());
		cvs.put("contents", smsHistory.GetContent());
		cvs.put("svc_id", smsHistory.GetServiceID());
		cvs.put("svc_type", smsHistory.GetServiceType());
		
		cvs.put("contact_type", smsHistory.GetContactType());
		cvs.put("log_date", smsHistory.GetLogDate());
		
		cvs.put("log_time", smsHistory.GetLogTime());
	}
	
	/**
	 * The _id read first is not passed to the SMSHistoryModel constructor. The model is built from
	 * contact, service type, contents, contact type, log date, log time and service id, in that
	 * order.
	 */
	public SMSHistoryModel fillSMSHistoryObject(Cursor cs)
	{
		int nIndex =  cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("contact");
		
		String contact = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("svc_type");
		
		String svcType = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("contents");
		
		String contents = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("log_date");
		int logDate = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("contact_type");
		String contactType = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("log_time");
		int logTime = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("svc_id");
		int svcID = cs.getInt(nIndex);
		
		SMSHistoryModel smsHistory = new SMSHistoryModel(
				contact, svcType, contents, contactType, logDate, logTime, svcID);
		
		return smsHistory;
	}
	
	/**
	 * Inserts with no overlap or duplicate check; returns the new _id, or -1 on failure.
	 */
	public int addNewSchedule(ScheduleModel schedule)
	{
		ContentValues cvs = new ContentValues();
		fillScheduleValues(schedule, cvs);
		
		return (int)mDb.insert("schedules", null, cvs);
	}
	
	/**
	 * Refuses the insert, returning -1, when isScheduleReportExisted finds an overlapping report
	 * sharing a contact. An insert failure also returns -1, so callers cannot tell the two cases
	 * apart.
	 */
	public int addNewScheduleReport(ScheduleModel schedule)
	{
		ContentValues cvs = new ContentValues();
		
		if (!isScheduleReportExisted(schedule))
		{
			fillScheduleValues(schedule, cvs);
			return (int)mDb.insert("schedules_report", null, cvs);
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Finds rows whose time window overlaps this schedule, then reports true as soon as one of
	 * them, with a different _id, contains any of this schedule's contacts. A nonzero 8-digit date
	 * times 10000 exceeds the int range, so the Java side multiplies by 10000L. For example, date
	 * D with time 930 becomes D*10000+930.
	 */
	private boolean isScheduleExisted(ScheduleModel schedule)
	{
		// A schedule with no contacts can never clash, so it returns false without querying.
		if (schedule.getEffectiveNumbers().length() == 0)
			return false;
		
		int nStartDate = schedule.getStartDate();
		int nStartTime = schedule.getStartTime();
		
		int nEndDate = schedule.getEndDate();
		int nEndTime = schedule.getEndTime();
		
		// The first group finds rows that start on or before this schedule's start and end after
		// it. The second finds rows that start inside this schedule's window. Each date and time
		// is compared as one yyyyMMddHHmm value.
		String strQuery = "SELECT * FROM schedules" +
				" WHERE (" +
				"start_date * 10000 + start_time <= " + (nStartDate * 10000L + nStartTime) + " AND " +
				"end_date * 10000 + end_time > " + (nStartDate * 10000L + nStartTime) + ")" +
				" OR (" + 
				"start_date * 10000 + start_time >= " + (nStartDate * 10000L + nStartTime) + " AND " +
				"start_date * 10000 + start_time < " + (nEndDate * 10000L + nEndTime) + ")";
				
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel res = fillScheduleObject(cs);
				
				// The contact list is split on semicolons and each entry trimmed. contains() is a
				// substring test, so a contact 12 also matches a stored contact such as 3125.
				String[] listContacts = schedule.getEffectiveNumbers().split(";");
				for (int i = 0; i < listContacts.length; i++)
				{
					String strContact = listContacts[i].trim();
					// Skipping the row with the same _id means that re-checking an edited schedule
					// does not count its own stored row as a clash.
					if (res.getEffectiveNumbers().contains(strContact) && res.getID() != schedule.getID())
					{
						return true;
					}
				}
			}
			while(cs.moveToNext());
		}
		 			
		return false;
	}
	
	/**
	 * Same overlap and shared-contact test as isScheduleExisted, run against schedules_report
	 * instead of schedules.
	 */
	private boolean isScheduleReportExisted(ScheduleModel schedule)
	{
		if (schedule.getEffectiveNumbers().length() == 0)
			return false;
		
		int nStartDate = schedule.getStartDate();
		int nStartTime = schedule.getStartTime();
		
		int nEndDate = schedule.getEndDate();
		int nEndTime = schedule.getEndTime();
		
		String strQuery = "SELECT * FROM schedules_report" +
				" WHERE (" +
				"start_date * 10000 + start_time <= " + (nStartDate * 10000L + nStartTime) + " AND " +
				"end_date * 10000 + end_time > " + (nStartDate * 10000L + nStartTime) + ")" +
				" OR (" + 
				"start_date * 10000 + start_time >= " + (nStartDate * 10000L + nStartTime) + " AND " +
				"start_date * 10000 + start_time < " + (nEndDate * 10000L + nEndTime) + ")";
				
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel res = fillScheduleObject(cs);
				
				String[] listContacts = schedule.getEffectiveNumbers().split(";");
				for (int i = 0; i < listContacts.length; i++)
				{
					String strContact = listContacts[i].trim();
					if (res.getEffectiveNumbers().contains(strContact) && res.getID() != schedule.getID())
					{
						return true;
					}
				}
			}
			while(cs.moveToNext());
		}
		 			
		return false;
	}
	
	/**
	 * Overwrites the row whose _id matches, with no overlap check; returns the number of rows
	 * changed.
	 */
	public int updateSchedule(ScheduleModel schedule)
	{
		ContentValues cvs = new ContentValues();
		fillScheduleValues(schedule, cvs);
		
		return mDb.update("schedules", cvs, "_id=" + Integer.toString(schedule.getID()), null);
	}
	
	/**
	 * Returns -1 when another report overlaps and shares a contact. Otherwise it returns the
	 * number of rows updated, which is 0 when no row has this id.
	 */
	public int updateScheduleReport(ScheduleModel schedule)
	{
		ContentValues cvs = new ContentValues();
		
		if (!isScheduleReportExisted(schedule))
		{
			fillScheduleValues(schedule, cvs);
			return mDb.update("schedules_report", cvs, "_id=" + Integer.toString(schedule.getID()), null);
		}
		else
		{
			return -1;
		}		
	}
	
	/**
	 * Returns every schedule row as a model, or an empty list.
	 */
	public List<ScheduleModel> getAllSchedules()
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		String strQuery = "SELECT * FROM schedules";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * Same as getAllSchedules but over schedules_report.
	 */
	public List<ScheduleModel> getAllSchedulesReport()
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		String strQuery = "SELECT * FROM schedules_report";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * Date.getDay() gives 0 for Sunday through 6 for Saturday in local time, and each branch tests
	 * that day's flag column together with a start_date to end_date range covering today. A branch
	 * returns as soon as it finds rows. When today's query finds none, no later if matches the
	 * same day, so the method returns the empty list.
	 */
	public List<ScheduleModel> getAllVilidSchedulesByDay()
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		Date dtCurrent = new Date();
		int nCurrentDate = DateUtil.getCurrentDBDate();
		int nCurrentTime = DateUtil.getCurrentDBTime();
		
		String strQuery = "";
		
		if (dtCurrent.getDay() == 1)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND monday_flag = 1" ;

			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 2)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND tuesday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 3)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND wednesday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 4)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND thursday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 5)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND friday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 6)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND saturday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
				
				return schedules;
			}
		}
		
		if (dtCurrent.getDay() == 0)
		{
			strQuery = "SELECT * FROM schedules" +
					" WHERE start_date <= " + nCurrentDate +
					" AND end_date >= " + nCurrentDate +
					" AND sunday_flag = 1";
			
			Cursor cs = mDb.rawQuery(strQuery, null);
			if (cs.moveToFirst())
			{
				do
				{
					ScheduleModel schedule = fillScheduleObject(cs);
					schedules.add(schedule);
				}
				while(cs.moveToNext());
			}
		}
		
		return schedules;
	}
	
	public ScheduleModel getScheduleByID(int sID)
	{
		ScheduleModel schedule = null;
		String strQuery = "SELECT * FROM schedules" +
				" WHERE _id = " + sID;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			schedule = fillScheduleObject(cs);
		}
		
		return schedule;
	}
	
	public ScheduleModel getScheduleReportByID(int sID)
	{
		ScheduleModel schedule = null;
		String strQuery = "SELECT * FROM schedules_report" +
				" WHERE _id = " + sID;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			schedule = fillScheduleObject(cs);
		}
		
		return schedule;
	}
	
	public void deleteAllSchedules()
	{
		mDb.delete("schedules", null, null);
	}
	
	public void deleteScheduleByID(int sID)
	{
		mDb.delete("schedules", "_id = " + sID, null);
	}
	
	public void deleteScheduleReportByID(int sID)
	{
		mDb.delete("schedules_report", "_id = " + sID, null);
	}
	
	public void deleteScheduleReport()
	{
		mDb.delete("schedules_report", null, null);
	}
	
	/**
	 * Keeps schedules whose start_date is strictly after date. Only dates are compared; the time
	 * argument does not enter the query.
	 */
	public List<ScheduleModel> getFutureSchedule(int date, int time)
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		String strQuery = "SELECT * FROM schedules" +
				" WHERE " + date + " < start_date";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);				
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * Every-day schedules whose start_date to end_date range, inclusive at both ends, contains
	 * nCurrentDate; times of day are ignored.
	 */
	public List<ScheduleModel> getSchedulesByDateEverday(int nCurrentDate)
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		
		String strQuery = "SELECT * FROM schedules" +
				" WHERE every_day_flag = 1" +
				" AND start_date <= " + nCurrentDate +
				" AND end_date >= " + nCurrentDate;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);				
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * Schedules with every_day_flag 0 whose inclusive date range contains nCurrentDate.
	 */
	public List<ScheduleModel> getSchedulesByDateEveryweek(int nCurrentDate)
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		
		String strQuery = "SELECT * FROM schedules" +
				" WHERE every_day_flag = 0" +
				" AND start_date <= " + nCurrentDate +
				" AND end_date >= " + nCurrentDate;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);				
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * The query has no WHERE clause, so nCurrentDate has no effect and the result matches
	 * getAllSchedules.
	 */
	public List<ScheduleModel> getSchedulesByDate(int nCurrentDate)
	{
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		
		String strQuery = "SELECT * FROM schedules";
				
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				ScheduleModel schedule = fillScheduleObject(cs);				
				schedules.add(schedule);
			}
			while(cs.moveToNext());
		}
		
		return schedules;
	}
	
	/**
	 * Deletes non-every-day schedules that have ended: those where the current date is past
	 * end_date, or equals it with the current time past end_time. With nCurrDate D and nCurrTime
	 * 1000, a row ending on D at 930 is deleted, and one ending on D at 1000 is kept. A "Fail" log
	 * only means that no row matched.
	 */
	public void deleteAllInvalidSchedules(int nCurrDate, int nCurrTime)
	{
		// Each %s receives either a number or a column name, so the WHERE text reads, for example,
		// (D > end_date) OR (D = end_date AND 1000 > end_time).
		String strSQL = String.format("((%s > %s) OR (%s = %s AND %s > %s)) AND %s != 1", 
				nCurrDate, "end_date", nCurrDate, "end_date", nCurrTime,
				"end_time", "every_day_flag");
		
		int res = mDb.delete("schedules", strSQL, null);
		if (res > 0)
			Log.v("Delete status", "Success");
		else
			Log.v("Delete status", "Fail");
	}
	
	/**
	 * The two arguments are not used; every-day rows are judged by checkValidDateTime against the
	 * device clock. Every-day rows stay while they are current or still ahead, rows with flag 0
	 * are always kept, and rows with any other flag value are dropped.
	 */
	public List<ScheduleModel> getScheduleByDateTime(int nCurrDate, int nCurrTime)
	{	
		List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
		List<ScheduleModel> lstScheduleModel = getAllSchedules();
		
		for (int i = 0; i < lstScheduleModel.size(); i++)
		{
			ScheduleModel model = lstScheduleModel.get(i); 
			// check every day flag
			if (model.getEverydayFlag() == 1 &&
					checkValidDateTime(model.getStartDate(), model.getStartTime(), model.getEndDate(), model.getEndTime()))
			{
				schedules.add(model);
			}			
			else if (model.getEverydayFlag() == 0)
			{
				schedules.add(model);
			}
		}
		
		return schedules;
	}
	
	/**
	 * True while now lies between start and end inclusive, or while start is still in the future.
	 * It becomes false once end has passed. With start D 900 and end D 1700: at D 1200 true, at D
	 * 1800 false, and at any time before D true.
	 */
	private boolean checkValidDateTime(int sDate, int sTime, int eDate, int eTime)
	{
		Date startDate = convertToDate(String.valueOf(sDate), String.valueOf(sTime));
		Date endDate = convertToDate(String.valueOf(eDate), String.valueOf(eTime));
		Date currentDate = new Date();
		
		if ((currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) ||
				startDate.compareTo(currentDate) > 0)
			return true;
		
		return false;
	}
	
	/**
	 * strDate is expected as yyyymmdd: four year digits, then two month digits, then the day.
	 * strTime is hhmm without leading zeros. Examples: "0" gives 00:00, "5" gives 00:05, "45"
	 * gives 00:45, "930" gives 09:30, "1545" gives 15:45.
	 */
	private Date convertToDate(String strDate, String strTime)
	{
		// Assumes an 8-digit yyyyMMdd value. substring(6) takes whatever follows, and a string
		// shorter than six characters throws StringIndexOutOfBoundsException.
		String strYear = strDate.substring(0, 4);
		String strMonth = strDate.substring(4, 6);
		String strDay = strDate.substring(6);
		
		String strHour = "";
		String strMin = "";
		
		if (strTime.equals("0")) 
		{ 
			strHour = strMin = "00";
		}
		else
		{
			// A one- or two-digit time is minutes after midnight.
			switch (strTime.length()) 
			{
				case 1:
				case 2:
					strHour = "00";
					strMin = strTime;
					break;
			
				case 3:
					strHour = strTime.substring(0, 1);
					strMin = strTime.substring(1);			
					break;
				// A time longer than four digits matches no case, so strHour stays empty and
				// parseInt below throws NumberFormatException.
				case 4:
					strHour = strTime.substring(0, 2);
					strMin = strTime.substring(2);
			}
		}
		
		GregorianCalendar d;
		// GregorianCalendar months run from 0, hence the minus one. The result uses the default
		// time zone with seconds set to zero.
		d = new GregorianCalendar(
				Integer.parseInt(strYear), Integer.parseInt(strMonth) - 1, Integer.parseInt(strDay),
				Integer.parseInt(strHour), Integer.parseInt(strMin)
				);
		
		return d.getTime();
	}
	
	/**
	 * Shared by the schedules and schedules_report tables, which have the same columns. The
	 * date_time column is not read. The eight day flags go in through setters after the
	 * constructor.
	 */
	private ScheduleModel fillScheduleObject(Cursor cs)
	{
		ScheduleModel schedule;
		int nIndex;
		//Lấy ID của schedule.
		nIndex = cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		//Lấy ngày bắt đầu.
		nIndex = cs.getColumnIndex("start_date");
		int from_date = cs.getInt(nIndex);
		
		//Lấy thời gian bắt đầu. 
		nIndex = cs.getColumnIndex("start_time");
		int from_time = cs.getInt(nIndex);
		
		//Lấy ngày kết thúc.
		nIndex = cs.getColumnIndex("end_date");
		int to_date = cs.getInt(nIndex);
		
		//Lấy thời gian kết thúc.
		nIndex = cs.getColumnIndex("end_time");
		int to_time = cs.getInt(nIndex);
		
		//Lấy người tiếp nhận
		nIndex = cs.getColumnIndex("contacts");
		String contacts = cs.getString(nIndex);
		
		//Lấy nội dung tin nhắn.
		nIndex = cs.getColumnIndex("contents");
		String contents = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("max_sms");
		int maxSMS = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("every_day_flag");
		int everyday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("monday_flag");
		int monday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("tuesday_flag");
		int tuesday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("wednesday_flag");
		int wednesday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("thursday_flag");
		int thursday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("friday_flag");
		int friday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("saturday_flag");
		int saturday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("sunday_flag");
		int sunday = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("template_id");
		int templateID = cs.getInt(nIndex);
		
		// Constructor argument order is id, contents, start date, start time, end date, end time,
		// contacts, max SMS count, template id.
		schedule = new ScheduleModel(
				id, contents, from_date, from_time, to_date, to_time, contacts, maxSMS, templateID);
		
		schedule.setEverydayFlag(everyday);
		schedule.setMondayFlag(monday);
		schedule.setTuesdayFlag(tuesday);
		schedule.setWednesadayFlag(wednesday);
		schedule.setThursdayFlag(thursday);
		schedule.setFridayFlag(friday);
		schedule.setSaturdayFlag(saturday);
		schedule.setSundayFlag(sunday);
		
		return schedule;
	}
	
	/**
	 * Writes every schedule column except _id and date_time, so the same values serve inserts and
	 * updates into either schedule table.
	 */
	private void fillScheduleValues(ScheduleModel schedule, ContentValues cvs)
	{
		cvs.put("contents", schedule.getContent());
		cvs.put("template_id", schedule.getTemplateID());
		
		cvs.put("start_date", schedule.getStartDate());
		cvs.put("start_time", schedule.getStartTime());
		
		cvs.put("end_date", schedule.getEndDate());
		cvs.put("end_time", schedule.getEndTime());
		cvs.put("contacts", schedule.getEffectiveNumbers());
		
		cvs.put("max_sms", schedule.getMaxSMS());
		cvs.put("every_day_flag", schedule.getEverydayFlag());
		
		cvs.put("monday_flag", schedule.getMondayFlag());
		cvs.put("tuesday_flag", schedule.getTuesdayFlag());
		cvs.put("wednesday_flag", schedule.getWednesdayFlag());
		
		cvs.put("thursday_flag", schedule.getThurdayFlag());
		cvs.put("friday_flag", schedule.getFridayFlag());
		
		cvs.put("saturday_flag", schedule.getSaturdayFlag());
		cvs.put("sunday_flag", schedule.getSundayFlag());
	}

	/**
	 * Returns the new _id, or -1 when the insert fails.
	 */
	public int addNewTimer(TimerModel timer)
	{
		ContentValues cvs = new ContentValues();
		fillTimerValues(timer, cvs);
		
		return (int)mDb.insert("timer", null, cvs);
	}
	
	public List<TimerModel> getAllTimers()
	{
		List<TimerModel> timers = new ArrayList<TimerModel>();
		String strQuery = "SELECT * FROM timer";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TimerModel timer = fillTimerObject(cs);
				timers.add(timer);
			}
			while(cs.moveToNext());
		}
		
		return timers;
	}
	
	/**
	 * Timers whose is_sent is 0, or an empty list.
	 */
	public List<TimerModel> getAllUnsentTimer()
	{
		List<TimerModel> timers = new ArrayList<TimerModel>();
		String strQuery = "SELECT * FROM timer" +
				" WHERE is_sent = 0";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TimerModel timer = fillTimerObject(cs);
				timers.add(timer);
			}
			while(cs.moveToNext());
		}
		
		return timers;
	}
	
	/**
	 * Timers whose is_sent is 1, across all dates.
	 */
	public List<TimerModel> getAllSentTimer()
	{
		List<TimerModel> timers = new ArrayList<TimerModel>();
		String strQuery = "SELECT * FROM timer" +
				" WHERE is_sent = 1";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TimerModel timer = fillTimerObject(cs);
				timers.add(timer);
			}
			while(cs.moveToNext());
		}
		
		return timers;
	}
	
	/**
	 * Sent timers whose date column equals date exactly.
	 */
	public List<TimerModel> getAllSentTimerByDate(int date)
	{
		List<TimerModel> listTimers = new ArrayList<TimerModel>();
		String strQuery = "SELECT * FROM timer" +
				" WHERE is_sent = 1" + 
				" AND date = " + date;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TimerModel timer = fillTimerObject(cs);
				listTimers.add(timer);
			}
			while(cs.moveToNext());
		}
		
		return listTimers;
	}
	
	/**
	 * No WHERE clause, so every timer row is removed, sent or not.
	 */
	public void deleteAllSentTimer()
	{
		mDb.delete("timer", null, null);
	}
	
	/**
	 * Returns the first row with this _id, or null.
	 */
	public TimerModel getTimerByID(int tID)
	{
		TimerModel timer = null;
		
		String strQuery = "SELECT * FROM timer" +
				" WHERE _id= "+ tID;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			timer = fillTimerObject(cs);
		}
		
		return timer;
	}
	
	/**
	 * Constructor argument order is id, contents, date, time, contacts, template id, is_sent.
	 */
	private TimerModel fillTimerObject(Cursor cs)
	{
		int nIndex;
		
		//Lấy ID của timer.
		nIndex = cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		//Lấy ngày gửi.
		nIndex = cs.getColumnIndex("date");
		int date = cs.getInt(nIndex);
		
		//Lấy thời gian gửi. 
		nIndex = cs.getColumnIndex("time");
		int time = cs.getInt(nIndex);
		
		//Lấy người tiếp nhận
		nIndex = cs.getColumnIndex("contacts");
		String contacts = cs.getString(nIndex);
		
		//Lấy nội dung tin nhắn.
		nIndex = cs.getColumnIndex("contents");
		String contents = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("template_id");
		int templateID = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("is_sent");
		int isSent = cs.getInt(nIndex);
		
		TimerModel timer = new TimerModel(
				id, contents, date, time, contacts, templateID, isSent);
		
		return timer;
	}
	
	public void deleteTimerByID(int tID)
	{
		mDb.delete("timer", "_id = " + tID, null);
	}
		
	/**
	 * The _id is left out, so an insert gets a new id and an update keeps the id from its filter.
	 */
	private void fillTimerValues(TimerModel timer, ContentValues cvs)
	{
		cvs.put("contents", timer.getContent());		
		cvs.put("template_id", timer.getTemplateID());
		
		cvs.put("date", timer.getDate());
		cvs.put("time", timer.getTime());
		
		cvs.put("contacts", timer.getContact());
		cvs.put("is_sent", timer.isMessageSent());
	}
	
	/**
	 * A row qualifies when its date is before the given date, or is the given date with a time of
	 * day at or before the given time. Returns null, not an empty list, when nothing matches, so
	 * callers must check for null.
	 */
	public List<TimerModel> getTimerByDateTime(int nCurrentDate, int nCurrentTime)
	{
		List<TimerModel> timers = new ArrayList<TimerModel>();
		
		// With nCurrentDate D and nCurrentTime 1400, an unsent timer on D at 1400 is due and one
		// on D at 1401 is not. Any unsent timer on an earlier date is due at any time.
		String strQuery = "SELECT * FROM timer" +
				" WHERE " + 
				"(date < " + nCurrentDate + " OR (date = " + nCurrentDate + " AND" +
				" time <= " + nCurrentTime + "))" +
				" AND is_sent = 0";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TimerModel timer = fillTimerObject(cs);				
				timers.add(timer);				
			}
			while(cs.moveToNext());
			
			return timers;
		}
		
		return null;
	}
	
	/**
	 * Rewrites all columns, including is_sent, of the row matching timer.getID(). Writing 1 there
	 * is what moves a timer out of getAllUnsentTimer and getTimerByDateTime results.
	 */
	public int updateTimer(TimerModel timer)
	{
		ContentValues cvs = new ContentValues();
		fillTimerValues(timer, cvs);
		
		String strFilter = "_id=" + Integer.toString(timer.getID());
		return mDb.update("timer", cvs, strFilter, null);
	}
	
	/**
	 * Returns the new _id, or -1 when the insert fails.
	 */
	public int addNewResposne(SmartResponseModel response)
	{
		ContentValues cvs = new ContentValues();
		fillResponseValue(response, cvs);
		
		return (int)mDb.insert("auto_response", null, cvs);
	}
	
	public List<SmartResponseModel> getAllResponses()
	{
		List<SmartResponseModel> responses = new ArrayList<SmartResponseModel>();
		String strQuery = "SELECT * FROM auto_response";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SmartResponseModel response = fillResponseObject(cs);				
				responses.add(response);
			}
			while(cs.moveToNext());
		}
		
		return responses;
	}
	
	/**
	 * Keeps rows ending on a later date, at any time of day, or on nDate at or after nTime.
	 */
	public List<SmartResponseModel> getAllValidResponses(int nDate, int nTime)
	{
		List<SmartResponseModel> responses = new ArrayList<SmartResponseModel>();
		String strQuery = "SELECT * FROM auto_response" +
				" WHERE " + 
				"(end_date > " + nDate +
				" OR (end_date = " + nDate + " AND end_time >= " + nTime + "))";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SmartResponseModel response = fillResponseObject(cs);				
				responses.add(response);
			}
			while(cs.moveToNext());
		}
		
		return responses;
	}
	
	/**
	 * SQL keeps rows with end_date at or after nDate. Each row must then pass checkValidDateTime,
	 * which uses the device clock, so nTime has no effect.
	 */
	public List<SmartResponseModel> getAllValidResponsesByClock(int nDate, int nTime)
	{
		List<SmartResponseModel> responses = new ArrayList<SmartResponseModel>();
		String strQuery = "SELECT * FROM auto_response" +
				" WHERE " + 
				"end_date >= " + nDate;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SmartResponseModel response = fillResponseObject(cs);				
				if (checkValidDateTime(response.getStartDate(), response.getStartTime(),
						response.getEndDate(), response.getEndTime()))
					responses.add(response);
			}
			while(cs.moveToNext());
		}
		
		return responses;
	}
	
	/**
	 * Returns the first row with this _id, or null.
	 */
	public SmartResponseModel getResponseByID(int tID)
	{
		SmartResponseModel response = null;
		
		String strQuery = "SELECT * FROM auto_response" +
				" WHERE _id= "+ tID;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			response = fillResponseObject(cs);
		}
		
		return response;
	}
	
	/**
	 * Returns responses whose contain column holds containKey anywhere, since % sits on both sides
	 * of the pattern, and that end later today or on a later date. A % or _ inside containKey acts
	 * as a LIKE wildcard, and SQLite LIKE ignores case for ASCII letters by default.
	 */
	public List<SmartResponseModel> isExistContainKey(String containKey)
	{
		List<SmartResponseModel> listSmartResponse = new ArrayList<SmartResponseModel>();
		int nDate = DateUtil.getCurrentDBDate();
		
		// the key is bound as an argument so quotes in it cannot break the query
		String strQuery = "SELECT * FROM auto_response" + 
				" WHERE contain LIKE ?" +
				" AND (end_date > " + nDate +
				" OR (end_date = " + nDate + " AND end_time >= " + DateUtil.getCurrentDBTime() + "))";
		
		Cursor cs = mDb.rawQuery(strQuery, new String[] { "%" + containKey + "%" });
		if (cs.moveToFirst())
		{
			do
			{
				SmartResponseModel smartresponse = fillResponseObject(cs);
				listSmartResponse.add(smartresponse);
			}
			while(cs.moveToNext());
		}		
		
		return listSmartResponse;
	}
	
	/**
	 * The contents column is passed to the constructor as the reply text and contain as the
	 * trigger text.
	 */
	private SmartResponseModel fillResponseObject(Cursor cs)
	{	
		int nIndex;
		
		//Lấy ID của response.
		nIndex = cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		//Lấy ngày bắt đầu.
		nIndex = cs.getColumnIndex("start_date");
		int start_date = cs.getInt(nIndex);
		
		//Lấy thời gian bắt đầu. 
		nIndex = cs.getColumnIndex("start_time");
		int start_time = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("end_date");
		int end_date = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("end_time");
		int end_time = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("contain");
		String contains = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("contents");
		String reply = cs.getString(nIndex);
		
		nIndex = cs.getColumnIndex("template_id");
		int templateID = cs.getInt(nIndex);
		
		SmartResponseModel response = new SmartResponseModel(
				id, contains, reply, templateID, start_date, start_time, end_date, end_time
				);
		
		return response;
	}
	
	public void deleteResponseByID(int tID)
	{
		mDb.delete("auto_response", "_id = " + tID, null);
	}
		
	/**
	 * Stores the reply text in contents and the trigger text in contain, matching the columns
	 * fillResponseObject reads.
	 */
	private void fillResponseValue(SmartResponseModel response, ContentValues cvs)
	{
		cvs.put("contents", response.getReplyMessage());
		cvs.put("template_id", response.getTemplateID());
		
		cvs.put("start_date", response.getStartDate());
		cvs.put("start_time", response.getStartTime());
		cvs.put("end_date", response.getEndDate());
		
		cvs.put("end_time", response.getEndTime());
		cvs.put("contain", response.getContainedString());
	}
	
	/**
	 * Responses whose inclusive start_date to end_date range contains date; times of day are not
	 * compared.
	 */
	public List<SmartResponseModel> getResponseByDate(int date)
	{
		List<SmartResponseModel> responses = new ArrayList<SmartResponseModel>();
		
		String strQuery = "SELECT * FROM auto_response" +
				" WHERE " + 
				"start_date <= " + date +
				" AND end_date >= " + date;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				SmartResponseModel response = fillResponseObject(cs);				
				responses.add(response);				
			}
			while(cs.moveToNext());
		}
		
		return responses;
	}
	
	public void deleteAllResponse()
	{
		mDb.delete("auto_response", null, null);
	}
	
	/**
	 * Returns null when no response survives getAllValidResponsesByClock, and otherwise a possibly
	 * empty list. Example with time 1400: a row running 900–1700 passes the first test. A row
	 * ending on a later date, at any time, passes the second. A row ending on date at 1500 passes
	 * the third.
	 */
	public List<SmartResponseModel> getResponseByDateTime(int date, int time)
	{
		List<SmartResponseModel> responses = new ArrayList<SmartResponseModel>();
		
		List<SmartResponseModel> temp = getAllValidResponsesByClock(date, time);
		
		// getAllValidResponsesByClock returns a list and never null, so only the empty case leads
		// here.
		if (temp == null || temp.size() <= 0)
			return null;
		
		for (int i = 0; i < temp.size(); i++)
		{
			SmartResponseModel model = temp.get(i);
			
			// The first test compares times alone, so a row whose start and end times bracket time
			// passes whatever its dates; only the clock check inside getAllValidResponsesByClock
			// has filtered on dates.
			if ((model.getStartTime() <= time && model.getEndTime() >= time)
					|| (model.getEndDate() > date)
					|| (model.getEndTime() >= time && model.getEndDate() == date))
				responses.add(model);
		}
		
		return responses;
	}
	
	/**
	 * Rewrites every response column of the row matching response.getID(); returns rows changed.
	 */
	public int updateResponse(SmartResponseModel response)
	{
		ContentValues cvs = new ContentValues();
		fillResponseValue(response, cvs);
		
		String strFilter = "_id=" + Integer.toString(response.getID());
		return mDb.update("auto_response", cvs, strFilter, null);
	}
	
	public List<TemplateModel> getAllTemplates()
	{
		List<TemplateModel> templateModel = new ArrayList<TemplateModel>();
		
		String strQuery = "SELECT * FROM templates";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TemplateModel template = fillTemplateObject(cs);				
				templateModel.add(template);
			}
			while(cs.moveToNext());
		}
		
		return templateModel;
	}
	
	/**
	 * edit_flag is stored as TEXT, and this selects the rows holding 0, the same rows
	 * deleteDefaultTemplates removes.
	 */
	public List<TemplateModel> getAllTemplatesDefaul()
	{
		List<TemplateModel> templateModel = new ArrayList<TemplateModel>();
		String strQuery = "SELECT * FROM templates" +
				" WHERE edit_flag = \"0\"";
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			do
			{
				TemplateModel template = fillTemplateObject(cs);				
				templateModel.add(template);
			}
			while(cs.moveToNext());
		}
		
		return templateModel;
	}
	
	/**
	 * Only _id and contents are read; edit_flag is not carried into the model.
	 */
	private TemplateModel fillTemplateObject(Cursor cs)
	{
		int nIndex;
		
		nIndex = cs.getColumnIndex("_id");
		int id = cs.getInt(nIndex);
		
		nIndex = cs.getColumnIndex("contents");
		String contents = cs.getString(nIndex);
		
		TemplateModel template = new TemplateModel(id, contents);
		
		return template;
	}
	
	public void deleteTemplateByID(int tID)
	{
		mDb.delete("templates", 
				" _id = " + tID, null);
	}
	
	/**
	 * Rejects a template whose text exactly matches an existing row, returning -1. Doubling single
	 * quotes keeps text such as it's a literal: it becomes 'it''s' in the SQL. Otherwise returns
	 * the new _id, or -1 if the insert fails.
	 */
	public int addNewTemplate(TemplateModel template)
	{
		ContentValues cvs = new ContentValues();
			
		String strSQL = "SELECT * FROM templates" + 
				" WHERE contents = '" + template.getContent().replaceAll("'", "''") + "'";		
		
		Cursor cs = mDb.rawQuery(strSQL, null);
		// getCount makes the cursor run the query and count every matching row.
		if (cs.getCount() > 0)
		{			
			return -1;
		}
		else
		{
			fillTemplateValues(template, cvs);
			return (int)mDb.insert("templates", null, cvs);
		}
	}
	
	/**
	 * Behaves like addNewTemplate. The edit argument is not used; edit_flag comes from
	 * template.getEditFlag() via fillTemplateValues.
	 */
	public int addDefauleTemplate(TemplateModel template, String edit)
	{
		ContentValues cvs = new ContentValues();
			
		String strSQL = "SELECT * FROM templates" + 
				" WHERE contents = '" + template.getContent().replaceAll("'", "''") + "'";		
		
		Cursor cs = mDb.rawQuery(strSQL, null);
		if (cs.getCount() > 0)
		{			
			return -1;
		}
		else
		{
			fillTemplateValues(template, cvs);
											
			return (int)mDb.insert("templates", null, cvs);
		}
	}
	
	private void fillTemplateValues(TemplateModel template, ContentValues cvs)
	{
		cvs.put("contents", template.getContent());
		cvs.put("edit_flag", template.getEditFlag());
	}
	
	/**
	 * Rewrites contents and edit_flag of the row matching template.getId(); returns rows changed.
	 */
	public int updateTemplate(TemplateModel template)
	{
		ContentValues cvs = new ContentValues();
		fillTemplateValues(template, cvs);
		
		String strFilter = "_id=" + Integer.toString(template.getId());

		return mDb.update("templates", cvs, strFilter, null);
	}
	
	/**
	 * Returns the first row with this _id, or null.
	 */
	public TemplateModel getTemplateByID(int id)
	{
		TemplateModel template = null;
		
		String strQuery = "SELECT * FROM templates" +
				" WHERE _id= "+ id;
		
		Cursor cs = mDb.rawQuery(strQuery, null);
		if (cs.moveToFirst())
		{
			template = fillTemplateObject(cs);
		}
		
		return template;
	}

	/**
	 * Removes every row from schedules, with the same effect as deleteAllSchedules.
	 */
	public void deleteSchedules()
	{
		mDb.delete("schedules", null, null);
	}
	
	/**
	 * Removes only rows whose edit_flag text is 0, the same set getAllTemplatesDefaul returns.
	 */
	public void deleteDefaultTemplates()
	{
		mDb.delete("templates", 
				" edit_flag='0' ", null);
	}
	
	/**
	 * Removes every template, whatever its edit_flag.
	 */
	public void deleteTemplates()
	{
		mDb.delete("templates", null, null);
	}
	
	/**
	 * Opens the file named by DBDefines.DATABASE_NAME at DBDefines.DATABASE_VERSION and creates
	 * the schema when that file is new.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{

		public DatabaseHelper(Context context)
		{
			super(context, DBDefines.DATABASE_NAME, null, DBDefines.DATABASE_VERSION);
		}

		/**
		 * Runs once, when the database file is first created. No table references another, so the
		 * creation order has no effect.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createSchedulesTable(db);
			createSchedulesReportTable(db);
			createHistoryTable(db);
			createTimerTable(db);
			
			createAutoResponseTable(db);
			createTemplatesTable(db);
			
			createForwardSettingTable(db);
			
			createExpireDateTable(db);
		}
		
		private void createExpireDateTable(SQLiteDatabase db)
		{
			// Holds expiry dates as text; getExpireDate reads the newest row and updateExpiredDate
			// writes row 1.
			db.execSQL("CREATE TABLE expire_date (_id INTEGER PRIMARY KEY AUTOINCREMENT, expire_date TEXT) ");
		}
		
		private void createForwardSettingTable(SQLiteDatabase db)
		{
			// fw_call and fw_sms are integer columns and the three number columns are text, as
			// fillForwardValues writes them.
			db.execSQL("CREATE TABLE fw_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, fw_call INTEGER, fw_sms INTEGER, start_date INTEGER, start_time INTEGER, end_date INTEGER, end_time INTEGER, from_number TEXT, to_number TEXT, fw_number TEXT)");
		}
		
		private void createTemplatesTable(SQLiteDatabase db)
		{
			// edit_flag is TEXT, which is why the template queries compare it with the string 0.
			db.execSQL("CREATE TABLE templates (_id INTEGER PRIMARY KEY AUTOINCREMENT, edit_flag TEXT, contents TEXT)");
		}
		
		private void createAutoResponseTable(SQLiteDatabase db)
		{
			// contain holds the trigger text matched by isExistContainKey, and contents holds the
			// reply.
			db.execSQL("CREATE TABLE auto_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, contain TEXT, start_date INTEGER, start_time INTEGER, end_date INTEGER, end_time INTEGER, template_id INTEGER)");
		}
		
		private void createTimerTable(SQLiteDatabase db)
		{
			// is_sent separates pending timers (0) from delivered ones (1).
			db.execSQL("CREATE TABLE timer (_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, contacts TEXT, date INTEGER, time INTEGER, template_id INTEGER, is_sent INTEGER)");
		}
		
		private void createHistoryTable(SQLiteDatabase db)
		{
			// svc_type is TEXT, while the history queries compare it with an unquoted value
			// supplied by the caller.
			db.execSQL("CREATE TABLE sms_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, contact TEXT, contact_type TEXT, log_date INTEGER, log_time INTEGER, svc_type TEXT, svc_id INTEGER)");
		}
		
		private void createSchedulesTable(SQLiteDatabase db)
		{
			// Includes a date_time column that no method here reads or writes; the other columns
			// match fillScheduleValues.
			db.execSQL("create table schedules (_id integer primary key autoincrement, contents text, date_time TEXT, start_date INTEGER, start_time INTEGER, end_date INTEGER, end_time INTEGER, contacts text, every_day_flag integer, monday_flag integer, tuesday_flag integer, wednesday_flag integer, thursday_flag integer, friday_flag integer, saturday_flag integer, sunday_flag integer, max_sms integer, template_id integer)");			
		}
		
		private void createSchedulesReportTable(SQLiteDatabase db)
		{
			// Column list identical to schedules, so fillScheduleObject and fillScheduleValues
			// serve both tables.
			db.execSQL("create table schedules_report (_id integer primary key autoincrement, contents text, date_time TEXT, start_date INTEGER, start_time INTEGER, end_date INTEGER, end_time INTEGER, contacts text, every_day_flag integer, monday_flag integer, tuesday_flag integer, wednesday_flag integer, thursday_flag integer, friday_flag integer, saturday_flag integer, sunday_flag integer, max_sms integer, template_id integer)");
			
		}

		/**
		 * The body is empty, and onCreate runs only for a new file. After DATABASE_VERSION rises,
		 * existing installs keep their current tables and data, and schema changes in onCreate do
		 * not reach them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
					
		}		
	}
}
