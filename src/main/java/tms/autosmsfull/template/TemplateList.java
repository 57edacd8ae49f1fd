package tms.autosmsfull.template;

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

import java.util.ArrayList;
import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.ListUtil;
import tms.autosmsfull.utilities.RequestCodes;

/**
 * Lists all stored templates. It opens TemplateEditor for new or selected templates and
 * TemplateInboxList to import from the inbox, and its context menu offers Edit and Delete.
 */
public class TemplateList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView						templateList;
	private static TemplateListAdapter		listAdapter;
	private static List<TemplateModel>		templateModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.template_list);

		try {
			// initialize the list of template entries
			templateModels = new ArrayList<TemplateModel>();

			// Setup the ListView with a custom adapter
			listAdapter = new TemplateListAdapter(this);

			templateList = (ListView) findViewById(R.id.lvTemplate);
			templateList.setAdapter(listAdapter);
			templateList.setOnItemClickListener(this);

			// utilize New template button
			TextView btnTemplateAdd = (TextView) findViewById(R.id.btTemplateNew);
			btnTemplateAdd.setShadowLayer(2, 1, 1, Color.BLACK);
			btnTemplateAdd.setOnClickListener(this);

			// utilize Inbox template button
			TextView btTemplateInbox = (TextView) findViewById(R.id.btTemplateInbox);
			btTemplateInbox.setShadowLayer(2, 1, 1, Color.BLACK);
			btTemplateInbox.setOnClickListener(this);

			// Change title
			setTitle(getResources().getString(R.string.strTemplateListTitle));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// refresh the list
		updateTemplateList();
		// onResume runs after onCreate and after returning from another screen, so this is where
		// the first load from the database happens.
		registerForContextMenu(templateList);

		ListUtil.setListViewHeightBasedOnChildren(templateList);
		// The adapter reads the static templateModels on each call, so notifying it is enough for
		// it to see the newly loaded list.
		listAdapter.notifyDataSetChanged();
	}

	private void updateTemplateList() {
		// Retrieve templates from DB
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		templateModels = dbAdapter.getAllTemplates();
		dbAdapter.close();
	}

	/**
	 * Handles the new and inbox button presses.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btTemplateNew:
			Intent editorIntent = new Intent(getApplicationContext(), TemplateEditor.class);
			// The request codes are not checked in onActivityResult. Any return reloads the list.
			startActivityForResult(editorIntent, RequestCodes.TEMPLATE_CREATE);
			break;
		case R.id.btTemplateInbox:
			Intent smsInboxIntent = new Intent(getApplicationContext(), TemplateInboxList.class);
			startActivityForResult(smsInboxIntent, RequestCodes.IMPORT_TEMPLATES);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the selected template in the template editor.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Get selected item from the list
		Intent newIntent = new Intent(getApplicationContext(), TemplateEditor.class);
		// This id is the template's database id from getItemId. TemplateEditor narrows it to int.
		newIntent.putExtra("template_id", id);
		startActivityForResult(newIntent, RequestCodes.TEMPLATE_UPDATE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, which then loads the templates again.
		super.onActivityResult(requestCode, resultCode, data);

		// Retrieving templates
		updateTemplateList();
		// Set the adapter again
		listAdapter = new TemplateListAdapter(this);
		templateList.setAdapter(listAdapter);
		ListUtil.setListViewHeightBasedOnChildren(templateList);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		if (view == templateList) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// info.position can index templateModels directly because the adapter's positions are
			// its indexes.
			menu.setHeaderTitle(templateModels.get(info.position).getContent());

			String[] menuItems = getResources().getStringArray(R.array.list_context_menu);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item id is the index in list_context_menu. onContextItemSelected treats 0
				// as Edit and 1 as Delete, so the array order must stay the same.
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
			// The int database id is widened to long for the "template_id" extra.
			long itemId = templateModels.get(info.position).getId();

			Intent newIntent = new Intent(getApplicationContext(), TemplateEditor.class);
			newIntent.putExtra("template_id", itemId);
			startActivityForResult(newIntent, RequestCodes.TEMPLATE_UPDATE);
			break;
		case 1:
			DBAdapter adapter = new DBAdapter(this);
			int sID = templateModels.get(info.position).getId();
			adapter.open();
			adapter.deleteTemplateByID(sID);
			adapter.close();

			// The list reloads after a delete so that positions and templateModels line up again.
			updateTemplateList();
			// Set the adapter again
			listAdapter = new TemplateListAdapter(this);
			templateList.setAdapter(listAdapter);
			ListUtil.setListViewHeightBasedOnChildren(templateList);
		default:
			break;
		}

		return true;
	}

	class TemplateListAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public TemplateListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of items in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return templateModels.size();
		}

		/**
		 * Returns the template model at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return templateModels.get(position);
		}

		/**
		 * The id is the database id of the template.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			TemplateModel model = templateModels.get(position);
			return model.getId();
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.template_row, null);

				// Creates a ViewHolder and store a reference to the child view
				// we want to bind data to.
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.txt);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data with the holder
			TemplateModel template = templateModels.get(position);
			holder.tvContent.setText(template.getContent());

			return convertView;
		}

		class ViewHolder {
			TextView	tvContent;
		}
	}
}
