package tms.autosmsfull.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.SMSUtil;

/**
 * Shows inbox message texts with checkboxes. Use stores each checked text as a new template and
 * then closes.
 */
public class TemplateInboxList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView				templateList;
	private static List<String>		smsContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.template_inbox_list);
		// The messages are loaded before the adapter is created because getCount reads smsContents
		// directly.
		updateSMSList();

		templateList = (ListView) findViewById(R.id.lvTemplateInbox);

		TemplateListAdapter listAdapter = new TemplateListAdapter(this);
		templateList.setAdapter(listAdapter);
		// In multiple-choice mode the ListView tracks the checked state of each position, and
		// onClick reads it back with isItemChecked.
		templateList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		templateList.setOnItemClickListener(this);

		TextView btnTemplateUse = (TextView) findViewById(R.id.btTemplateUse);
		btnTemplateUse.setShadowLayer(2, 1, 1, Color.BLACK);
		btnTemplateUse.setOnClickListener(this);

		// Change title
		setTitle(getResources().getString(R.string.strTemplateInboxListTitle));
	}

	private void updateSMSList() {
		smsContents = SMSUtil.getInboxMessages(this, 0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btTemplateUse:
			int count = templateList.getAdapter().getCount();
			List<Integer> failed_entries = new ArrayList<Integer>();

			for (int i = 0; i < count; i++) {
				if (templateList.isItemChecked(i)) {
					// getItemAtPosition returns getItem's value, which is the message text at that
					// position.
					String templateContent = (String) templateList.getItemAtPosition(i);
					// Unlike TemplateEditor, no duplicate check is made here, and -1 marks an
					// entry not yet stored.
					TemplateModel template = new TemplateModel(-1, templateContent);

					// Store template to database
					DBAdapter dbAdapter = new DBAdapter(this);
					dbAdapter.open();
					int templateID = dbAdapter.addNewTemplate(template);
					// A result of -1 from addNewTemplate is counted as a failure. Only whether any
					// failure occurred is used, and one message covers them all.
					if (templateID == -1) {
						failed_entries.add(i);
					}
					dbAdapter.close();
				}
			}
			if (failed_entries.size() > 0) {
				MessageBox(getResources().getString(R.string.strAddTemplateFail));
			}
			// The screen closes whether or not any entry failed or any row was checked.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void MessageBox(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private class TemplateListAdapter extends BaseAdapter {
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
		@Override
		public int getCount() {
			return smsContents.size();
		}

		/**
		 * Returns the message text at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return smsContents.get(position);
		}

		/**
		 * The id is just the position under this scheme.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The id is the row position, not a database id.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				// This built-in layout's root is a CheckedTextView with id text1, so the ListView
				// can show each row's checked state.
				convertView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);

				// Creates a ViewHolder and store a reference to the child view
				// we want to bind data to.
				holder = new ViewHolder();
				holder.checkbox = (CheckedTextView) convertView.findViewById(android.R.id.text1);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data with the holder
			holder.checkbox.setText(smsContents.get(position));
			// If content is truncated, display the whole text in marquee style
			holder.checkbox.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			return convertView;
		}

		class ViewHolder {
			CheckedTextView	checkbox;
		}
	}
}
