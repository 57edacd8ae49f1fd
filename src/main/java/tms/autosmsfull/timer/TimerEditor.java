/*
 * Lets the user create or edit a scheduled SMS timer made of message text, a ';'-separated list of
 * recipient numbers, and a send date and time. onCreate wires up the views, then either loads a
 * stored timer when the launching intent carries extras or starts from the current date and time.
 * The fields _year, _month, _day, _hour and _min are the shared state: the pickers write them,
 * updateDateDisplay shows them, and the Done button converts them to database integers. Done
 * checks that both text fields are filled, rejects past moments and repeated numbers, then updates
 * the loaded timer or inserts a new one and finishes with RESULT_OK.
 */
package tms.autosmsfull.timer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Locale;

import tms.autosmsfull.R;
import tms.autosmsfull.template.TemplateSelector;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.PhoneContactModel;
import tms.autosmsfull.utilities.PhoneContactsUtil;
import tms.autosmsfull.utilities.RequestCodes;

public class TimerEditor extends Activity implements View.OnClickListener,TextView.OnEditorActionListener, View.OnKeyListener{

	/**
	 * IDs that onCreateDialog maps to the date picker and the time picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	private Button btnContacts, btnTemplates;
	private TextView btnDone, tvWords;

	private Button btnDate, btnTime,btnMore;

	private EditText editContact, editContent;
		

	/**
	 * Null until a stored timer is loaded or a new one is saved; Done takes the update path
	 * whenever it is non-null.
	 */
	private TimerModel timer;

	private int _year;
	/**
	 * Holds months 1 to 12, unlike DatePicker's 0-based months, so the value is converted when the
	 * picker reports and when a picker is opened.
	 */
	private int _month;
	private int _day;
	
	private int _hour;
	private int _min;
	
	/**
	 * Message length last written by the key and editor-action listeners.
	 */
	int count=0;


