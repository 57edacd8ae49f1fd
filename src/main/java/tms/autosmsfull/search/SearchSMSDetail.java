/*
 * Shows one inbox message's body and sender, found by the id passed in the intent.
 */
package tms.autosmsfull.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.SMSUtil;

public class SearchSMSDetail extends Activity{
	
	private TextView lblSearchContent;
	private TextView lblSearchFrom;
	private static final long IGNORE_THREAD_ID = 0;
	private static final boolean UN_READ_ONLY = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_detail);
		
		lblSearchContent = (TextView)findViewById(R.id.lblSearchDetailContent);
		lblSearchFrom = (TextView)findViewById(R.id.lblSearchContactNumber);
		
		Bundle noteBundle = getIntent().getExtras();
		if(noteBundle != null)
		{
			// getLong gives 0 when the key is missing, and a null lookup result leaves the labels
			// with their layout text.
			long id = noteBundle.getLong(SMSModel.SMS_MODEL_TAG_ID);
			SMSModel smsmodel = getSMSModelByID(id);
			if (smsmodel != null)
				bindData(smsmodel);
		}
	}
	
	public void bindData(SMSModel smsmodel){
		lblSearchContent.setText(smsmodel.getMessageContent());
		lblSearchFrom.setText(getResources().getString(R.string.strFrom) + getResources().getString(R.string.strFormatLine) + smsmodel.getContactNumber());
	}
	
	/**
	 * Loads all inbox messages through SMSUtil and scans them in order for the first whose id
	 * matches. Returns null when none matches or the inbox is empty.
	 */
	public SMSModel getSMSModelByID(long id){
		SMSModel smsResult = null;
		List<SMSModel> listSMS = SMSUtil.getSMSObjectsFromInbox(getApplicationContext(),IGNORE_THREAD_ID, UN_READ_ONLY);
		if(listSMS.size() > 0){
			for(SMSModel smsModel : listSMS){
				if(smsModel.getMessageID() == id){
					smsResult = smsModel;
					break;
				}
			}
		}
		return smsResult;
	}
}
