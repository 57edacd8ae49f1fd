/*
 * Shows every stored schedule as a list, one row per schedule with its content and its
 * start-to-end date and time. onCreate loads the schedules from DBAdapter into listScheduleModel,
 * and the inner adapter reads that shared list on each call to fill the ListView. Tapping a row
 * opens ScheduleDetail with the schedule's database id. The single options-menu item empties both
 * the list on screen and the schedule table.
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
import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

public class AdapterMisscall extends Activity implements AdapterView.OnItemClickListener {
    public String svcType = ServiceType.MISS_CALL_TYPE;// Schedule item
    public Context context;
    public List<ScheduleModel> listScheduleModel;

    public ListView lvItemReport;
    public ListItemReportAdapter lstItemReportAdapter;


    /**
     * Returns the application context rather than this activity, so the returned object is not
     * tied to this screen's lifetime.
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
            // Must run before the adapter is attached, because ListView calls getCount at once and
            // getCount reads listScheduleModel.
            getListSchedules();

            lvItemReport = (ListView) findViewById(R.id.lstItemReport);
            // Row taps come back to onItemClick in this same class.
            lvItemReport.setOnItemClickListener(this);

            lstItemReportAdapter = new ListItemReportAdapter(this);
            lvItemReport.setAdapter(lstItemReportAdapter);
		} catch (Exception e) {
			e.printStackTrace();
            System.gc();
		}
    }

    /**
     * Get All Schedule Items
     */
    public void getListSchedules() {
        // A DBAdapter is opened only for this read and closed right after; the returned list
        // becomes the adapter's data.
        DBAdapter dbadapter = new DBAdapter(this);
        dbadapter.open();
        listScheduleModel = dbadapter.getAllSchedules();
        dbadapter.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Makes AutoSMS.lang the default locale and pushes it into the resources, so the getString
        // call below returns the menu label in that language.
        Locale locale = new Locale(AutoSMS.lang); // ngôn ngữ
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Group 0, item id 0, order 0. This is the only item added, and onOptionsItemSelected
        // treats any selection as this delete action.
        menu.add(0, 0, 0, this.getString(R.string.strDeleteHistory));
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The in-memory list is cleared and the adapter notified first, so the rows vanish from
        // the screen. The table is then emptied with deleteAllSchedules on a short-lived
        // DBAdapter.
        listScheduleModel.clear();
        lstItemReportAdapter.notifyDataSetChanged();
        DBAdapter db = new DBAdapter(this);
        db.open();
        db.deleteAllSchedules();
        db.close();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parentview, View view, int postion, long id) {
        // The id here is the value from getItemId, the schedule's database id, not the row
        // position. ScheduleDetail receives it under the key "schedule_id".
        Intent intent = new Intent(getApplicationContext(), ScheduleDetail.class);
        Bundle bundle = new Bundle();
        bundle.putLong("schedule_id", id);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * A non-static inner class, so it reads the outer listScheduleModel field on every call.
     * Clearing or replacing that list and then calling notifyDataSetChanged is enough to refresh
     * the rows.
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
            return listScheduleModel.size();
        }

        public Object getItem(int position) {
            return listScheduleModel.get(position);
        }

        public long getItemId(int position) {
            // This value becomes the id argument of onItemClick, which links each row to its
            // stored schedule.
            return  listScheduleModel.get(position).getID();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated only when ListView has no recycled view to hand over. On reuse,
            // the ViewHolder kept in the view's tag spares the two findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_report, null);

                viewHolder = new ViewHolder();
                viewHolder.lblReportContent = (TextView) convertView.findViewById(R.id.lblReportContent);
                viewHolder.lblReportTime = (TextView) convertView.findViewById(R.id.lblReportTime);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ScheduleModel scheduleModel = listScheduleModel.get(position);

            // Text is the strTime label and a colon, then start date, a space and start time, a
            // dash, then end date, a space and end time, giving "label: startDate startTime -
            // endDate endTime".
            String logTime = new StringBuilder(getResources().getString(R.string.strTime)).append(": ")
                    .append(DateUtil.dateFormat(scheduleModel.getStartDate())).append(" ").append(DateUtil.timeFormat(scheduleModel.getStartTime()))
                    .append(" - ").append(DateUtil.dateFormat(scheduleModel.getEndDate())).append(" ").append(DateUtil.timeFormat(scheduleModel.getEndTime()))
                    .toString();

            viewHolder.lblReportContent.setText(scheduleModel.getContent());
            viewHolder.lblReportTime.setText(logTime);

            return convertView;
        }

    /**
     * Caches the two labels of one inflated row so a recycled row can be refilled without
     * searching its views.
     */
    class ViewHolder {
        TextView lblReportContent;
        TextView lblReportTime;
    }
}
}
