/*
 * Converts between three shapes of dates and times: display strings (dd-MM-yyyy, MM-dd-yyyy,
 * HH:mm), packed integers for storage (yyyyMMdd and HHmm, built by joining zero-padded parts) and
 * int arrays ordered {day, month, year} or {hour, minute}. The *_INDEX constants give the slot
 * positions in those arrays. The getCurrent and getExpired helpers read the device clock through
 * Calendar and pass the parts to the DB formatters. The comparison helpers parse display strings
 * back into numbers before comparing them.
 */
package tms.autosmsfull.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * Slot positions in the arrays from getCurrentDate, getExpiredDate and splitDate; HOUR_INDEX
	 * and MIN_INDEX index the arrays from getCurrentTime and splitTime.
	 */
	public static final int DAY_INDEX = 0;
	public static final int MONTH_INDEX = 1;
	public static final int YEAR_INDEX = 2;
	public static final int HOUR_INDEX = 0;
    public static final int MIN_INDEX = 1;
	
	/**
	 * Compares two dd-MM-yyyy strings and returns Date.compareTo's -1, 0 or 1. The month is
	 * reduced by one because Date months count from zero, and both dates go through the same
	 * constructor, so only their order decides the result.
	 */
	public static  int dateDiff(String date1, String date2){
		// Reference equality short-cuts only the case of the very same String object; equal text
		// in two objects still reaches the parse and compare below.
		if (date1 == date2)
			return 0;
		String[] temp = date1.split("-");
		int day1 = Integer.parseInt(temp[0]);
		int month1= Integer.parseInt(temp[1]);
		int year1= Integer.parseInt(temp[2]);
		Date d1= new Date(year1,month1-1,day1);
		temp = date2.split("-");
		int day2 = Integer.parseInt(temp[0]);
		int month2= Integer.parseInt(temp[1]);
		int year2= Integer.parseInt(temp[2]);
		Date d2= new Date(year2,month2-1,day2);
		return d1.compareTo(d2);
	}
	/**
	 * Compares two H:mm strings by joining the hour and minute digits into one number: "09:05"
	 * becomes 905 and "14:30" becomes 1430, so the result is -1. It returns 0 only for identical
	 * text, otherwise -1 or 1.
	 */
	public static  int timeDiff(String time1, String time2){
		if (time1.equals(time2))
			return 0;
		String[] temp = time1.split(":");
		int t1  = Integer.parseInt(""+temp[0]+temp[1]);
		temp = time2.split(":");
		int t2  = Integer.parseInt(""+temp[0]+temp[1]);
		if (t1 < t2)
			return -1;
		return 1;
	}
	/**
	 * Inverse of dateFormatDB: reads fixed digit positions of a yyyyMMdd integer, so it needs
	 * exactly 8 digits, and returns {day, month, year}.
	 */
	public static int[] splitDate(int date){
		String dateStr = Integer.toString(date);
		int year = Integer.parseInt(dateStr.substring(0,4));
		int month = Integer.parseInt(dateStr.substring(4,6));
		int day = Integer.parseInt(dateStr.substring(6,8));
		return new int[]{day,month,year};
	}
	
	/**
	 * Expects an HHmm value as timeFormatDB makes it, padded here to 4 digits. 30 gives {0, 30},
	 * 930 gives {9, 30} and 1405 gives {14, 5}.
	 */
	public static int[] splitTime(int time){
		String timeStr = String.format("%04d", time);
		int length = timeStr.length();
		int i = length==4?2:1;
		int hour = Integer.parseInt(timeStr.substring(0,i));
		int min = Integer.parseInt(timeStr.substring(i,length));
		return new int[]{hour,min};
	}
	
	/**
	 * Builds dd-MM-yyyy; day 3 and month 7 give "03-07-" followed by the year.
	 */
	public static String dateFormat(int year,int month, int day){
		return new StringBuilder()
        .append(pad(day)).append("-")
        .append(pad(month)).append("-")
        .append(pad(year)).toString();
	}
	
	/**
	 * Same parts as dateFormat, in MM-dd-yyyy order.
	 */
	public static String dateFormatEn(int year,int month, int day){
		return new StringBuilder()
        .append(pad(month)).append("-")
        .append(pad(day)).append("-")
        .append(pad(year)).toString();
	}
	/**
	 * Joins the year, padded month and padded day into one integer; with month 3 and day 9 the
	 * last four digits are 0309, so the numeric order of results follows calendar order.
	 */
	public static int dateFormatDB(int year,int month, int day){
		return Integer.parseInt(new StringBuilder()
        .append(pad(year))
        .append(pad(month))
        .append(pad(day)).toString());
	}
	
	public static String timeFormat(int hour,int min){
		return new StringBuilder()
        .append(pad(hour)).append(":")
        .append(pad(min)).toString();
	}
	
	/**
	 * Joins padded hour and minute into HHmm; parsing drops the leading zero, so 9:05 gives 905
	 * and 0:30 gives 30, which is the form splitTime and timeFormat(int) read.
	 */
	public static int timeFormatDB(int hour,int min){
		return Integer.parseInt(new StringBuilder()
        .append(pad(hour))
        .append(pad(min)).toString());
	}
	
	/**
	 * Turns a yyyyMMdd integer into dd-MM-yyyy by slicing its fixed digit positions.
	 */
	public static String dateFormat(int dbDate){
		String dbDateStr = Integer.toString(dbDate);
		String year = dbDateStr.substring(0,4);
		String month = dbDateStr.substring(4,6);
		String day = dbDateStr.substring(6,8);
		return new StringBuilder()
        .append(day).append("-")
        .append(month).append("-")
        .append(year).toString();
	}
	
	/**
	 * Display form of a timeFormatDB value: 0 gives "0:00", 5 gives "0:05", 30 gives "0:30", 930
	 * gives "9:30" and 1405 gives "14:05". The short cases exist because timeFormatDB drops
	 * leading zeros.
	 */
	public static String timeFormat(int dbTime){
		if (dbTime == 0)
			return "0:00";
		String dbTimeStr = Integer.toString(dbTime);
		if (dbTimeStr.length() == 1)
			return "0:0"+dbTimeStr;
		if (dbTimeStr.length() == 2)
			return "0:"+dbTimeStr;
		String hour;
		String min;
		int length = dbTimeStr.length();
		int i = length == 4 ? 2 : 1;
		hour = dbTimeStr.substring(0,i);
		min = dbTimeStr.substring(i, length);
		return new StringBuilder()
        .append(hour).append(":")
        .append(min).toString();
	}
	
	/**
	 * Pads values below 10 to two digits: 7 becomes "07", 12 stays "12".
	 */
	private static String pad(int value) {
        if (value >= 10){
            return String.valueOf(value);
        }
        return "0" + String.valueOf(value);
    }
	
	public static int[] getCurrentDate(){
		Calendar calendar = Calendar.getInstance();
		int _day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added to get 1 to 12.
        int _month = calendar.get(Calendar.MONTH)+1;
        int _year = calendar.get(Calendar.YEAR);
        return new int[]{_day,_month,_year};
	}
	
	/**
	 * Returns the date seven days from now as {day, month, year}; Calendar.add carries over month
	 * and year ends.
	 */
	public static int[] getExpiredDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		int _day = calendar.get(Calendar.DAY_OF_MONTH);
        int _month = calendar.get(Calendar.MONTH)+1;
        int _year = calendar.get(Calendar.YEAR);
        return new int[]{_day,_month,_year};
	}
	
	public static int getExpiredDBDate(){
		int[] date = getExpiredDate();
		return DateUtil.dateFormatDB(date[YEAR_INDEX], date[MONTH_INDEX], date[DAY_INDEX]);
	}
	
	public static int[] getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		
        int _hour = calendar.get(Calendar.HOUR_OF_DAY);
        int _min = calendar.get(Calendar.MINUTE);
        return new int[]{_hour,_min};
	}
	
	public static int getCurrentDBDate(){
		int[] date = getCurrentDate();
		return DateUtil.dateFormatDB(date[YEAR_INDEX], date[MONTH_INDEX], date[DAY_INDEX]);
	}
	
	public static int getCurrentDBTime(){
		int[] time = getCurrentTime();
		return DateUtil.timeFormatDB(time[HOUR_INDEX], time[MIN_INDEX]);
	}

	
	/**
	 * Formats in the default time zone, with the 24-hour clock.
	 */
	public static String getTimeStampSMS(long timeStamp){
		
		// The pattern shows day/month and the time, with no year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");

		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		String time=formatter.format(cal.getTime());
		return time;
	}

}
