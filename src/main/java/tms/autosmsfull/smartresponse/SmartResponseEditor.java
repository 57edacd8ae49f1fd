package tms.autosmsfull.smartresponse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

/**
 * Screen for creating or editing one smart response rule: a keyword list, a reply, and a start/end
 * date-time window. Months are kept 1-based here, while pickers and calendars use 0-based months,
 * so every hand-off adds or subtracts 1.
 */
public class SmartResponseEditor extends Activity implements View.OnClickListener{
    private TextView btnDone;
    private Button btnFromDate;
    private Button btnToDate;
    private Button btnFromTime;
    private Button btnToTime;
    
    private EditText contains;
    private EditText contents;
    
    private int sYear;
    private int sMonth;
    private int sDay;
    private int sHour;
    private int sMin;
    
    private int eYear;
    private int eMonth;
    private int eDay;
    private int eHour;
    private int eMin;
    
    private static final String KEY_NOT_EXISTED = "";
    
    private SmartResponseModel model;//the model data object to save into database
    
    /**
     * Display date picker dialog for From date button
     */
    static final int START_DATE_DIALOG_ID = 0;
    /**
     * Display date picker dialog for To date button
     */
    static final int END_DATE_DIALOG_ID = 1;
    /**
     * Display time picker dialog for Start time button
     */
    static final int START_TIME_DIALOG_ID = 2;
    /**
     * Display time picker dialog for End time button
     */
    static final int END_TIME_DIALOG_ID = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responses);
		
        btnDone = (TextView) findViewById(R.id.btnResponseDone);
        btnDone.setShadowLayer(2, 1, 1, Color.BLACK);
        btnDone.setOnClickListener(this);
		
		// The buttons must be bound before any data is loaded, because initTimerData and
		// fillModelData both end in updateDateDisplay, which writes to them. initTimerButtons
		// already fills in default times, so for an existing item fillModelData then overwrites
		// them.
		initTimerButtons();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){//case of getting a existed item
			// The id arrives as a long extra under RESPONSE_ID_TAG and is narrowed to int.
			int id = (int) bundle.getLong(SmartResponseModel.RESPONSE_ID_TAG);
			fillModelData(id);
		}else{//case of create a new item
			initTimerData();
		}
		
        /* show the smart response title on the action bar */
        setTitle(getResources().getString(R.string.strKeywordEditorTitle));
        
		showNotifiaction();
	}
	
	/**
	 * Loads the stored rule and copies it into the text fields and the start/end fields. Setting
	 * model here is what later makes Done update this row instead of inserting a new one.
	 */
	private void fillModelData(int id){
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		model = dbAdapter.getResponseByID(id);
		dbAdapter.close();
		
        contains = (EditText) findViewById(R.id.txtResponseContains);
        contains.setText(model.getContainedString());
        contents = (EditText) findViewById(R.id.txtResponseReply);
        contents.setText(model.getReplyMessage());
        
        int startDate = model.getStartDate();
        int[] temp = DateUtil.splitDate(startDate);
        sYear = temp[DateUtil.YEAR_INDEX];
        sMonth = temp[DateUtil.MONTH_INDEX];
        sDay = temp[DateUtil.DAY_INDEX];
        
        int startTime = model.getStartTime();
        // timeFormat gives "hour:minute" text, which is split and parsed back into the two
        // numbers.
        String[] times = DateUtil.timeFormat(startTime).split(":");
        sHour = Integer.parseInt(times[0]);
        sMin = Integer.parseInt(times[1]);
        
        int endDate = model.getEndDate();
        temp = DateUtil.splitDate(endDate);
        eYear = temp[DateUtil.YEAR_INDEX];
        eMonth = temp[DateUtil.MONTH_INDEX];
        eDay = temp[DateUtil.DAY_INDEX];
        
        int endTime = model.getEndTime();
        times = DateUtil.timeFormat(endTime).split(":");
        eHour = Integer.parseInt(times[0]);
        eMin = Integer.parseInt(times[1]);
        
        updateDateDisplay();
	}
	
	private void initTimerButtons() {
        btnFromDate = (Button) findViewById(R.id.btnResponseStartDate);
        btnFromTime = (Button) findViewById(R.id.btnResponseStartTime);
        btnToDate = (Button) findViewById(R.id.btnResponseEndDate);
        btnToTime = (Button) findViewById(R.id.btnResponseEndTime);
        
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnFromTime.setOnClickListener(this);
        btnToTime.setOnClickListener(this);
        
        initTimerData();
	}
	
	/**
	 * Defaults: start is now and end is one hour later. Only the hour rolls over; the minutes are
	 * copied unchanged.
	 */
	private void initTimerData(){
        /* use the current date and time as default, the end time one hour later */
        int[] date = DateUtil.getCurrentDate();
        
        int[] time = DateUtil.getCurrentTime();
        
        sDay = eDay = date[DateUtil.DAY_INDEX];
        sMonth = eMonth = date[DateUtil.MONTH_INDEX];
        sYear = eYear = date[DateUtil.YEAR_INDEX];
        sHour = eHour = time[DateUtil.HOUR_INDEX];
        eHour = sHour + 1;
        // Example: 23:40 on 31 December gives an end of 00:40 on 1 January of the next year. The
        // day limit is the current month's length, which fits because the end date starts as
        // today.
        if (eHour == 24){
        	eHour = 0;
        	if (eDay != Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) eDay++;
        	else{
        		eDay = 1;
        		if (eMonth != 12) eMonth++;
        		else{
        			eMonth = 1;
        			eYear++;
        		}
        	}
        }
        sMin = eMin = time[DateUtil.MIN_INDEX];
        
        updateDateDisplay();
	}
    /**
     * Updates the date and time shown on the buttons
     */
	private void updateDateDisplay() {
		// Any formatting failure is only logged, and the button texts stay as they were.
		try{
	    	String lang = Locale.getDefault().getLanguage();
			// A Vietnamese locale uses dateFormat; every other language uses dateFormatEn.
			if (lang.equals("vi")){
		        btnFromDate.setText(DateUtil.dateFormat(sYear, sMonth, sDay));
		        btnToDate.setText(DateUtil.dateFormat(eYear, eMonth, eDay));
			}
			else{
		        btnFromDate.setText(DateUtil.dateFormatEn(sYear, sMonth, sDay));
		        btnToDate.setText(DateUtil.dateFormatEn(eYear, eMonth, eDay));
			}
	        btnFromTime.setText(DateUtil.timeFormat(sHour, sMin));
	        btnToTime.setText(DateUtil.timeFormat(eHour, eMin));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
	
    /**
     * Listener for the date picker dialog use for the From date
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            sYear = year;
            // DatePicker months are 0-based; the stored months are 1-based.
            sMonth = monthOfYear + 1;
            sDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    
    /**
     * Listener for the date picker dialog use for the To date
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            eYear = year;
            eMonth = monthOfYear + 1;
            eDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    
    /**
     * Listener for the time picker dialog use for the From time
     */
    private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int min) {
            sHour = hour;
            sMin = min;
            updateDateDisplay();
        }
    };
    
    /**
     * Listener for the time picker dialog use for the To time
     */
    private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int min) {
            eHour = hour;
            eMin = min;
            updateDateDisplay();
        }
    };
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnResponseStartDate:
	        // Subtract 1 to give the picker its 0-based month.
	        new DatePickerDialog(this, startDateSetListener, sYear, sMonth - 1, sDay).show();
			break;
		case R.id.btnResponseStartTime:
	        // true selects a 24-hour picker, matching the 0 to 23 hour fields.
	        new TimePickerDialog(this,startTimeSetListener,sHour,sMin,true).show();
			break;
		case R.id.btnResponseEndDate:
	        new DatePickerDialog(this, endDateSetListener, eYear, eMonth - 1, eDay).show();
			break;
		case R.id.btnResponseEndTime:
	        new TimePickerDialog(this,endTimeSetListener,eHour,eMin,true).show();
			break;
			
		case R.id.btnResponseDone:
			EditText txtResponseContain = (EditText)findViewById(R.id.txtResponseContains);
			String keyContain = txtResponseContain.getText().toString();
			
			// An empty result means no repeat inside the typed keys and no clash with saved rules;
			// otherwise it holds the clashing key.
			String keyItem = isExistedKeyContain(keyContain);
			
			boolean isValid = false;
			/* check date and time is sooner than today */
			int start_date = DateUtil.dateFormatDB(sYear, sMonth, sDay);
	        int start_time = DateUtil.timeFormatDB(sHour, sMin);
	        
	        int end_date = DateUtil.dateFormatDB(eYear, eMonth, eDay);
	        int end_time = DateUtil.timeFormatDB(eHour, eMin);
	        // The window check runs before both update and create, so a rejected window never
	        // reaches the database.
	        if(!checkDateTime()){
	        	Toast.makeText(SmartResponseEditor.this, getString(R.string.strSoonerThanToday), Toast.LENGTH_SHORT).show();
	        	break;
	        }
	        /* end of checking date and time */

	        if(model != null){//case of update old item
	        	isValid = updateModelEntry();
	        }
			else if(keyItem == KEY_NOT_EXISTED){// checking keyword, if not found any new add, else show notification
				isValid = createResponseEntry();
			}else{
				String textMessage = getString(R.string.strTextContent) + 
						" \"" + keyItem.toLowerCase().trim() + "\" " + getString(R.string.strTextContent2);
				Toast.makeText(getApplicationContext(), textMessage, Toast.LENGTH_LONG).show();
			}
			
			// The screen closes only after a successful save; after any validation message it
			// stays open for correction.
			if(isValid) finish();
			break;
		}
	}
	/**
	 * Check if From date & time is sooner than Today
	 * @return true if it is NOT sooner than today else false
	 */
	private boolean checkDateTime(){
		// GregorianCalendar months are 0-based, hence the minus 1.
		Date sDate = (new GregorianCalendar(sYear, sMonth-1, sDay, sHour, sMin)).getTime();
		Date eDate = (new GregorianCalendar(eYear, eMonth-1, eDay, eHour, eMin)).getTime();
		Date curDate = new Date();
		if(sDate.compareTo(eDate) > 0) //start date is later than end --> not correct
			return false;
		if (curDate.compareTo(sDate) >= 0 && curDate.compareTo(eDate) <= 0) // today between start and end date --> correct
			return true;
		if (sDate.compareTo(curDate) > 0) // start date is later than now --> correct
			return true;
		return false;
	}
	/**
	 * Requires both the reply and the keyword text to be non-empty, then writes the picked window
	 * into the loaded model and updates its row. Returns true only when the row was written.
	 */
	private boolean updateModelEntry(){
		boolean result = false;
		String reply = ((EditText)findViewById(R.id.txtResponseReply)).getText().toString();
		if(reply.length() <= 0){//required to enter reply message
			MessageBox(getString(R.string.strContentEmpty));
		}else{
			String contains = ((EditText)findViewById(R.id.txtResponseContains)).getText().toString();
			if(contains.length() <= 0){//required to enter key to response
				MessageBox(getString(R.string.strContentEmpty));
			}else{
				//change date and time to compatible number
				int from_date = DateUtil.dateFormatDB(sYear, sMonth, sDay);
		        int from_time = DateUtil.timeFormatDB(sHour, sMin);
		        
		        int to_date = DateUtil.dateFormatDB(eYear, eMonth, eDay);
		        int to_time = DateUtil.timeFormatDB(eHour, eMin);
				if(!isValidTime()){//start time is later than end time
					MessageBox(getString(R.string.strTimeInvalid));
				}
				else{
					//the object model which contain information about rule He Thong Tra Loi Tu Dong
					model.setContainedString(contains);
					model.setReplyMessage(reply);
					model.setStartTime(from_time);
					model.setStartDate(from_date);
					model.setEndTime(to_time);
					model.setEndDate(to_date);

					DBAdapter dbAdapter = new DBAdapter(SmartResponseEditor.this);
					dbAdapter.open();
					dbAdapter.updateResponse(model);
					dbAdapter.close();

		            result = true;
				}
			}
		}
		
		return result;
	}
	/**
	 * Create new Auto SMS Reply item
	 * @return true if success, else false
	 */
	private boolean createResponseEntry(){
        // -1 marks an item that is not yet in the database.
        int model_id = -1;
        boolean result = false;
        String reply = ((EditText)findViewById(R.id.txtResponseReply)).getText().toString();
        if(reply.length() <= 0){//required to enter reply message
        	MessageBox(getString(R.string.strContentEmpty));
        }else{
        	String contains = ((EditText)findViewById(R.id.txtResponseContains)).getText().toString();
        	if(contains.length() <= 0){//required to enter key to response
        		MessageBox(getString(R.string.strContentEmpty));
        	}else{
				//change date and time to compatible number
				int from_date = DateUtil.dateFormatDB(sYear, sMonth, sDay);
		        int from_time = DateUtil.timeFormatDB(sHour, sMin);
		        
		        int to_date = DateUtil.dateFormatDB(eYear, eMonth, eDay);
		        int to_time = DateUtil.timeFormatDB(eHour, eMin);
		        //an empty item because it is not link to Send future SMS item
		        int template_id = -1;
        		if(!isValidTime()){//start time is later than end time
					MessageBox(getString(R.string.strTimeInvalid));
				}else{
					//the object model which contain information about rule He Thong Tra Loi Tu Dong
					model = new SmartResponseModel(model_id, contains, reply, template_id, from_date, from_time, to_date, to_time);

					DBAdapter dbAdapter = new DBAdapter(SmartResponseEditor.this);
					dbAdapter.open();
					dbAdapter.addNewResposne(model);
					dbAdapter.close();

					result = true;
				}
        	}
        }
		return result;
	}
    /**
     * Check if Start date & time is not later than End date & time
     * @return true if Start date & time is not later than End date & time
     */
    private boolean isValidTime(){
        Date date1 = new Date(sYear, sMonth - 1, sDay, sHour, sMin);
        Date date2 = new Date(eYear, eMonth - 1, eDay, eHour, eMin);

        return (date1.compareTo(date2) <= 0);
    }
	/**
	 * Short toast used for validation messages.
	 */
	private void MessageBox(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	        case START_DATE_DIALOG_ID:
	            return new DatePickerDialog(this,startDateSetListener,sYear,sMonth-1,sDay);
	        case END_DATE_DIALOG_ID:
	            return new DatePickerDialog(this,endDateSetListener,eYear,eMonth-1,eDay);
	        case START_TIME_DIALOG_ID:
	            return new TimePickerDialog(this,startTimeSetListener,sHour,sMin,true);
	        case END_TIME_DIALOG_ID:
	            return new TimePickerDialog(this,endTimeSetListener,sHour,sMin,true);
	    }
	    return dialog;
	}

	private void showNotifiaction(){
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.strNotificationKeySmartResponse),
					Toast.LENGTH_LONG).show();
	}
	/**
	 * Check if keyword contain has already existed in different Auto SMS Response item or not.
	 * @param keyword The new contain
	 * @return an empty string if not existed the keyword in SMS Response list, else return the key item
	 */
	private String isExistedKeyContain(String keyword){
		String strResult = "";

		strResult = SmartResponseUtil.isCorrectKey(keyword);
		if(strResult == KEY_NOT_EXISTED){
			String[] array_key = keyword.split(getResources().getString(R.string.strSeparateCharacter));
			DBAdapter dbadapter = new DBAdapter(SmartResponseEditor.this);
			dbadapter.open();

			for(int i = 0; i < array_key.length; i++){
				// get SMS Reply item which contain the keyword
				List<SmartResponseModel> listSmartResponse = dbadapter.isExistContainKey(array_key[i].toLowerCase().trim());

				if(listSmartResponse.size() > 0){
					// get the keyword which already existed in database
					strResult = SmartResponseUtil.checkItemInList(listSmartResponse, array_key[i].toLowerCase().trim());
					if (strResult != KEY_NOT_EXISTED) break;
				}
			}

			dbadapter.close();
			return strResult;
		}

		return strResult;
	}
}
