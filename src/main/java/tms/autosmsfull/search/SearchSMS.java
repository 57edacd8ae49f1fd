/*
 * Searches inbox messages by a typed keyword and lists the matches; tapping a row opens the detail
 * screen for that message id. A click on the search button hides the keyboard, queries through
 * SMSUtil into the listSMS field, and installs a fresh adapter. The adapter reads listSMS directly
 * rather than keeping its own list, so each search replaces what all its methods see. With no
 * match, the list gets one placeholder row that the item-click handler ignores.
 */
package tms.autosmsfull.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.SMSUtil;

public class SearchSMS extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private EditText txtSearchKey;
	private Button btnSearch;
	private static final long IGNORE_THREAD_ID = 0;
	private static final boolean UN_READ_ONLY = false;
	private ListView lvSearchItem;
	private List<SMSModel> listSMS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the view is only printed. Garbage collection is then
		// requested, and the screen stays as far as it got.
		try{
			setContentView(R.layout.search_list);
	        
			txtSearchKey = (EditText)findViewById(R.id.txtSearchSMS);
			btnSearch = (Button)findViewById(R.id.btnSearchSMS);
			btnSearch.setOnClickListener(this);
			
			lvSearchItem = (ListView)findViewById(R.id.lvSearchSMS);
			lvSearchItem.setOnItemClickListener(this);
			
			this.setTitle(this.getResources().getString(R.string.strSearchHeader));
			
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
	    	// Forces the soft keyboard open so the keyword can be typed at once.
	    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}catch(Exception ex){
			ex.printStackTrace();
			System.gc();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btnSearchSMS:
		{
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the query so it does not cover the results.
			imm.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
			String keyword = txtSearchKey.getText().toString();
			// The field must be set before the adapter is created, because the adapter reads it.
			listSMS = getListSMS(keyword);
			if(listSMS.size() > 0){
				// A new adapter for each search replaces the previous results in the list view.
				ListSearchAdapter adapter = new ListSearchAdapter(this);
				lvSearchItem.setAdapter(adapter);
			}
			else{
				loadMessageBox(getResources().getString(R.string.strResultSearch));
			}
		}
		}
		
	}
	
	// The id is the message's inbox id from getItemId; the no-result row's -1 opens nothing.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(id != -1){
			Intent intent = new Intent(getApplicationContext(), SearchSMSDetail.class);
			intent.putExtra(SMSModel.SMS_MODEL_TAG_ID, id);
			startActivity(intent);
		}
	}
	
	/**
	 * Never returns an empty list. With no matches it holds one placeholder row carrying the
	 * no-result text, id -1 and an empty contact, and a toast says nothing matched.
	 */
	private List<SMSModel> getListSMS(String key){
		List<SMSModel> listSMS = SMSUtil.getListInboxMessagesByKey(getApplicationContext(),IGNORE_THREAD_ID,UN_READ_ONLY,key);
		if(listSMS.size() == 0){
			SMSModel smsObject = new SMSModel(-1,"",getResources().getString(R.string.strNoResult),-1);
			listSMS.add(smsObject);
			loadMessageBox(getResources().getString(R.string.strResultSearch));
		}
		return listSMS;
	}
	
	private void loadMessageBox(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private class ListSearchAdapter extends BaseAdapter{
		LayoutInflater mlayoutInflater;
		
		public ListSearchAdapter(Context context){
			mlayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listSMS.size();
		}

		@Override
		public Object getItem(int position) {
			return listSMS.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are message ids, which onItemClick forwards; the placeholder row yields -1.
			return listSMS.get(position).getMessageID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			
			// Inflates a row only when no recycled view is given, and caches its three labels in a
			// ViewHolder tag so later calls skip the lookups.
			if(convertView == null){
				viewholder = new ViewHolder();
				convertView = mlayoutInflater.inflate(R.layout.search_list_item,null);
				viewholder.txtSearchContent = (TextView) convertView.findViewById(R.id.lblSearchContent);
				viewholder.txtSearchContact = (TextView) convertView.findViewById(R.id.lblSearchFrom);
				viewholder.txtTimeSent = (TextView)convertView.findViewById(R.id.lblSearchSentSMS);
				
				convertView.setTag(viewholder);
			}
			else{
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			SMSModel sms = listSMS.get(position);
			if(sms != null){
				String contact = sms.getContactNumber();
				String timesent = DateUtil.getTimeStampSMS(sms.getTimeReceived());
				viewholder.txtSearchContent.setText(sms.getMessageContent());
				// The placeholder row has an empty contact, so only its content label is set and
				// the sender and time labels are left as they are.
				if(!contact.equalsIgnoreCase("")){
					viewholder.txtSearchContact.setText(getResources().getString(R.string.strFrom) + ":" + getResources().getString(R.string.strFormatLine) + contact);
					viewholder.txtTimeSent.setText(getResources().getString(R.string.strMessageSent) + timesent);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of label references, stored as the row view's tag.
	 */
	private class ViewHolder{
		TextView txtSearchContent;
		TextView txtSearchContact;
		TextView txtTimeSent;
	}
}
