/*
 * Loads the schedules that the database returns for the current DB-format date and time, opening
 * and closing a new adapter on the app context on each call.
 */
package tms.autosmsfull.autoreply;

import java.util.List;

import tms.autosmsfull.AutoSMS;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

public class ScheduleUtil {
	
	public static List<ScheduleModel> getCurrentSchedules() {
		List<ScheduleModel> dbList = null;
		int date = DateUtil.getCurrentDBDate();
		int time = DateUtil.getCurrentDBTime();

		DBAdapter dbAdapter = new DBAdapter( AutoSMS.getContext());
		dbAdapter.open();
		dbList = dbAdapter.getScheduleByDateTime(date, time);
		dbAdapter.close();
		return dbList;
	}
}