	/**
	 * DatePicker reports months from 0, so choosing March arrives as 2 and is stored as 3.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			_year = year;
			_month = month + 1;
			_day = day;	
			
			updateDateDisplay();
		}
	};
 

	/**
	 * Hour arrives in 24-hour form and is stored as is.
	 */
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int min) {
			_hour = hour;
			_min = min;   
			updateDateDisplay();
		}
	};
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		initTimerButtons();
		Bundle b = this.getIntent().getExtras();
		// Any extras bundle takes the edit path; the list sends the id as a long, which is
		// narrowed to int here, and a missing key reads as 0.
		if (b != null) { 
			int timerID = (int) b.getLong("timer_id");
			fillTimerData(timerID);			
		} else {
			initTimerData();
		} 
		setTitle(getResources().getString(R.string.strTimerEditorTitle));
	}
	
	private void fillTimerData(int timerID) {
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// The connection is opened only for this read; the loaded timer stays in the field so a
		// later Done updates it rather than inserting a copy.
		timer = dbAdapter.getTimerByID(timerID);
		dbAdapter.close();	
		
		EditText contents=(EditText) findViewById(R.id.txtTimerMsgContent);  
        contents.setText(timer.getContent());
        
        EditText contacts=(EditText) findViewById(R.id.txtTimerContacts);
        contacts.setText(timer.getContact());
		
		int date = timer.getDate();
		// splitDate and splitTime break the stored integers into parts read through the DateUtil
		// index constants.
		int[] temp = DateUtil.splitDate(date);
		_year = temp[DateUtil.YEAR_INDEX];
		_month = temp[DateUtil.MONTH_INDEX];
		_day = temp[DateUtil.DAY_INDEX]; 
		
		int time = timer.getTime();
		temp = DateUtil.splitTime(time);	 
		_hour = temp[DateUtil.HOUR_INDEX]; 
		_min = temp[DateUtil.MIN_INDEX];
		
		updateDateDisplay();
	}
	
	/**
	 * Sets the date and time fields to the current moment. Used when creating a new timer.
	 */
	private void initTimerData() { 
		int[] date = DateUtil.getCurrentDate();		
		int[] time = DateUtil.getCurrentTime();
		
		_day = date[DateUtil.DAY_INDEX];
		_month = date[DateUtil.MONTH_INDEX];
		_year = date[DateUtil.YEAR_INDEX];
		_hour = time[DateUtil.HOUR_INDEX];
		_min = time[DateUtil.MIN_INDEX];
		updateDateDisplay();
	}	
	/**
	 * Every button reports to this activity's onClick, and the message box gets three listeners
	 * that all refresh the length counter.
	 */
	private void initTimerButtons() {
		btnDate = (Button) findViewById(R.id.btnTimerDate);		
		btnTime = (Button) findViewById(R.id.btnTimerTime);		
		
		btnTemplates = (Button) findViewById(R.id.btnTimerTemplate);		
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);	
		btnTemplates.setOnClickListener(this);
		
		 editContent = (EditText) findViewById(R.id.txtTimerMsgContent);
		 editContact = (EditText) findViewById(R.id.txtTimerContacts);
		 editContent.setOnEditorActionListener(this);
		 editContent.setOnKeyListener(this);
		 editContent.addTextChangedListener(mTextEditorWatcher);
		 tvWords=(TextView) findViewById(R.id.tvTimerCountWord);
		
		btnContacts = (Button) findViewById(R.id.btnTimerContact);		
		btnContacts.setOnClickListener(this);	
		
		// Done is a TextView given a text shadow, yet it is handled by the same onClick as the
		// buttons.
		btnDone= (TextView) findViewById(R.id.btnTimerDone);
		btnDone.setShadowLayer(2, 1, 1, Color.BLACK);
		btnDone.setOnClickListener(this);
		
		btnMore= (Button) findViewById(R.id.btnMoreTimer);
		btnMore.setOnClickListener(this);	
	}


	private void updateDateDisplay() {
		try {	
			// A Vietnamese default locale gets dateFormat and any other language gets
			// dateFormatEn; the time uses one format for all.
			if(Locale.getDefault().getLanguage().equals("vi")){
			btnDate.setText(DateUtil.dateFormat(_year, _month, _day));
			}
			else btnDate.setText(DateUtil.dateFormatEn(_year, _month, _day));
			btnTime.setText(DateUtil.timeFormat(_hour, _min));
			
		} catch (Exception e) {
			// If formatting throws, the buttons keep their previous text.
			e.printStackTrace();
		} 
	} 

	public void onClick(View v) {
		Intent newIntent;
		String phoneNo = "";
		switch (v.getId()) {
		case R.id.btnTimerTemplate:
			newIntent = new Intent(this, TemplateSelector.class);
			startActivityForResult(newIntent, RequestCodes.REQUEST_TEMPLATE);
			break;	
		case R.id.btnTimerDate:
			// The stored month is turned back into the picker's 0-based month.
			new DatePickerDialog(this, startDateSetListener, _year, _month - 1, _day).show();
			break;		
		case R.id.btnTimerTime:
			// The last argument asks for a 24-hour picker.
			new TimePickerDialog(this, startTimeSetListener, _hour, _min,true).show();
			break;		
		case R.id.btnTimerContact: 
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, RequestCodes.CONTACT_PICKER_REQUEST);
			break;
		case R.id.btnMoreTimer:
			// Appends a separator and puts the cursor after it, so "0911" becomes "0911;" with the
			// cursor at position 5.
			String contact=editContact.getText().toString();
			editContact.setText(contact+";");
			editContact.setSelection(contact.length()+1);
			break;
		case R.id.btnTimerDone:
			// Both fields must be non-empty before the date and duplicate checks run.
			if(editContent.length()>0 &&editContact.length()>0)
			{
			int curDate=DateUtil.getCurrentDBDate();
			int curTime=DateUtil.getCurrentDBTime();
			// The picked moment and now are compared as integers: an earlier date is refused, and
			// so is the same date with an earlier time.
			int inputDate=DateUtil.dateFormatDB(_year, _month, _day);
			int inputTime=DateUtil.timeFormatDB(_hour, _min);
			if(inputDate< curDate){
				Toast.makeText(this, getString(R.string.strSoonerThanToday), Toast.LENGTH_SHORT).show();
				break;
			}
			// An equal time passes, so the current minute is accepted.
			if(inputTime< curTime&& inputDate== curDate){
				Toast.makeText(this, getString(R.string.strSoonerThanToday), Toast.LENGTH_SHORT).show();
				break;
			}
			
			phoneNo = editContact.getText().toString().trim();
			// String.split drops trailing empty strings, so "0911;0922;" yields two entries.
			String[] toNumber = phoneNo.split(";");
			boolean checkDuplicate = false;
			// Each entry is compared with every later one after "+84" is replaced by "0" in both
			// and spaces are trimmed; "0911;+84911" gives "0911" twice and is flagged, while empty
			// entries such as those from ";;" are skipped.
			for(int i = 0,len = toNumber.length;i<len-1;i++){
				String num1 =toNumber[i];
				if(toNumber[i].contains("+84"))
				{
					num1=toNumber[i].replace("+84","0");
				}
				for(int j=i+1;j<len;j++){
					String num2 =toNumber[j];
					if(toNumber[j].contains("+84"))
					{
						num2=toNumber[j].replace("+84","0");
					}
					if (num1.trim().length() > 0 && num1.trim().equalsIgnoreCase(num2.trim())){
						checkDuplicate = true;
						// This leaves only the inner loop; the outer loop keeps running, but the
						// flag stays true.
						break;
					}						
				}
			}			
			if (checkDuplicate) {
				Toast.makeText(this, getString(R.string.strDuplicateNumber), Toast.LENGTH_SHORT).show();
				break;	
			}	
			else{
			boolean validEntry = false;
			if (timer != null) {						
				validEntry = updateTimerEntry(); 
			} else {
				validEntry = createTimerEntry();
			}
			// Only a successful save returns RESULT_OK and closes the editor; the list reloads on
			// its return.
			if (validEntry) {
				Intent intent = getIntent();							
				setResult(RESULT_OK, intent);				
				finish();
			}
			break;
			}
			}
			else
			{Toast.makeText(this, getString(R.string.strContentPhoneEmpty), Toast.LENGTH_SHORT).show();

			}
			
			
		default:
			break;
		}
		// After any button, the date and time buttons are redrawn from the fields.
		updateDateDisplay();
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the current field text before a result is applied, so picked numbers are added to
		// what is already typed.
		EditText editContent = (EditText) findViewById(R.id.txtTimerMsgContent);
		String strContent = editContent.getText().toString();
		EditText editPhoneNo = (EditText) findViewById(R.id.txtTimerContacts);
		String phoneNo = editPhoneNo.getText().toString();
		
		// from SMS Template Activity
		if ((resultCode == RESULT_OK) && (requestCode == RequestCodes.REQUEST_TEMPLATE)) {				
			String content = data.getStringExtra("template_content");
			editContent.setText( content);
		}
		// from contact selection activity										
		else if ((resultCode == RESULT_OK) && (requestCode == RequestCodes.CONTACT_PICKER_REQUEST)) {
			// A separator is added only when the text does not already end with one; for empty
			// text lastIndexOf gives -1, which equals length-1, so no leading ';' appears, and
			// "0911" plus a picked "0922" becomes "0911;0922;".
			if (phoneNo.lastIndexOf(";")!=phoneNo.length()-1){
				phoneNo = phoneNo + ";";
			}
			PhoneContactModel contact = PhoneContactsUtil.getContactInfo(this, data);
			// A contact with no phone number leaves the field unchanged and shows a warning.
			if (contact.getPhone().length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.strNoPhoneNumber), Toast.LENGTH_LONG).show();
			} else {
				phoneNo = phoneNo + contact.getPhone() + ";";								
				editPhoneNo.setText(phoneNo);	 
			}
		}						
	} 

	/**
	 * Builds a new TimerModel with id -1, template id -1 and is_sent 0 from the current fields,
	 * stores it in the timer field and inserts it.
	 */
	public boolean createTimerEntry() {
		EditText editContentTxt = (EditText) findViewById(R.id.txtTimerMsgContent);
		String content = editContentTxt.getText().toString();
		if (content == "") {
			MessageBox(getString(R.string.strContentEmpty));
			return false;
		}
		int date = DateUtil.dateFormatDB(_year, _month, _day);
		int time = DateUtil.timeFormatDB(_hour, _min);
		
		EditText editContactTxt = (EditText) findViewById(R.id.txtTimerContacts);
		String contact = editContactTxt.getText().toString().trim();
		
		int template_id = -1;
		int is_sent = 0;
		int id = -1;
		timer = new TimerModel(id, content, date, time, contact, template_id, is_sent);
		
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		dbAdapter.addNewTimer(timer);
		dbAdapter.close();			
	
		return true;
	}

	/**
	 * Overwrites the loaded timer's text, recipients, date and time, sets its template id to -1
	 * and is_sent back to 0, then writes it back by the same timer object.
	 */
	public boolean updateTimerEntry() {		 
		EditText txtContent = (EditText) findViewById(R.id.txtTimerMsgContent);
		String content = txtContent.getText().toString();
		
		if (content == "") {
			MessageBox(getString(R.string.strContentEmpty));
			return false;
		}
		int date = DateUtil.dateFormatDB(_year, _month, _day);
		int time = DateUtil.timeFormatDB(_hour, _min);
		
		EditText editContactTxt = (EditText) findViewById(R.id.txtTimerContacts);
		String contact = editContactTxt.getText().toString().trim();
		
		int templateID = -1;
		
		timer.setContent(content);		
		timer.setContact(contact);
		timer.setDate(date);			
		timer.setTime(time);
		timer.setTemplateID(templateID);
		timer.is_sent = 0;
		 
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		dbAdapter.updateTimer(timer);
		dbAdapter.close();	
		return true;
	}

	/**
	 * Builds the same pickers that onClick builds, with the month shifted to 0-based; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, startDateSetListener, _year, _month - 1, _day);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, startTimeSetListener, _hour, _min, true);
			break;
		}
		return dialog;
	}
 
	private void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returning false leaves the editor action to its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
		try {  
			count=editContent.length();
			tvWords.setText(String.valueOf(count)+"/160");
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		try {
		    count=editContent.length();
			tvWords.setText(String.valueOf(count)+"/160");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
  
	
	/**
	 * Runs on every text change, including text set by a template or by loading a timer, and shows
	 * the character count out of 160.
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing 
		} 

		public void onTextChanged(CharSequence s, int start, int before,
				int count) { 
			try {    
				int length=editContent.length();
				tvWords.setText(length+"/160");
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		}

		public void afterTextChanged(Editable s) {
		}
	};
}
