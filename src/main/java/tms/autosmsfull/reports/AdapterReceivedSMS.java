/*
 * Lists the keyword auto-response records that DBAdapter returns for the current date, one row per
 * response with its reply message and its start-to-end date and time. onCreate fills
 * listAutoResponse first and then attaches the inner adapter, which reads that shared list on each
 * call. Tapping a row starts AutoResponseDetail with the response's database id. The one
 * options-menu item clears the list on screen and deletes all responses from the database. The
 * list is loaded only in onCreate, so records added while the screen is open appear only when it
 * is created again.
 */
package tms.autosmsfull.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import tms.autosmsfull.AutoSMS;
import tms.autosmsfull.R;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

public class AdapterReceivedSMS extends Activity implements AdapterView.OnItemClickListener  {
    public String svcType = ServiceType.RECEIVE_SMS_TYPE;// Keyword item
    public Context context;
    public List<SmartResponseModel> listAutoResponse;

    public ListView lvItemReport;
    public ListItemReportAdapter lstItemReportAdapter;

    /**
     * Returns the application context rather than this activity.
     */
    public Context getContext() {
        return this.getApplicationContext();
    }

    public void setServiceType(String value) {
        svcType = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.list_item_report);
            // Must run before setAdapter, since getCount reads listAutoResponse as soon as the
            // adapter is attached.
            getListSmartResponse();

            lvItemReport = (ListView) findViewById(R.id.lstItemReport);
            // Row taps are delivered to onItemClick in this class.
            lvItemReport.setOnItemClickListener(this);

            lstItemReportAdapter = new ListItemReportAdapter(this);
            lvItemReport.setAdapter(lstItemReportAdapter);
		} catch (Exception e) {
			e.printStackTrace();
            System.gc();
		}
    }

    /**
     * Get the responses for the current date
     */
    private void getListSmartResponse() {
        // The current date as an int from DateUtil, handed straight to getResponseByDate as the
        // filter.
        int responseFilter = DateUtil.getCurrentDBDate();

        DBAdapter dbadapter = new DBAdapter(this);
        // The adapter is opened just for this query and closed immediately after it.
        dbadapter.open();
        listAutoResponse = dbadapter.getResponseByDate(responseFilter);
        dbadapter.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets AutoSMS.lang as the default locale and updates the resources with it, so the menu
        // label below is read in that language.
        Locale locale = new Locale(AutoSMS.lang); // ngôn ngữ
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // The only menu item, id 0; onOptionsItemSelected acts the same for any item chosen.
        menu.add(0, 0, 0, this.getString(R.string.strDeleteHistory));
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing the shared list and notifying the adapter empties the screen first;
        // deleteAllResponse then removes the stored records.
        listAutoResponse.clear();
        lstItemReportAdapter.notifyDataSetChanged();
        DBAdapter db = new DBAdapter(this);
        db.open();
        db.deleteAllResponse();
        db.close();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
        // AutoResponseDetail reads this extra back with getLong under the same "smart_response"
        // key and narrows it to int.
        Intent intent = new Intent(getApplicationContext(), AutoResponseDetail.class);
        Bundle bundle = new Bundle();
        // id comes from getItemId, so it is the response's database id rather than the row
        // position.
        bundle.putLong("smart_response", id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A non-static inner class that reads listAutoResponse from the enclosing activity on each
     * call, so a cleared list shows zero rows after notifyDataSetChanged.
     */
    private class ListItemReportAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public ListItemReportAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            return listAutoResponse.size();
        }

        public Object getItem(int position) {
            return listAutoResponse.get(position);
        }

        public long getItemId(int position) {
            // Passed by ListView as the id argument of onItemClick, tying each row to its stored
            // response.
            return  listAutoResponse.get(position).getID();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is supplied; otherwise it reuses the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_report, null);

                viewHolder = new ViewHolder();
                viewHolder.lblReportContent = (TextView) convertView.findViewById(R.id.lblReportContent);
                viewHolder.lblReportTime = (TextView) convertView.findViewById(R.id.lblReportTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SmartResponseModel smartResponse = listAutoResponse.get(position);

            // The row's main text is the reply message, not the keyword.
            viewHolder.lblReportContent.setText(smartResponse.getReplyMessage());
            // Produces the strTime label, ": ", start date and time separated by a space, " - ",
            // then end date and time, for example "label: startDate startTime - endDate endTime".
            String logTime = new StringBuilder(getResources().getString(R.string.strTime)).append(": ")
                    .append(DateUtil.dateFormat(smartResponse.getStartDate())).append(" ").append(DateUtil.timeFormat(smartResponse.getStartTime()))
                    .append(" - ").append(DateUtil.dateFormat(smartResponse.getEndDate())).append(" ").append(DateUtil.timeFormat(smartResponse.getEndTime()))
                    .toString();

            viewHolder.lblReportTime.setText(logTime);

            return convertView;
        }

        /**
         * Keeps the row's two TextViews so that recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView lblReportContent;
            TextView lblReportTime;
        }
    }
}
