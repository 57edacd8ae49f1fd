package tms.autosmsfull.autoreply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.ListUtil;
import tms.autosmsfull.utilities.RequestCodes;

/**
 * Activity that lists the auto-reply schedules and lets the user add, edit or
 * delete them.
 */
public class SchedulesList extends Activity implements OnClickListener,
		OnItemClickListener {

	private ListView						schedulesList;				// List schedules
	/**
	 * Both fields are static, so every instance of this activity shares them. The adapter reads
	 * schedules directly, so schedules must be replaced before a new adapter is built.
	 */
	private static ScheduleListAdapter		listAdapter;				// List adapter schedules
	private static List<ScheduleModel>		schedules;					// Object Schedule

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		try {
			setContentView(R.layout.schedules_list);
			
			// Load the schedules for the current date and time from DB.
			getSchedulesList();

			// schedules was loaded above. The adapter reads it in getCount, so it has to be set
			// before the adapter is attached.
			schedulesList = (ListView) findViewById(R.id.livScheduleList);
			listAdapter = new ScheduleListAdapter(this);

			// Bind data to Schedules List view
			schedulesList.setAdapter(listAdapter);
			schedulesList.setOnItemClickListener(this);
			// Registering makes a long press call onCreateContextMenu with this list as the view.
			registerForContextMenu(schedulesList);
			// Height follows the current row count, so it is recalculated after every reload
			// below.
			ListUtil.setListViewHeightBasedOnChildren(schedulesList);
			
			// Set event listener when user click this button.
			TextView btnScheduleAdd = (TextView) findViewById(R.id.btnScheduleAddNew);
			btnScheduleAdd.setShadowLayer(2, 1, 1, Color.BLACK);
			btnScheduleAdd.setOnClickListener(this);
			
			setTitle(getResources().getString(R.string.strScheduleListTitle));
			
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Query the schedules from DB for the current date and time.
	 */
	private void getSchedulesList() {

		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		schedules = dbAdapter.getScheduleByDateTime(DateUtil.getCurrentDBDate(), 
				DateUtil.getCurrentDBTime());

		dbAdapter.close();
	}

	/**
	 * When click the "Add new Schedule" button, it will create a intent to call
	 * Schedule Add/Edit activity.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnScheduleAddNew:

			Intent newIntent = new Intent(getApplicationContext(),
					ScheduleEditor.class);
			// onActivityResult ignores both the request code and the result, so the list reloads
			// even after a cancel.
			startActivityForResult(newIntent, RequestCodes.SCHEDULE_CREATE);
			break;
		default:
			break;
		}
	}

	/**
	 * This method is implemented for getting selected schedule in list. And
	 * create an intent to view detail of this schedule. Pass parameters to
	 * detail view by Bundle object.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent newIntent = new Intent(getApplicationContext(),
				ScheduleEditor.class);
		Bundle b = new Bundle();
		// id comes from getItemId, so it is the schedule's DB ID, not the row position.
		b.putLong("schedule_id", id);
		newIntent.putExtras(b);
		startActivityForResult(newIntent, RequestCodes.SCHEDULE_UPDATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reload list after returning from the editor.
		getSchedulesList();
		// A new adapter is built rather than notifying the old one, because schedules now refers
		// to a freshly queried list.
		listAdapter = new ScheduleListAdapter(this);
		schedulesList.setAdapter(listAdapter);
		ListUtil.setListViewHeightBasedOnChildren(schedulesList);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		if (view == schedulesList) {			
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	        // info.position indexes schedules directly, since the adapter maps each position onto
	        // the same index of schedules.
	        menu.setHeaderTitle(schedules.get(info.position).getContent());
	        
	        String[] menuItems = getResources().getStringArray(R.array.list_context_menu);
	        for (int i = 0; i<menuItems.length; i++) {
	          // Item id equals the array index, so the order of list_context_menu must be edit
	          // first and delete second to match onContextItemSelected.
	          menu.add(Menu.NONE, i, i, menuItems[i]);
	        }
	      }
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
	    switch (menuItemIndex) {
		    case 0:	// Edit schedule
		    	// This uses the same "schedule_id" long extra as onItemClick, so the editor
		    	// receives both paths the same way.
		    	long itemId = schedules.get(info.position).getID();
				Intent newIntent = new Intent(getApplicationContext(),
						ScheduleEditor.class);
				newIntent.putExtra("schedule_id", itemId);
				startActivityForResult(newIntent, RequestCodes.SCHEDULE_UPDATE);
		    	break;
		    case 1:	// Delete schedule
		    	// Deletion happens at once with no confirmation, and the list is re-queried right
		    	// after.
		    	int sID = schedules.get(info.position).getID();
				DBAdapter dbAdapter = new DBAdapter(this);
				dbAdapter.open();
				dbAdapter.deleteScheduleByID(sID);
				dbAdapter.close();
				
				// Reload list after deleting the schedule.
				getSchedulesList();
				listAdapter = new ScheduleListAdapter(this);
				schedulesList.setAdapter(listAdapter);
				ListUtil.setListViewHeightBasedOnChildren(schedulesList);			
		      break;
		    }

	    // Returns true for every item id, so the selection always counts as handled here.
	    return true;
	}

	/**
	 * This class is implemented ListAdapter for Schedules List.
	 */
	private class ScheduleListAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;

		public ScheduleListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return schedules.size();
		}

		public Object getItem(int position) {
			return schedules.get(position);
		}

		public long getItemId(int position) {
			return schedules.get(position).getID();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Optimize for ListView Performance
			if (convertView == null) {
				// A row view is inflated only when none is recycled. The holder is kept in the tag
				// so the lookups run once per row view.
				convertView = mInflater.inflate(R.layout.schedules_list_item,
						null);
				holder = new ViewHolder();

				holder.tvScheduleContent = (TextView) convertView
						.findViewById(R.id.tvScheduleContent);
				holder.tvScheduleRepeat = (TextView) convertView
						.findViewById(R.id.tvScheduleRepeat);
				holder.tvScheduleStartTime = (TextView) convertView
						.findViewById(R.id.tvScheduleStartTime);
				holder.tvScheduleEndTime = (TextView) convertView
						.findViewById(R.id.tvScheduleEndTime);
				holder.tvScheduleContacts = (TextView) convertView
						.findViewById(R.id.tvScheduleContacts);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ScheduleModel schedule = schedules.get(position);
			String repeat;

			// Get the max number of characters shown for the content.
			int textLength = getResources().getInteger(R.integer.list_view_text_length);
			
			// With a limit of 20, a 25-character content shows its first 20 characters plus "...".
			// Content of exactly 20 is shown unchanged.
			holder.tvScheduleContent.setText(
					(schedule.getContent().length() <= textLength)?
			    								schedule.getContent() :
						schedule.getContent().substring(0, textLength) + "..."
			    );

			// Display repeat info
			if (schedule.getEverydayFlag() == 1) { // Everyday
				repeat = getString(R.string.strEveryday);
			} else
				repeat = getDayOfWeek(schedule);
			holder.tvScheduleRepeat.setText(getApplicationContext().getString(R.string.strRepeat) + ": " + repeat);

			// Display date-time
			holder.tvScheduleStartTime
					.setText(getApplicationContext().getString(R.string.strFrom)
							+ ": "
							+ ((schedule.getEverydayFlag() == 1) ? " "
									+ DateUtil.dateFormat(schedule
											.getStartDate()) + " ": "")
							+ DateUtil.timeFormat(schedule.getStartTime())
					);

			holder.tvScheduleEndTime
					.setText(getApplicationContext().getString(R.string.strTo)
							+ ": "
							+ ((schedule.getEverydayFlag() == 1) ? " "
									+ DateUtil.dateFormat(schedule.getEndDate()) + " ": "")
							+ DateUtil.timeFormat(schedule.getEndTime())
					);

			holder.tvScheduleContacts
					.setText(getApplicationContext().getString(R.string.strSendTo)
							+ ": " + schedule.getEffectiveNumbers()
					);

			return convertView;
		}

		/**
		 * Method used to get day of week from each flag from schedule, and
		 * concatenate all of these day into a string.
		 * 
		 * @param schedule
		 *            : The schedule. (with monday_flag, tuesday_flag, ... flag
		 *            to get day of week.)
		 * @return
		 *         : The string of day of week.
		 */
		private String getDayOfWeek(ScheduleModel schedule) {
			
			// Days are appended Monday to Sunday, each followed by a space, then trimmed. Monday
			// and Friday flags give the two names with one space between them. No flags gives an
			// empty string.
			String str = "";
			// Get day-of-week by flag
			if (schedule.monday_flag == 1) {
				str += getString(R.string.strMonday) + " ";
			}

			if (schedule.tuesday_flag == 1) {
				str += getString(R.string.strTuesday) + " ";
			}

			if (schedule.wednesday_flag == 1) {
				str += getString(R.string.strWednesday) + " ";
			}

			if (schedule.thursday_flag == 1) {
				str += getString(R.string.strThursday) + " ";
			}

			if (schedule.friday_flag == 1) {
				str += getString(R.string.strFriday) + " ";
			}

			if (schedule.saturday_flag == 1) {
				str += getString(R.string.strSaturday) + " ";
			}

			if (schedule.sunday_flag == 1) {
				str += getString(R.string.strSunday) + " ";
			}

			return str.trim();
		}

		/**
		 * Holds the views of a list item.
		 */
		class ViewHolder {

			TextView	tvScheduleContent;
			TextView	tvScheduleRepeat;
			TextView	tvScheduleStartTime;
			TextView	tvScheduleEndTime;
			TextView	tvScheduleContacts;
		}
	}
}
