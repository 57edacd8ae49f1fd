/*
 * Backs the screen that edits one SMS forwarding rule: a list of sender numbers, a list of
 * recipient numbers, and a start and end date and time. onCreate binds the widgets, applies the
 * AutoSMS.lang locale, then initialData either loads the stored rule through DBAdapter or fills in
 * defaults running from now to one hour later. The date and time picker callbacks write into the
 * s* and e* fields and redraw the buttons, and contact picker results append numbers to the
 * semicolon-separated text fields. The Done button checks that recipients exist and that no number
 * repeats, then updates when the forward field is non-null or inserts otherwise, and closes the
 * screen on success.
 */
package tms.autosmsfull.forward;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tms.autosmsfull.AutoSMS;
import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.PhoneContactModel;
import tms.autosmsfull.utilities.PhoneContactsUtil;
import tms.autosmsfull.utilities.RequestCodes;

public class ForwardSMS extends Activity implements View.OnClickListener{
	/**
	 * Start (s) and end (e) window parts. Months are kept 1–12 here and shifted to 0-based only
	 * when handed to the pickers or to Date. Hours are 0–23.
	 */
	private int eDay,eMin,eHour,eMonth,eYear,sDay,sMin,sHour,sMonth,sYear;
	private EditText txtForwardNumber;
	private Button btnMoreFrom,btnMoreTo,btnToTime,btnToDate,btnFromDate, btnFromTime,btnContactsFrom,btnContactsTo;
	private EditText editContactsFrom,editContactsTo;
	private TextView btnForwardDone;
	private CheckBox chkForwardSMS;
	private static final int DEFAULT_ID = 0;
	/**
	 * The rule being edited. Null means none was loaded, so Done takes the create path instead of
	 * the update path.
	 */
	private ForwardModel forward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			System.gc();
			setContentView(R.layout.forward_setting);
			System.gc();
			// Must run before initialData, because fillForwardData and initTimerData write into
			// the date and time buttons that this call looks up.
			initWidgets();
			
            chkForwardSMS = (CheckBox)findViewById(R.id.chkForwardSMS);
            txtForwardNumber = (EditText)findViewById(R.id.txtForwardNumber);
            btnForwardDone = (TextView)findViewById(R.id.btnForwardDone);
    		btnForwardDone.setShadowLayer(2, 1, 1, Color.BLACK);
    		btnForwardDone.setOnClickListener(this);

