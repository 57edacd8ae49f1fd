/*
 * Shows a report for one schedule. It reads the schedule id from the launching intent, loads the
 * missed-call history rows stored under that id, and fills four labels. With rows, it shows the
 * first row's content, the row count and the distinct contacts. With none, it shows the schedule's
 * own content and default no-value texts instead. Each database read opens and closes its own
 * DBAdapter.
 */
package tms.autosmsfull.reports;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.utilities.DBAdapter;

public class ScheduleDetail extends Activity{
	private TextView lblHeaderSent;
	private TextView lblHeaderNumberCalled;
	private TextView lblReportContent;
	private TextView lblReportReceived;
	private TextView lblListSent;
	private TextView lblListNumberCalled;
	private List<SMSHistoryModel> listSMSHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail_report);
		
		lblHeaderSent = (TextView)findViewById(R.id.lblHeaderSent);
		lblHeaderNumberCalled = (TextView)findViewById(R.id.lblHeaderNumberCalled);
		lblReportContent = (TextView)findViewById(R.id.lblReportScheduleContent);
		lblReportReceived = (TextView)findViewById(R.id.lblReportReceived);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Bundle.getLong gives 0 when the key is absent, and the long is cast to int before
			// the lookup.
			int svcid = (int) extras.getLong("schedule_id");
			listSMSHistory = getListSMSHistory(svcid);
			bindData(listSMSHistory, svcid);
		}
		
	}
	
	/**
	 * Opens a DBAdapter for this one query and closes it again before returning the list.
	 */
	private List<SMSHistoryModel> getListSMSHistory(int scheduleID){
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		List<SMSHistoryModel> listSMSHisotry = dbadapter.getListSMSHistoryByServiceID(scheduleID,ServiceType.MISS_CALL_TYPE);
		dbadapter.close();
		return listSMSHisotry;
	}
	
	private void bindData(List<SMSHistoryModel> listHistory, int svcID){
		int size = listHistory.size();
		if(size > 0){
			//bind data with have elements.
			lblReportContent.setText(listHistory.get(0).GetContent());
			// Built from the row count: 3 rows give "3", then the separator string, then the
			// received-call label.
			String strHeader = Integer.toString(size) + getResources().getString(R.string.strFormatLine) + getResources().getString(R.string.strReportReceivedCall);
			lblReportReceived.setText(strHeader);
			
			// The same row count is reused for the sent label, so the received and sent labels
			// show equal numbers.
			strHeader = Integer.toString(size) + getResources().getString(R.string.strFormatLine) + getResources().getString(R.string.strReportValueOfSent);
			lblHeaderSent.setText(strHeader);
			strHeader = getNumberCalled(listHistory);
			lblHeaderNumberCalled.setText(strHeader);
		}
		else{
			//bind data when have no thing.
			DBAdapter dbadapter = new DBAdapter(this);
			dbadapter.open();
			ScheduleModel schedule = dbadapter.getScheduleByID(svcID);
			dbadapter.close();
			lblReportContent.setText(schedule.getContent());
			String strValue = getResources().getString(R.string.strNoValueDefault) + getResources().getString(R.string.strFormatLine) + getResources().getString(R.string.strReportReceivedCall);
			lblReportReceived.setText(strValue);
			strValue = getResources().getString(R.string.strNoValueDefault) + getResources().getString(R.string.strFormatLine) + getResources().getString(R.string.strReportValueOfSent);
			lblHeaderSent.setText(strValue);
			strValue = getResources().getString(R.string.strNoCallValue);
			lblHeaderNumberCalled.setText(strValue);
		}
	}
	
	/**
	 * Builds one line per distinct contact in first-seen order. Each row is compared, ignoring
	 * case, with all earlier rows, and only a first occurrence is appended with the newline
	 * string. For contacts A, a, B the result is A and B, each followed by the newline resource.
	 * The nested scan takes time quadratic in the row count.
	 */
	private String getNumberCalled(List<SMSHistoryModel> listHistory){
		StringBuilder strBuilder = new StringBuilder();
		for (int i = 0; i < listHistory.size(); i++) {
			boolean isExits = false;
			SMSHistoryModel history = listHistory.get(i);
			if(i > 0){
				for (int j = 0; j < i; j++) {
					SMSHistoryModel historyLast = listHistory.get(j);
					if(history.GetContact().equalsIgnoreCase(historyLast.GetContact())){
						isExits = true;
						break;
					}
				}
			}
			if(!isExits){
				strBuilder.append(history.GetContact() + getResources().getString(R.string.strNewLine));
			}
		}
		return strBuilder.toString();
	}

}
