package tms.autosmsfull.smartresponse;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
 * Lists the smart responses loaded with the current date and time. Tapping a row or choosing Edit
 * opens SmartResponseEditor, and Delete removes the row from the database. Whenever the editor
 * returns, the list is reloaded from the database.
 */
public class SmartResponsesList extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView responsesList;
	/**
	 * The adapter reads this list on every call, so it must hold data before any adapter is
	 * attached. A row's list position is its index here.
	 */
	private static List<SmartResponseModel> models;
	private ResponsesListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.responses_list);

			// Retrieving smart responses
			updateResponseList();

			// The responses are loaded above, before the adapter is created, because getCount
			// reads models as soon as the list is laid out.
			responsesList = (ListView) findViewById(R.id.lvResponsesList);

			listAdapter = new ResponsesListAdapter(this);
			responsesList.setAdapter(listAdapter);
			responsesList.setOnItemClickListener(this);
			registerForContextMenu(responsesList);
			// The height is measured after the adapter is attached, so the rows being measured are
			// the current ones.
			ListUtil.setListViewHeightBasedOnChildren(responsesList);

			TextView btnResponseAdd = (TextView) findViewById(R.id.btResponseNew);
			btnResponseAdd.setShadowLayer(2, 1, 1, Color.BLACK);
			btnResponseAdd.setOnClickListener(this);

			// Change title
			setTitle(getResources().getString(R.string.strKeywordListTitle));

		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * The query takes the current date and time in DB format. The list is a snapshot from that
	 * moment and changes only when this method runs again.
	 */
	private void updateResponseList() {
		// Get all response entries from DB
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		models = dbAdapter.getAllValidResponsesByClock(DateUtil.getCurrentDBDate(), DateUtil.getCurrentDBTime());

		dbAdapter.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btResponseNew:
			Intent newIntent = new Intent(getApplicationContext(), SmartResponseEditor.class);
			// onActivityResult checks neither request code, so any return from the editor reloads
			// the list.
			startActivityForResult(newIntent, RequestCodes.RESPONSE_CREATE);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent newIntent = new Intent(getApplicationContext(), SmartResponseEditor.class);
		// Here id comes from getItemId, which is the response's database id. It is sent as a long
		// under "smart_response".
		newIntent.putExtra("smart_response", id);
		startActivityForResult(newIntent, RequestCodes.RESPONSE_UPDATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Retrieving smart responses
		updateResponseList();
		// Set the adapter again
		listAdapter = new ResponsesListAdapter(this);
		responsesList.setAdapter(listAdapter);
		ListUtil.setListViewHeightBasedOnChildren(responsesList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		if (view == responsesList) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// info.position can index models directly because the adapter's positions are models'
			// indexes.
			menu.setHeaderTitle(models.get(info.position).getContainedString());

			String[] menuItems = getResources().getStringArray(R.array.list_context_menu);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item id is the index in list_context_menu. onContextItemSelected treats 0
				// as Edit and 1 as Delete, so the order in that array must stay the same.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();

		switch (menuItemIndex) {
		case 0: // Edit
			// The int database id is widened to long, matching the long extra that onItemClick
			// also sends.
			long itemId = models.get(info.position).getID();

			Intent newIntent = new Intent(getApplicationContext(), SmartResponseEditor.class);
			newIntent.putExtra("smart_response", itemId);
			startActivityForResult(newIntent, RequestCodes.RESPONSE_UPDATE);
			break;
		case 1:
			DBAdapter adapter = new DBAdapter(this);
			int sID = models.get(info.position).getID();
			adapter.open();
			adapter.deleteResponseByID(sID);
			adapter.close();

			// The list reloads after a delete so that positions and models line up again before
			// the next context menu.
			updateResponseList();
			// Set the adapter again
			listAdapter = new ResponsesListAdapter(this);
			responsesList.setAdapter(listAdapter);
			ListUtil.setListViewHeightBasedOnChildren(responsesList);
		default:
			break;
		}

		return true;
	}

	private class ResponsesListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResponsesListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of items
		 * in our array.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// This fails if models is null, which is why updateResponseList runs before the
			// adapter is attached.
			return models.size();
		}

		/**
		 * Returns the response model at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return models.get(position);
		}

		/**
		 * The id is the database id of the response.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			SmartResponseModel model = models.get(position);
			return model.getID();
		}

		/**
		 * 
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.responses_list_item, null);

				// Creates a ViewHolder and store references to the four
				// children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.tvContain = (TextView) convertView.findViewById(R.id.tvResponsesListItemText);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvResponsesListItemReply);
				holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvResponseListItemStartTime);
				holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvResponseListItemEndTime);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data with the holder
			SmartResponseModel model = models.get(position);
			// Longer text is cut to this length plus "...". With a length of 20, a 25-character
			// string shows its first 20 characters then "...", while a 20-character string is
			// shown whole.
			int textLength = getResources().getInteger(R.integer.list_view_text_length);
			holder.tvContain.setText(getApplicationContext().getString(R.string.strTextContains) + ":\""
					+ (model.getContainedString().length() <= textLength ? model.getContainedString()
							: model.getContainedString().substring(0, textLength) + "...") + "\"");
			holder.tvContent.setText(getApplicationContext().getString(R.string.strReplyMessage) + ":\""
					+ (model.getReplyMessage().length() <= textLength ? model.getReplyMessage()
							: model.getReplyMessage().substring(0, textLength) + "...") + "\"");
			holder.tvStartTime.setText(getApplicationContext().getString(R.string.strFrom) + ": "
					+ DateUtil.dateFormat(model.getStartDate()) + " " + DateUtil.timeFormat(model.getStartTime()));
			holder.tvEndTime.setText(getApplicationContext().getString(R.string.strTo) + ": "
					+ DateUtil.dateFormat(model.getEndDate()) + " " + DateUtil.timeFormat(model.getEndTime()));

			return convertView;
		}

		class ViewHolder {
			TextView tvContain;
			TextView tvContent;
			TextView tvStartTime;
			TextView tvEndTime;
		}
	}
}