			// Overrides the resource locale so strings, including the title set below, come in the
			// chosen language. updateDateDisplay also reads Locale.getDefault to pick the date
			// format.
			Locale locale = new Locale(AutoSMS.lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	        // Runs after the locale change so the first date display already uses the chosen
	        // language's format.
	        initialData();
	        this.setTitle(this.getResources().getString(R.string.strForwardSMS));
		}catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Default window: start now, end one hour later at the same minute. Example: at 23:40 on 31
	 * December, eHour becomes 24 and wraps to 0, the day is the month's last so eDay becomes 1,
	 * and the month 12 wraps to 1 with eYear plus one. The end is then 00:40 on 1 January.
	 */
	private void initTimerData(){
		int []date= DateUtil.getCurrentDate();
		int []time= DateUtil.getCurrentTime();
		sDay = eDay = date[DateUtil.DAY_INDEX];
		sMonth = eMonth = date[DateUtil.MONTH_INDEX];
		sYear	= eYear = date[DateUtil.YEAR_INDEX];
		sHour = time[DateUtil.HOUR_INDEX];
		eHour = time[DateUtil.HOUR_INDEX]+1;
		if(eHour == 24){
			eHour = 0;
			// The month's last day comes from a fresh Calendar for the current moment, the same
			// moment the date array was read from.
			if(eDay != Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH))
				eDay++;
			else{
				eDay=1;
				if(eMonth != 12)
					eMonth++;
				else{
					eMonth=1;
					eYear++;
				}
			}
		}
		sMin = eMin = time[DateUtil.MIN_INDEX];
		updateDateDisplay();
	}
	private void updateDateDisplay() {
		try{
			// Vietnamese uses dateFormat and every other language uses dateFormatEn. The time
			// format is the same for both.
			if (Locale.getDefault().getLanguage().equals("vi"))
			{
				btnFromDate.setText(DateUtil.dateFormat(sYear,sMonth,sDay));
				btnToDate.setText(DateUtil.dateFormat(eYear,eMonth,eDay));
			}
			else
			{
				btnFromDate.setText(DateUtil.dateFormatEn(sYear,sMonth,sDay));
				btnToDate.setText(DateUtil.dateFormatEn(eYear,eMonth,eDay));
			}
			
			btnFromTime.setText(DateUtil.timeFormat(sHour,sMin));
			btnToTime.setText(DateUtil.timeFormat(eHour,eMin));
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Loads the current rule, puts its number lists into the text fields, and splits its stored
	 * integer dates and times back into the s* and e* fields.
	 */
	private void fillForwardData(int id){
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		forward = dbAdapter.getCurrentForwardSMS();
		dbAdapter.close();
		
		EditText contactsFrom=(EditText)findViewById(R.id.txtForwardFrom);
		contactsFrom.setText(forward.getFromNumbers());
		
		EditText contactsTo=(EditText)findViewById(R.id.txtForwardTo);
		contactsTo.setText(forward.getToNumbers());
		
		int startDate = forward.getStartDate();
		int[] temp = DateUtil.splitDate(startDate);
		sYear = temp[DateUtil.YEAR_INDEX]; sMonth = temp[DateUtil.MONTH_INDEX]; sDay = temp[DateUtil.DAY_INDEX];
		int startTime = forward.getStartTime();
		// The stored time is rendered as text and parsed back, which relies on timeFormat putting
		// the hour before the first colon and the minutes after it.
		String[] times = DateUtil.timeFormat(startTime).split(":");
		sHour = Integer.parseInt(times[0]);
		sMin = Integer.parseInt(times[1]);
		int endDate = forward.getEndDate();
		temp = DateUtil.splitDate(endDate);
		eYear = temp[DateUtil.YEAR_INDEX]; eMonth = temp[DateUtil.MONTH_INDEX]; eDay = temp[DateUtil.DAY_INDEX];
		int endTime = forward.getEndTime();
		times = DateUtil.timeFormat(endTime).split(":");
		eHour = Integer.parseInt(times[0]);
		eMin = Integer.parseInt(times[1]);
		updateDateDisplay();
	}
	
	private void initWidgets(){
		
		btnForwardDone = (TextView)findViewById(R.id.btnForwardDone);
		btnForwardDone.setShadowLayer(2, 1, 1, Color.BLACK);
		btnForwardDone.setOnClickListener(this);
		
		btnContactsFrom = (Button)findViewById(R.id.btnForwardContactFrom);
		btnContactsFrom.setOnClickListener(this);

		btnContactsTo = (Button)findViewById(R.id.btnForwardContactTo);
		btnContactsTo.setOnClickListener(this);
		
		
		btnFromDate= (Button) this.findViewById(R.id.btnForwardStartDate);
		btnFromTime= (Button) this.findViewById(R.id.btnForwardStartTime);
		btnToDate= (Button) this.findViewById(R.id.btnForwardEndDate);
		btnToTime= (Button) this.findViewById(R.id.btnForwardEndTime);
		btnFromDate.setOnClickListener(this);
		btnToDate.setOnClickListener(this);		
		btnFromTime.setOnClickListener(this);
		btnToTime.setOnClickListener(this);	
		editContactsFrom=(EditText)findViewById(R.id.txtForwardFrom);
        editContactsTo=(EditText)findViewById(R.id.txtForwardTo);
		
		btnMoreFrom = (Button)findViewById(R.id.btnMoreForwardFrom);
		btnMoreFrom.setOnClickListener(this);
		
		btnMoreTo = (Button)findViewById(R.id.btnMoreForwardTo);
		btnMoreTo.setOnClickListener(this);
	}
	
	/**
	 * Handles both contact picker requests. A cancelled pick (resultCode not RESULT_OK) changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data);
	      
	      // phone contacts: from
	      if (resultCode == RESULT_OK && requestCode == RequestCodes.CONTACT_PICKER_REQUEST) { 
				PhoneContactModel contact = PhoneContactsUtil.getContactInfo(this, data);
				String phoneNoFrom = (editContactsFrom.getText()).toString();
				// Makes sure the list ends in ";" before appending. Example: "0901" becomes
				// "0901;". For an empty field both lastIndexOf and length-1 are -1, so nothing is
				// added and the result starts with the new number.
				if(phoneNoFrom.lastIndexOf(";") != phoneNoFrom.length()-1)
					phoneNoFrom = phoneNoFrom + ";";
				
				// A contact without a phone shows a message and returns before setText, so the
				// separator added above never reaches the field.
				if(contact.getPhone().length() == 0){
					Toast.makeText(this, getResources().getString(R.string.strNoPhoneNumber), Toast.LENGTH_LONG).show();
					return;
				}
				phoneNoFrom = phoneNoFrom + contact.getPhone() + ";";
				editContactsFrom.setText(phoneNoFrom);
	      } 
	      // phone contacts: to
	      if (resultCode == RESULT_OK && requestCode == RequestCodes.CONTACT_PICKER_REQUEST_TO) { 
				PhoneContactModel contact = PhoneContactsUtil.getContactInfo(this, data);
				String phoneNoTo = (editContactsTo.getText()).toString();
				if(phoneNoTo.lastIndexOf(";") != phoneNoTo.length()-1)
					phoneNoTo = phoneNoTo + ";";
				
				// Same rule as the sender branch, with an else in place of the early return.
				if(contact.getPhone().length() == 0){
					Toast.makeText(this, getResources().getString(R.string.strNoPhoneNumber), Toast.LENGTH_LONG).show();
				}else{
					phoneNoTo = phoneNoTo + contact.getPhone() + ";";
					editContactsTo.setText(phoneNoTo);
				}
	      }
	}
	
	
	/**
	 * Checks that the window is in order, then copies the fields and both trimmed number lists
	 * into the loaded model and writes it. A -1 from updateForwardSMS keeps the screen open with
	 * the "value exists" message.
	 */
	private boolean updateForwardEntry(){
		int from_date = DateUtil.dateFormatDB(sYear,sMonth,sDay);
		int from_time = DateUtil.timeFormatDB(sHour,sMin);
		int to_date = DateUtil.dateFormatDB(eYear,eMonth,eDay);
		int to_time = DateUtil.timeFormatDB(eHour,eMin);
		if(!isValidTime()){
			MessageBox(getString(R.string.strTimeInvalid));
			return false;
		}else{
			// These look up the same views held in editContactsFrom and editContactsTo.
			String phonesNoFrom = ((EditText)findViewById(R.id.txtForwardFrom)).getText().toString().trim();
			String phonesNoTo = ((EditText)findViewById(R.id.txtForwardTo)).getText().toString().trim();
			forward.setStartTime(from_time);
			forward.setStartDate(from_date);
			forward.setEndTime(to_time);
			forward.setEndDate(to_date);
			forward.setFromNumbers(phonesNoFrom);
			forward.setToNumbers(phonesNoTo);
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			int updated = dbAdapter.updateForwardSMS(forward);
			dbAdapter.close();
			if (updated == -1){
				MessageBox(getString(R.string.strScheduleValueExist));
				
				return false;
			}
			else 
				return true;
		}
	}

	private void MessageBox(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds a new model with id -1 and inserts it. A -1 from addNewForwardSMS is treated as a
	 * rejected value. The adapter is closed on both paths.
	 */
	private boolean createForwardEntry( ){
		int id=-1;
		int from_date = DateUtil.dateFormatDB(sYear,sMonth,sDay);
		int from_time = DateUtil.timeFormatDB(sHour,sMin);
		int to_date = DateUtil.dateFormatDB(eYear,eMonth,eDay);
		int to_time = DateUtil.timeFormatDB(eHour,eMin);
		if(!isValidTime()){
			MessageBox(getString(R.string.strTimeInvalid));
			return false;
		}else{
			String phonesNoFrom = editContactsFrom.getText().toString().trim();
			String phonesNoTo = editContactsTo.getText().toString().trim();
			// The forward field is assigned before the insert, so after a rejected insert the next
			// Done press goes through updateForwardEntry.
			forward = new ForwardModel(id,from_date,from_time,to_date,to_time,phonesNoFrom,phonesNoTo); 
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			if (dbAdapter.addNewForwardSMS(forward) == -1){
				dbAdapter.close();
				MessageBox(getString(R.string.strScheduleValueExist));
				return false;
			}else
				dbAdapter.close();
				return true;
		}
	}
	
	/**
	 * Strict order: the start must come before the end, so equal instants fail. Both dates use the
	 * same deprecated constructor, so any year offset it applies shifts both alike and the
	 * comparison still orders them.
	 */
	private boolean isValidTime(){
		Date date1 = new Date(sYear,sMonth-1,sDay,sHour,sMin);
		Date date2 = new Date(eYear,eMonth-1,eDay,eHour,eMin);
		if(date1.compareTo(date2) < 0)
			return true;
		return false;
	}
	// the call back received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // DatePicker months are 0-based, so one is added to keep the 1–12 form used
                // elsewhere.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    sYear = year;
                    sMonth = monthOfYear + 1;
                    sDay = dayOfMonth;
                    updateDateDisplay();
                }
            };
    // the call back received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    eYear = year;
                    eMonth = monthOfYear + 1;
                    eDay = dayOfMonth;
                    updateDateDisplay();
                }
            };
    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener startTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                // The dialogs are built in 24-hour mode, so the hour is already 0–23.
                public void onTimeSet(TimePicker view, int hour, int min) {
                    sHour = hour;
                    sMin = min;
                    updateDateDisplay();
                }
            };
    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener endTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hour, int min) {
                    eHour = hour;
                    eMin = min;
                    updateDateDisplay();
                }
            };
    /**
     * Ids for the managed dialogs in onCreateDialog. onClick builds and shows its dialogs directly
     * instead of going through these ids.
     */
    static final int START_DATE_DIALOG_ID = 0;
    static final int END_DATE_DIALOG_ID = 1;
    static final int START_TIME_DIALOG_ID = 2;
    static final int END_TIME_DIALOG_ID = 3;
    
    /**
     * Returns a picker seeded with the current field values for a known id, and null for any other
     * id.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case START_DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        startDateSetListener,
                        sYear, sMonth-1, sDay);
        case END_DATE_DIALOG_ID:
            return new DatePickerDialog(this,
		                endDateSetListener,
		                eYear, eMonth-1, eDay);
        case START_TIME_DIALOG_ID:
            return new TimePickerDialog(this,
	                startTimeSetListener,
	                sHour, sMin,true);
        case END_TIME_DIALOG_ID:
            return new TimePickerDialog(this,
	                endTimeSetListener,
	                sHour, sMin,true);
        }
        return null;
    }

	/**
	 * One handler serves every button. The pick intent is built up front but is only used by the
	 * two contact buttons.
	 */
	public void onClick(View v) {
		Intent contactPickerIntent;
		contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); 
		
		switch (v.getId()) {
		case R.id.btnForwardStartDate:
			new DatePickerDialog(this,
                    startDateSetListener,
                    sYear, sMonth-1, sDay).show();
			break;
			
		case R.id.btnForwardStartTime:
            (new TimePickerDialog(this,
	                startTimeSetListener,
	                sHour, sMin,true)).show();
			break;
			
		case R.id.btnForwardEndDate:
			new DatePickerDialog(this,
                    endDateSetListener,
                    eYear, eMonth-1, eDay).show();
			break;
			
		case R.id.btnForwardEndTime:
				(new TimePickerDialog(this,
 		                endTimeSetListener,
                        eHour, eMin,true)).show();
			break;
			
		// From
		case R.id.btnForwardContactFrom:
			
			// Hides the soft keyboard if either number field has focus before the contact picker
			// opens.
			InputMethodManager inputManager = (InputMethodManager)
		            getSystemService(Context.INPUT_METHOD_SERVICE); 

			if(editContactsFrom.isFocused()){
				inputManager.hideSoftInputFromWindow(
		            editContactsFrom.getWindowToken(), 
		            InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			if(editContactsTo.isFocused()){
				inputManager.hideSoftInputFromWindow(
						editContactsTo.getWindowToken(), 
			            InputMethodManager.HIDE_IMPLICIT_ONLY);
				
			}
			startActivityForResult(contactPickerIntent, RequestCodes.CONTACT_PICKER_REQUEST);	
			break;
			
		// Appends a separator and moves the cursor past it. Example: "0901" becomes "0901;" with
		// the cursor at 5.
		case R.id.btnMoreForwardFrom: 	
			String contentFrom =  editContactsFrom.getText().toString();
			editContactsFrom.setText(contentFrom + ";");
			editContactsFrom.setSelection(contentFrom.length()+1);
			break;
		// To
		case R.id.btnForwardContactTo:
			InputMethodManager inputManager1 = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE); 
			
			if(editContactsFrom.isFocused()){
				inputManager1.hideSoftInputFromWindow(
		            editContactsFrom.getWindowToken(), 
		            InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			if(editContactsTo.isFocused()){
				inputManager1.hideSoftInputFromWindow(
						editContactsTo.getWindowToken(), 
			            InputMethodManager.HIDE_IMPLICIT_ONLY);
				
			}
			startActivityForResult(contactPickerIntent, RequestCodes.CONTACT_PICKER_REQUEST_TO);	 
			break;
		// Same as the sender "more" button, applied to the recipient field.
		case R.id.btnMoreForwardTo:
			String contentTo =  editContactsTo.getText().toString();
			editContactsTo.setText(contentTo + ";");
			editContactsTo.setSelection(contentTo.length()+1);
			break;
		case R.id.btnForwardDone:
			String phone = ((EditText) findViewById(R.id.txtForwardTo))
					.getText().toString().trim();
			
			boolean check = false;
			
			// An empty recipient list blocks saving, with no database access.
			if (phone.equals("")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.strForwardError),
						Toast.LENGTH_SHORT).show();
			} else {
				// look for duplicate numbers, treating "+84" and "0" prefixes alike
				String[] s = phone.split(";");
				// Compares every pair of recipient entries after replacing "+84" with "0", so
				// "+84901;0901" counts as a duplicate. Entries that are blank after trimming never
				// match. The break leaves only the inner loop, but check stays true.
				for (int i = 0; i < s.length - 1; i++) {
					String p1 = s[i];
					if (p1.contains("+84"))
						p1 = p1.replace("+84", "0");
					for (int j = i + 1; j < s.length; j++) {
						String p2 = s[j];
						if (p2.contains("+84"))
							p2 = p2.replace("+84", "0");
						if (p1.trim().length() > 0 && p1.trim().equalsIgnoreCase(p2.trim())) {
							check = true;
							break;
						}
					}
				}
				// Same pairwise check on the sender list. An empty sender field splits to one
				// entry, so the loop body never runs.
				String[] s1 = ((EditText) findViewById(R.id.txtForwardFrom))
						.getText().toString().trim().split(";");
				int length = s1.length;
				for (int i = 0; i < length - 1; i++) {
					String p1 = s1[i];
					if (p1.contains("+84"))
						p1 = p1.replace("+84", "0");
					for (int j = i + 1; j < length; j++) {
						String p2 = s1[j];
						if (p2.contains("+84"))
							p2 = p2.replace("+84", "0");
						if (p1.trim().length() > 0 && p1.trim().equalsIgnoreCase(p2.trim())) {
							check = true;
							break;
						}
					}
				}
				// A duplicate in either list stops the save before any database write.
				if (check) {
					Toast.makeText(this, this.getString(R.string.strDuplicateNumber),
							Toast.LENGTH_SHORT).show();
					return;
				}
				boolean bResult;
				// A non-null forward means a row was loaded or created earlier on this screen, so
				// it is updated rather than inserted again.
				if(forward!=null){
					bResult = updateForwardEntry();
				}else
					bResult = createForwardEntry();
				// On failure the screen stays open so the user can correct the values shown in the
				// message.
				if(bResult)
					finish();
			}		
			break;
		}	
	}
	
	/**
	 * Counts the stored current rules. Any count above zero loads the stored one, otherwise
	 * defaults from the current time are used.
	 */
	private void initialData(){
		DBAdapter dbadapter = new DBAdapter(this);
        dbadapter.open();
        int forwardCount = dbadapter.countCurrentForwardSMS();
        dbadapter.close();
        
        if(forwardCount > 0) // Lay trong CSDL voi Schedule Id = 1
			fillForwardData(DEFAULT_ID + 1);
        else 
        	initTimerData(); //Gan gia tri = thoi gian hien tai
	}
}
