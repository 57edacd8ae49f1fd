/*
 * Lists the timers that DBAdapter reports as sent on the current date, one row per timer with its
 * content and its single date and time. onCreate fills listTimerModel before attaching the inner
 * adapter, which reads that shared list on every call. Tapping a row opens TimerDetail with the
 * timer's database id under "timer_id". The one options-menu item clears the list on screen and
 * deletes the sent-timer records through deleteAllSentTimer.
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
import tms.autosmsfull.timer.TimerModel;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

public class AdapterSentSMS extends Activity implements AdapterView.OnItemClickListener {
    public String svcType = ServiceType.SENT_SMS_TYPE;// Timer Item
    public Context context;
    public List<TimerModel> listTimerModel;

    public ListView lvItemReport;
    public ListItemReportAdapter lstItemReportAdapter;

    /**
     * Returns the application context, not this activity.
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
            // Runs before the adapter is set because getCount reads listTimerModel at once.
            getListTimerModel();

            lvItemReport = (ListView) findViewById(R.id.lstItemReport);
            // Row taps are handled by onItemClick below.
            lvItemReport.setOnItemClickListener(this);

            lstItemReportAdapter = new ListItemReportAdapter(this);
            lvItemReport.setAdapter(lstItemReportAdapter);
		} catch (Exception e) {
			e.printStackTrace();
            System.gc();
		}
    }

    /**
     * Get the timers sent on the current date
     */
    public void getListTimerModel() {
        // The current date as an int from DateUtil, used as the query filter.
        int timeFilter = DateUtil.getCurrentDBDate();

        DBAdapter dbadapter = new DBAdapter(this);
        dbadapter.open();
        // The list returned here is what the adapter shows until the screen is created again.
        listTimerModel = dbadapter.getAllSentTimerByDate(timeFilter);
        dbadapter.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Makes AutoSMS.lang the default locale and updates the resources with it, so the label
        // fetched below uses that language.
        Locale locale = new Locale(AutoSMS.lang); // ngôn ngữ
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Only one item exists, and onOptionsItemSelected handles any selection as a delete.
        menu.add(0, 0, 0, this.getString(R.string.strDeleteHistory));
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The screen is emptied first by clearing the shared list and notifying the adapter; the
        // database delete follows on a separate DBAdapter.
        listTimerModel.clear();
        lstItemReportAdapter.notifyDataSetChanged();
        DBAdapter db = new DBAdapter(this);
        db.open();
        db.deleteAllSentTimer();
        db.close();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), TimerDetail.class);
        Bundle bundle = new Bundle();
        // id is the timer's database id taken from getItemId, not the row position.
        bundle.putLong("timer_id", id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Inner adapter bound to the outer listTimerModel field, so changes to that list show after
     * notifyDataSetChanged.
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
            return listTimerModel.size();
        }

        public Object getItem(int position) {
            return listTimerModel.get(position);
        }

        public long getItemId(int position) {
            // This value reaches onItemClick as its id argument.
            return listTimerModel.get(position).getID();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no view is recycled; a reused row gets its ViewHolder
            // back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_report, null);
                viewHolder = new ViewHolder();
                viewHolder.lblReportContent = (TextView) convertView.findViewById(R.id.lblReportContent);
                viewHolder.lblReportTime = (TextView) convertView.findViewById(R.id.lblReportTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TimerModel timer = listTimerModel.get(position);
            viewHolder.lblReportContent.setText(timer.getContent());

            // A timer row carries one point in time, shown as the strTime label, ": ", the date, "
            // - ", then the time, for example "label: date - time".
            viewHolder.lblReportTime.setText(new StringBuilder(getResources().getString(R.string.strTime)).append(": ")
                    .append(DateUtil.dateFormat(timer.getDate())).append(" - ")
                    .append(DateUtil.timeFormat(timer.getTime())).toString());

            return convertView;
        }

        /**
         * Holds the row's two labels for reuse by recycled views.
         */
        class ViewHolder {
            TextView lblReportContent;
            TextView lblReportTime;
        }
    }
}
