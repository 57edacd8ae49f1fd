/*
 * Shows a report for one timer. It reads the timer id from the intent, loads the sent-SMS history
 * rows stored under it, and fills three labels with the first row's content, the row count and the
 * distinct contacts. When no rows exist, nothing is bound and the labels keep their layout text.
 */
package tms.autosmsfull.reports;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;

public class TimerDetail extends Activity{
	private List<SMSHistoryModel> listHistory;
	private TextView lblReportTimerContent;
	private TextView lblReportTimerNumberCalled;
	private TextView lblReportTimerSent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_detail_report);
		
		lblReportTimerContent = (TextView)findViewById(R.id.lblReportTimerContent);
		lblReportTimerSent = (TextView)findViewById(R.id.lblReportTimerSent);
		lblReportTimerNumberCalled = (TextView)findViewById(R.id.lblReportTimerNumberCalled);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// A missing key yields 0 from getLong, and the value is cast to int for the query.
			int svcid = (int) extras.getLong("timer_id");
			listHistory = getListSMSHistory(svcid);
			// bindData reads the listHistory field, so that field must be assigned first.
			bindData();
		}
	}
	
	private List<SMSHistoryModel> getListSMSHistory(int svcID){
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		List<SMSHistoryModel> listSMSHisotry = dbadapter.getListSMSHistoryByServiceID(svcID,ServiceType.SENT_SMS_TYPE);
		dbadapter.close();
		return listSMSHisotry;
	}
	
	private void bindData(){
		int size = listHistory.size();
		if(size > 0){
			SMSHistoryModel history = listHistory.get(0);
			//bind data with have elements.
			lblReportTimerContent.setText(history.GetContent().toString());
			String strHeader = Integer.toString(size) + getResources().getString(R.string.strFormatLine) + getResources().getString(R.string.strReportValueOfSent);
			lblReportTimerSent.setText(strHeader);
			lblReportTimerNumberCalled.setText(getNumberCalled(listHistory));
		}
	}
	
	/**
	 * Removes duplicates as the schedule report does: matching ignores case, the first occurrence
	 * is kept, and each contact is followed by the newline string. For example, rows 555, 555, 777
	 * give two lines.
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
