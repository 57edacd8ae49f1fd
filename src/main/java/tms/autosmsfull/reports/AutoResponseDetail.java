/*
 * Shows the detail of one keyword auto response whose id arrives in the intent extra
 * "smart_response". onCreate finds the four labels, loads that response's history rows of the
 * received-SMS service type, and then bindData fills the labels. When history exists, the first
 * entry gives the content, the row count fills the received and sent labels, and getNumberCalled
 * lists each distinct contact once. When there is none, the response record itself supplies the
 * reply message and default strings fill the rest.
 */
package tms.autosmsfull.reports;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.utilities.DBAdapter;

public class AutoResponseDetail extends Activity {
    private TextView lblReportAutoResponseContent;
    private TextView lblReportAutoResponseReceived;
    private TextView lblReportAutoResponseSent;
    private TextView lblReportAutoResponseNumberCalled;

    private List<SMSHistoryModel> listHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoresponse_detail_report);

        lblReportAutoResponseContent = (TextView) findViewById(R.id.lblReportAutoResponseContent);
        lblReportAutoResponseReceived = (TextView) findViewById(R.id.lblReportAutoResponseReceived);
        lblReportAutoResponseSent = (TextView) findViewById(R.id.lblReportAutoResponseSent);
        lblReportAutoResponseNumberCalled = (TextView) findViewById(R.id.lblReportAutoResponseNumberCalled);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, and the labels keep whatever the layout gives them.
        if (bundle != null) {
            // The list screen stores the id with putLong; it is narrowed to int for the DBAdapter
            // calls.
            int svcid = (int) bundle.getLong("smart_response");
            // Must come before bindData, which reads listHistory.
            getListHistoryByServiceID(svcid);
            bindData(svcid);
        }
    }

    /**
     * Get All Logs By Service ID
     */
    private void getListHistoryByServiceID(int svcID) {

        DBAdapter dbadapter = new DBAdapter(this);
        dbadapter.open();
        // History is filtered both by this id and by RECEIVE_SMS_TYPE.
        listHistory = dbadapter.getListSMSHistoryByServiceID(svcID, ServiceType.RECEIVE_SMS_TYPE);
        dbadapter.close();
    }

    private void bindData(int svcid) {
        // The size picks the branch. With three history rows, both count labels read "3", then
        // strFormatLine, then their own label text.
        int size = listHistory.size();
        if (size > 0) {
            // The content shown comes from the first history entry only.
            SMSHistoryModel smsHistory = listHistory.get(0);

            String reportValueOfReceived = new StringBuilder(Integer.toString(size)).
                    append(getResources().getString(R.string.strFormatLine)).
                    append(getResources().getString(R.string.strReportValueOfReceived))
                    .toString();

            String reportValueOfSent = new StringBuilder(Integer.toString(size)).
                    append(getResources().getString(R.string.strFormatLine)).
                    append(getResources().getString(R.string.strReportValueOfSent))
                    .toString();

            lblReportAutoResponseContent.setText(smsHistory.GetContent());
            lblReportAutoResponseReceived.setText(reportValueOfReceived);
            lblReportAutoResponseSent.setText(reportValueOfSent);
            lblReportAutoResponseNumberCalled.setText(getNumberCalled(listHistory));
        } else {
            // With no history, the reply message is read from the response record itself.
            DBAdapter dbadapter = new DBAdapter(this);
            dbadapter.open();
            SmartResponseModel smartResponse = dbadapter.getResponseByID(svcid);
            dbadapter.close();

            // strNoValueDefault takes the place of the count in both labels.
            String reportValueOfReceived = new StringBuilder(getResources().getString(R.string.strNoValueDefault)).
                    append(getResources().getString(R.string.strFormatLine)).
                    append(getResources().getString(R.string.strReportValueOfReceived))
                    .toString();

            String reportValueOfSent = new StringBuilder(getResources().getString(R.string.strNoValueDefault)).
                    append(getResources().getString(R.string.strFormatLine)).
                    append(getResources().getString(R.string.strReportValueOfSent))
                    .toString();

            lblReportAutoResponseContent.setText(smartResponse.getReplyMessage());
            lblReportAutoResponseReceived.setText(reportValueOfReceived);
            lblReportAutoResponseSent.setText(reportValueOfSent);
            // With no history there are no contacts to list, so a fixed string is shown instead.
            lblReportAutoResponseNumberCalled.setText(getResources().getString(R.string.strNoCallValue));
        }
    }

    /**
     * Get list contact by Call time: Prevent get duplicate contact
     */
    private String getNumberCalled(List<SMSHistoryModel> listHistory) {
        // Keeps the first occurrence of each contact by comparing it, ignoring case, with every
        // earlier entry, and appends each kept contact followed by strNewLine. For contacts "A",
        // "B", "a" the result holds A and B. The work grows with the square of the list size.
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < listHistory.size(); i++) {
            boolean isExits = false;
            SMSHistoryModel history = listHistory.get(i);
            // At i = 0 nothing comes before, so the first contact is always kept.
            if (i > 0) {
                for (int j = 0; j < i; j++) {
                    SMSHistoryModel historyLast = listHistory.get(j);
                    if (history.GetContact().equalsIgnoreCase(historyLast.GetContact())) {
                        isExits = true;
                        break;
                    }
                }
            }
            if (isExits == false) {
                strBuilder.append(history.GetContact())
                        .append(getResources().getString(R.string.strNewLine));
            }
        }
        return strBuilder.toString();
    }
}
