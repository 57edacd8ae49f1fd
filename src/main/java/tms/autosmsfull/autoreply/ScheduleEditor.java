package tms.autosmsfull.autoreply;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import tms.autosmsfull.R;
import tms.autosmsfull.template.TemplateSelector;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.PhoneContactModel;
import tms.autosmsfull.utilities.PhoneContactsUtil;
import tms.autosmsfull.utilities.RequestCodes;

/**
 * The activity is its own click and key listener, so every button, the every-day radio and each
 * weekday box reach onClick, told apart by view id.
 */
public class ScheduleEditor extends Activity implements View.OnClickListener,
		View.OnKeyListener {

	/**
	 * Start date and time are kept as separate fields. sMonth is 1-based (1..12), unlike the
	 * 0-based month of the pickers and GregorianCalendar, so every handoff between them adds or
	 * subtracts one.
	 */
	private int sYear;
	private int sMonth;
	private int sDay;
	private int sHour;
	private int sMin;
	/**
	 * End date and time, using the same 1-based month as the start fields.
	 */
	private int eYear;
	private int eMonth;
	private int eDay;
	/**
	 * Save reads this spinner's selected position, not its item text, as maxSMS.
	 */
	private Spinner listNumber;
	private int eHour;
	private int eMin;
	private TextView btnDone;
	private Button btnFromDate;
	private Button btnToDate;
	private Button btnFromTime;
	private Button btnToTime;
	private EditText editContent;
	private EditText editContacts;
	private EditText editMaxSMS;
	private Button btnMsgTemplates;
	private Button btnContacts;
	private TextView tvWords;
	private Button btnMore;

	/**
	 * These ids are mapped to pickers in onCreateDialog; onClick builds its pickers directly and
	 * does not use them.
	 */
	static final int START_DATE_DIALOG_ID = 0;
	static final int END_DATE_DIALOG_ID = 1;
	static final int START_TIME_DIALOG_ID = 2;
	static final int END_TIME_DIALOG_ID = 3;

	/**
	 * Id of the schedule being edited, taken from the intent extra, and left at 0 when no extras
	 * arrive. onClick skips the stored schedule with this id so an edited schedule is not compared
	 * with itself.
	 */
	int scheduleId;
	/**
	 * Last content length seen by onKey; onClick declares a local count that shadows this field.
	 */
	private int count;

	RadioButton radioEveryDay;
	RadioButton radioChooseDay;
	CheckBox radioMonDay;
	CheckBox radioTuesDay;
	CheckBox radioWednesDay;
	CheckBox radioThursDay;
	CheckBox radioFriDay;
	CheckBox radioSaturDay;
	CheckBox radioSunDay;
	
	/**
	 * Null until fillScheduleData loads a row or createScheduleEntry builds one. When set,
	 * setUpSchedule updates instead of inserting, and the final count check in onClick allows one
	 * uncounted schedule.
	 */
	private ScheduleModel schedule;
	private Hashtable<Integer,String> days = new Hashtable<Integer,String>();
	
	/**
	 * DatePicker reports a 0-based month, so one is added before storing: January arrives as 0 and
	 * is stored as 1.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			sYear = year;
			sMonth = month + 1;
			sDay = day;
			updateDateDisplay();
		}
	};

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			eYear = year;
			eMonth = month + 1;
			eDay = day;
			updateDateDisplay();
		}
	};

	/**
	 * Hour and minute arrive in 24-hour form, because every TimePickerDialog here is opened with
	 * the 24-hour flag true.
	 */
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = 
		
		new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hour, int min) {
			sHour = hour;
			sMin = min;
			updateDateDisplay();
		}
		
	};

	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hour, int min) {
			eHour = hour;
			eMin = min;
			updateDateDisplay();
		}

	};

	/**
	 * Refreshes the length counter on every change, including setText calls made by template
	 * results or by fillScheduleData.
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Reads the length from editContent itself rather than from s, so the value is the
				// whole field.
				int length = editContent.length();
				tvWords.setText(new StringBuilder().append(String.valueOf(length)).append("/100").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);

		initWidgets();
		
		// The day selectors must be found before fillScheduleData, since that method checks them
		// from the stored flags.
		radioEveryDay = (RadioButton) findViewById(R.id.everyday);
		radioChooseDay = (RadioButton) findViewById(R.id.chooseday);
		radioMonDay = (CheckBox) findViewById(R.id.monday);
		radioTuesDay = (CheckBox)findViewById(R.id.tuesday);
		radioWednesDay = (CheckBox)findViewById(R.id.wednesday);
		radioThursDay = (CheckBox)findViewById(R.id.thursday);
		radioFriDay = (CheckBox)findViewById(R.id.friday);
		radioSaturDay = (CheckBox)findViewById(R.id.saturday);
		radioSunDay = (CheckBox)findViewById(R.id.sunday);
		
		radioEveryDay.setOnClickListener(this);
		radioChooseDay.setOnClickListener(this);
		radioMonDay.setOnClickListener(this);
		radioTuesDay.setOnClickListener(this);
		radioWednesDay.setOnClickListener(this);
		radioThursDay.setOnClickListener(this);
		radioFriDay.setOnClickListener(this);
		radioSaturDay.setOnClickListener(this);
		radioSunDay.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The id arrives as a long and is narrowed to int. Any extras bundle puts the screen
			// in edit mode.
			scheduleId = (int) bundle.getLong("schedule_id");
			fillScheduleData(scheduleId);
		} else {
			initTimerData();
		}
		this.setTitle(getResources().getString(R.string.strScheduleEditorTitle));
	}

	/**
	 * Reads the row through a short-lived DBAdapter, then copies content, numbers, maxSMS, mode
	 * and weekday flags into the widgets, and the split date and time into the fields. Weekday
	 * boxes are only ever checked here, never cleared.
	 */
	private void fillScheduleData(int id) {
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		schedule = dbAdapter.getScheduleByID(id);
		dbAdapter.close();

		EditText contents = (EditText) this
				.findViewById(R.id.txtScheduleMsgContent);
		contents.setText(schedule.getContent());
		EditText contacts = (EditText) this
				.findViewById(R.id.txtScheduleEffectiveNum);
		contacts.setText(schedule.getEffectiveNumbers());
		EditText maxSMS = (EditText) this.findViewById(R.id.txtScheduleMaxNum);
		maxSMS.setText(Integer.toString(schedule.getMaxSMS()));
		Spinner listNumberTemp = (Spinner) this.findViewById(R.id.listNumber);
		// The spinner is positioned at the stored maxSMS value, which is the same position index
		// the save paths write back.
		listNumberTemp.setSelection(schedule.getMaxSMS());
		
		if (schedule.getEverydayFlag() == 1)
			radioEveryDay.setChecked(true);
		else 
			radioChooseDay.setChecked(true);
		
		if (schedule.getMondayFlag() == 1)
			radioMonDay.setChecked(true);
		
		if (schedule.getTuesdayFlag() == 1)
			radioTuesDay.setChecked(true);
		
		if (schedule.getWednesdayFlag() == 1)
			radioWednesDay.setChecked(true);
		
		if (schedule.getThurdayFlag() == 1)
			radioThursDay.setChecked(true);
		
		if (schedule.getFridayFlag() == 1)
			radioFriDay.setChecked(true);
		
		if (schedule.getSaturdayFlag() == 1)
			radioSaturDay.setChecked(true);
		
		if (schedule.getSundayFlag() == 1)
			radioSunDay.setChecked(true);

		//Initial start date and start time
		int startDate = schedule.getStartDate();
		// splitDate returns an array read through DateUtil's YEAR/MONTH/DAY index constants.
		int[] temp = DateUtil.splitDate(startDate);
		sYear = temp[DateUtil.YEAR_INDEX];
		sMonth = temp[DateUtil.MONTH_INDEX];
		sDay = temp[DateUtil.DAY_INDEX];

		int startTime = schedule.getStartTime();
		// The stored int time is rendered by DateUtil.timeFormat and split on ':'. Parsing needs
		// at least two numeric parts, hour first.
		String[] times = DateUtil.timeFormat(startTime).split(":");
		sHour = Integer.parseInt(times[0]);
		sMin = Integer.parseInt(times[1]);

		int endDate = schedule.getEndDate();
		temp = DateUtil.splitDate(endDate);
		eYear = temp[DateUtil.YEAR_INDEX];
		eMonth = temp[DateUtil.MONTH_INDEX];
		eDay = temp[DateUtil.DAY_INDEX];

		int endTime = schedule.getEndTime();
		times = DateUtil.timeFormat(endTime).split(":");
		eHour = Integer.parseInt(times[0]);
		eMin = Integer.parseInt(times[1]);

		updateDateDisplay();
		
		// Runs last so hideDate sees the loaded times and a non-null schedule. Every-day mode
		// therefore does not reset to now, while chosen-day mode turns an end hour of 0 into
		// 23:59.
		if (schedule.getEverydayFlag() == 1){
			hideDate(false);
		}else 
				hideDate(true);
		
	}

	/**
	 * Looks up the buttons, text fields, spinner and counter, and attaches this activity as their
	 * listener. It must run before any method that writes to these widgets.
	 */
	private void initWidgets() {
		btnDone = (TextView) findViewById(R.id.btnScheduleDone);
		btnDone.setShadowLayer(2, 1, 1, Color.BLACK);
		btnDone.setOnClickListener(this);

		btnMsgTemplates = (Button) findViewById(R.id.btnScheduleTemplate);
		btnMsgTemplates.setOnClickListener(this);

		btnContacts = (Button) findViewById(R.id.btnScheduleContact);
		btnContacts.setOnClickListener(this);

		btnFromDate = (Button) findViewById(R.id.btnScheduleStartDate);
		btnFromTime = (Button) findViewById(R.id.btnScheduleStartTime);
		btnToDate = (Button) findViewById(R.id.btnScheduleEndDate);
		btnToTime = (Button) findViewById(R.id.btnScheduleEndTime);

		btnFromDate.setOnClickListener(this);
		btnToDate.setOnClickListener(this);
		btnFromTime.setOnClickListener(this);
		btnToTime.setOnClickListener(this);
	
		
		editContent = (EditText) findViewById(R.id.txtScheduleMsgContent);
		editContent.setOnKeyListener(this);
		// Both the key listener and the text watcher refresh the length counter.
		editContent.addTextChangedListener(mTextEditorWatcher);

		editContacts = (EditText) findViewById(R.id.txtScheduleEffectiveNum);

		editMaxSMS = (EditText) findViewById(R.id.txtScheduleMaxNum);
		
		listNumber = (Spinner) findViewById(R.id.listNumber);
		// The spinner's choices come from a string-array resource; only the chosen position is
		// saved.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.planets_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listNumber.setAdapter(adapter);
		
		tvWords = (TextView) findViewById(R.id.tvScheduleCountWord);

		btnMore = (Button) findViewById(R.id.btnMoreSchedule);
		btnMore.setOnClickListener(this);
	}

	/**
	 * Both ends start at the current date and minute, with the end one hour later. Example: 14:20
	 * on 10 May gives 14:20 to 15:20 on the same day. At 23:40 the end hour becomes 24, which the
	 * block below rolls over.
	 */
	private void initTimerData() {
		int[] date = DateUtil.getCurrentDate();
		int[] time = DateUtil.getCurrentTime();
		
		sDay = eDay = date[DateUtil.DAY_INDEX];
		sMonth = eMonth = date[DateUtil.MONTH_INDEX];
		sYear = eYear = date[DateUtil.YEAR_INDEX];

		sHour = time[DateUtil.HOUR_INDEX];
		eHour = time[DateUtil.HOUR_INDEX] + 1;
		
		// The end hour wraps to 0 and the end date moves forward a day. The month's last day comes
		// from Calendar.getInstance(), so 31 January becomes 1 February and 31 December becomes 1
		// January of the next year.
		if (eHour == 24) {
			eHour = 0;
			if( eDay != Calendar.getInstance().getActualMaximum(Calendar.DATE) ){
				eDay++;
			} else {
				eDay = 1;
				if (eMonth != 12)
					eMonth++;
				else {
					eMonth = 1;
					eYear++;
				}
			}		
		}
		sMin = eMin = time[DateUtil.MIN_INDEX];
		
		updateDateDisplay();
	}

	/**
	 * A Vietnamese ("vi") default locale uses DateUtil.dateFormat, and any other locale uses
	 * dateFormatEn. Times use one format in both cases. An exception is logged and swallowed,
	 * leaving the buttons unchanged.
	 */
	private void updateDateDisplay() {
		try {
			if (Locale.getDefault().getLanguage().equals("vi")) {
				btnFromDate.setText(DateUtil.dateFormat(sYear, sMonth, sDay));
				btnToDate.setText(DateUtil.dateFormat(eYear, eMonth, eDay));
			}
			else {
				btnFromDate.setText(DateUtil.dateFormatEn(sYear, sMonth, sDay));
				btnToDate.setText(DateUtil.dateFormatEn(eYear, eMonth, eDay));
			}
			btnFromTime.setText(DateUtil.timeFormat(sHour, sMin));
			btnToTime.setText(DateUtil.timeFormat(eHour, eMin));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Handle clicks on the editor's buttons and day selectors
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnScheduleTemplate:
			Intent newIntent = new Intent(this, TemplateSelector.class);
			startActivityForResult(newIntent, RequestCodes.REQUEST_TEMPLATE);
			break;
		// Both date pickers receive month minus one, because the fields hold a 1-based month and
		// the picker expects 0-based.
		case R.id.btnScheduleStartDate:
			new DatePickerDialog(this, startDateSetListener, sYear,
					sMonth - 1, sDay).show();
			break;
		case R.id.btnScheduleStartTime:
			new TimePickerDialog(this, startTimeSetListener, sHour, sMin, true)
					.show();
			break;
		case R.id.btnScheduleEndDate:
			new DatePickerDialog(this, endDateSetListener, eYear, eMonth - 1,
					eDay).show();
			break;
			
		case R.id.btnScheduleEndTime:
			new TimePickerDialog(this, endTimeSetListener, eHour, eMin, true)
					.show();
			
			break;
		// Every-day mode clears the chosen-day radio and all weekday boxes, so a schedule saved in
		// this mode stores every weekday flag as 0.
		case R.id.everyday:
			radioChooseDay.setChecked(false);
			radioMonDay.setChecked(false);
			radioTuesDay.setChecked(false);
			radioWednesDay.setChecked(false);
			radioThursDay.setChecked(false);
			radioFriDay.setChecked(false);
			radioSaturDay.setChecked(false);
			radioSunDay.setChecked(false);
			hideDate(false);

			break;
		// The weekday boxes keep their state; only the every-day radio is cleared.
		case R.id.chooseday:
			radioEveryDay.setChecked(false);
			hideDate(true);
			
			break;
		// Ticking or unticking any weekday box forces chosen-day mode and runs hideDate(true)
		// again.
		case R.id.monday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.tuesday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.wednesday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.thursday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.friday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.saturday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.sunday:
			radioEveryDay.setChecked(false);
			radioChooseDay.setChecked(true);
			hideDate(true);
			
			break;
		case R.id.btnScheduleContact:
			// Whichever text field has focus loses the keyboard before the contact picker opens.
			// The picked contact comes back in onActivityResult.
			InputMethodManager in=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (editContent.isFocused())
				in.hideSoftInputFromWindow(editContent.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
			if (editContacts.isFocused())
				in.hideSoftInputFromWindow(editContacts.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, RequestCodes.CONTACT_PICKER_REQUEST);
			break;
		// Appends a ';' separator and puts the cursor after it. Example: "0901" becomes "0901;"
		// with the cursor at 5.
		case R.id.btnMoreSchedule:
			String content = editContacts.getText().toString();
			editContacts.setText(content + ';');
			editContacts.setSelection(content.length() + 1);
			break;
		case R.id.btnScheduleDone:
			
			// Done runs its checks in order. Each failure shows a toast and returns without
			// saving.
			if (editContent.length() == 0){
				Toast.makeText(this, getString(R.string.strContentEmpty), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Chosen-day mode with no weekday box ticked is rejected.
			if(radioChooseDay.isChecked() == true && radioMonDay.isChecked() == false
					&& radioTuesDay.isChecked() == false && radioWednesDay.isChecked() == false
					&& radioThursDay.isChecked() == false && radioFriDay.isChecked() == false
							&& radioSaturDay.isChecked() == false && radioSunDay.isChecked() == false){
				Toast.makeText(this, getString(R.string.strChooseDay), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The fields are converted to DateUtil's DB int forms. The schedules used for the
			// conflict check are the ones the adapter returns for the current DB date and time.
			int curDate = DateUtil.getCurrentDBDate();
			int curTime = DateUtil.getCurrentDBTime();
			int sDate = DateUtil.dateFormatDB(sYear, sMonth, sDay);
			int sTime = DateUtil.timeFormatDB(sHour, sMin);
			int eDate = DateUtil.dateFormatDB(eYear, eMonth, eDay);
			int eTime = DateUtil.timeFormatDB(eHour, eMin);
			DBAdapter db = new DBAdapter(this);
			db.open();
			List<ScheduleModel> schedules = db.getScheduleByDateTime(curDate, curTime);
			db.close();

			// Every-day mode checks the full date-time range through checkDateTime.
			if(radioEveryDay.isChecked() == true){
				boolean result = checkDateTime();
				if(result == false){
					Toast.makeText(this, getString(R.string.strSoonerThanTime), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// Chosen-day mode hides the dates, so only the times of day are compared. Example:
			// 22:00 to 06:00 is rejected.
			if (radioChooseDay.isChecked() == true && sTime > eTime){
				Toast.makeText(this, getString(R.string.strSoonerThanTime), Toast.LENGTH_SHORT).show();
				return;
			}
				
			// Pairwise duplicate check inside the field. Entries are split on ';', "+84" is
			// rewritten to "0", and the values are trimmed and compared case-insensitively.
			// Example: "+84901;0901" gives "0901" twice and is rejected. An empty first entry is
			// never reported.
			String phonesNo1 = editContacts.getText().toString().trim();
			String[] toNumber1 = phonesNo1.split(";");
			boolean checkDuplicate = false;
			for (int i = 0, j = toNumber1.length; i < j -1; i++) {
				String num1 = toNumber1[i];
	    		if (num1.contains("+84"))
	    			num1 = num1.replace("+84", "0");
	    		
	    		for (int k=i+1; k<j; k++){
	    			String num2 = toNumber1[k];
	    			if (num2.contains("+84"))
	    				num2 = num2.replace("+84", "0");
	    			
	    			if(num1.trim().length() > 0 && num1.trim().equalsIgnoreCase(num2.trim())){
		    			checkDuplicate = true;
	    				// The break leaves only the inner loop, but the flag stays true for the
	    				// check below.
	    				break;
		    		}
	    		}
			}
    	    if ( checkDuplicate == true){
    	    	Toast.makeText(this, getString(R.string.strDuplicateNumber), Toast.LENGTH_SHORT).show();
				return;
    	    }
    	    
    	    // Second pass, against the fetched schedules other than this one. A schedule that does
    	    // not overlap under the rule for its mode pair counts as compatible. Only an
    	    // overlapping schedule has its numbers compared, and a shared number stops the loop.
    	    String phonesNo = editContacts.getText().toString().trim();
			String[] toNumber = phonesNo.split(";");
    		checkDuplicate = false;
    		int count = 0;
    		for(int i = 0; i < schedules.size(); i++){
    			ScheduleModel model = schedules.get(i);
    			
    			if (model.getID() != scheduleId)
    			{
    				// Both schedules use chosen days, so weekday sets and times are compared.
    				if(model.everyday_flag == 0 && radioChooseDay.isChecked() == true
    						&& checkValidDayBetweenSchedules(model)){
        				count ++;
        			}
        			
    				else if(((model.everyday_flag == 0 && radioEveryDay.isChecked() == true) || (model.everyday_flag == 1 && radioChooseDay.isChecked() == true))
    						&& checkValidEverydayAndWeekday(sTime, eTime, model.getStartTime(),model.getEndTime())){
        				count ++;
        			}
        			
        			else if (model.everyday_flag == 1 && radioEveryDay.isChecked() == true
        					&& checkValidDateBetweenSchedules(sDate, eDate, sTime, eTime, model.getStartDate(), model.getEndDate(), model.getStartTime(), model.getEndTime())){
        				count ++;
        			}
        			
        			else
    				{
    					// The schedules overlap in time; they are still counted as compatible if
    					// they share no number.
    					String phonesNo2 = schedules.get(i).getEffectiveNumbers();
        				String[] effecNums = phonesNo2.split(";");
        				
        				if(model.getID() != scheduleId){
        					boolean result = checkDuplicate(toNumber, effecNums);
    	    				if(result == true){
    		    				checkDuplicate = true;
    		    				break;
    	    				}
    	    				else count ++;
        				}
    				}
    			}
    		}
    			
    		if( checkDuplicate == true){
    			String text = getString(R.string.strScheduleValueExist);
    			MessageBox(text);
    			return;
    		}
    		
    		// Every fetched schedule must have been counted. When editing, one uncounted schedule
    		// is allowed. Otherwise the method returns with no message.
    		if (count != schedules.size()){
    			if (schedule != null){
    				if (count != schedules.size() - 1)
    					return;
    			}
    			else 
    				return;
    		}
    		
			setUpSchedule();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds both instants with month minus one. It returns false when start is after end, and
	 * true when now lies within [start, end] or start is still in the future. Example: a range
	 * from yesterday 10:00 to 11:00 lies wholly in the past and returns false.
	 */
	private boolean checkDateTime() {
		
		Date sDate = new GregorianCalendar(sYear, sMonth-1, sDay, sHour, sMin).getTime();
		Date eDate = new GregorianCalendar(eYear, eMonth-1, eDay, eHour, eMin).getTime();
		Date curDate = new java.util.Date();
		
		if(sDate.compareTo(eDate) > 0)
			return false;
		else if ((curDate.compareTo(sDate)>=0 && curDate.compareTo(eDate)<=0) || (sDate.compareTo(curDate)>0))
			return true;
		
		return false;
			
	}
	
	/**
	 * Passing true enters chosen-day mode and hides the dates. An end hour of 0 becomes 23:59, so
	 * the time-only check "start > end" does not reject it. Passing false shows the dates again,
	 * and on a new schedule a start hour of 23 resets both ends to now and now plus one hour.
	 */
	private void hideDate(boolean hide) {
		if (hide ==  true){
			if (eHour == 0){
				eHour = 23;
				eMin = 59;
				// The label is built by hand as "23:59" rather than through DateUtil.timeFormat.
				String text = new StringBuilder().append(String.valueOf(eHour)).append(":").append(String.valueOf(eMin)).toString();
				btnToTime.setText(text);
			}
			
			btnFromDate.setVisibility(View.GONE);
			btnToDate.setVisibility(View.GONE);
		}
		else {
			if (sHour == 23 && schedule == null){
				this.initTimerData();
			}
			
			btnFromDate.setVisibility(View.VISIBLE);
			btnToDate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when the new time range lies wholly before the stored start or starts after the
	 * stored end. Touching bounds count as overlap. Example: 08:00 to 10:00 against a stored 10:00
	 * to 11:00 fails, because toTime is not less than fromComparedTime.
	 */
	private boolean checkValidEverydayAndWeekday(
			int fromTime, int toTime,
			int fromComparedTime,int toComparedTime) {
		
		int isValid = 0;
		
		if(fromTime < fromComparedTime || fromTime > toComparedTime){
			if (toTime < fromComparedTime)
				isValid = 1;
			else if(fromTime > toComparedTime)
				isValid = 1;
		}
		if (isValid == 1)
			return true;
		else return false;
	}

	/**
	 * Compares every entry of the first list with every entry of the second, after the "+84" to
	 * "0" rewrite, trimmed and case-insensitive. The first match returns true.
	 */
	private boolean checkDuplicate(String[] toNumber, String[] effecNums) {
		for(int i=0; i<toNumber.length; i++){
			String num1 = toNumber[i];
    		if (num1.contains("+84"))
    			num1 = num1.replace("+84", "0");
			
    		for(int k = 0; k<effecNums.length; k++){
    			String num2 = effecNums[k];
    			if (num2.contains("+84"))
    				num2 = num2.replace("+84", "0");
    			
    			if(num1.trim().equalsIgnoreCase(num2.trim()))
    				return true;
    		}
		}
		return false;
	}
	
	/**
	 * The choice between update and create follows whether schedule is set. On success it hides
	 * the keyboard, returns the launching intent with RESULT_OK and finishes. On failure the
	 * screen stays open.
	 */
	private void setUpSchedule() {
		boolean validEntry = false;
		if (schedule != null)
			validEntry = updateScheduleEntry();
		else
			validEntry = createScheduleEntry();

		if (validEntry) {
			InputMethodManager inp=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (editContent.isFocused())
				inp.hideSoftInputFromWindow(editContent.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
			if (editContacts.isFocused())
				inp.hideSoftInputFromWindow(editContacts.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Two chosen-day schedules are compatible when their times do not overlap, or when they share
	 * no weekday. The weekday arrays run Sunday=0 to Saturday=6. Example: new Mon/Wed 09:00 to
	 * 10:00 against stored Wed 09:30 to 11:00 overlaps in time and sets index 3 in both arrays, so
	 * it returns false.
	 */
	private boolean checkValidDayBetweenSchedules(
			ScheduleModel model) {
		int sTime = DateUtil.timeFormatDB(sHour, sMin);
		int eTime = DateUtil.timeFormatDB(eHour, eMin);
		
		if(model.getEndTime() < sTime || eTime < model.getStartTime())
			return true;
		
		int[] dayCheck1 = new int[7];
		int[] dayCheck2 = new int[7];
		
		if(radioMonDay.isChecked() == true)
			dayCheck1[1] = 1;
		if(radioTuesDay.isChecked() == true)
			dayCheck1[2] = 1;
		if(radioWednesDay.isChecked() == true)
			dayCheck1[3] = 1;
		if(radioThursDay.isChecked() == true)
			dayCheck1[4] = 1;
		if(radioFriDay.isChecked() == true)
			dayCheck1[5] = 1;
		if(radioSaturDay.isChecked() == true)
			dayCheck1[6] = 1;
		if(radioSunDay.isChecked() == true)
			dayCheck1[0] = 1;
		
		dayCheck2[1] = model.getMondayFlag();
    	dayCheck2[2] = model.getTuesdayFlag();
    	dayCheck2[3] = model.getWednesdayFlag();
    	dayCheck2[4] = model.getThurdayFlag();
    	dayCheck2[5] = model.getFridayFlag();
    	dayCheck2[6] = model.getSaturdayFlag();
    	dayCheck2[0] = model.getSundayFlag();
		
		for (int i=0; i<dayCheck1.length; i++ ){
			if(dayCheck1[i] == dayCheck2[i] && dayCheck1[i] == 1)
				return false;
		}
		return true;
	}

	/**
	 * Returns true when the date ranges are disjoint. If they touch on a boundary date, it also
	 * returns true when the times do not overlap on that date. Example: new range ending 5th at
	 * 12:00 against a stored range starting 5th at 14:00 returns true.
	 */
	private boolean checkValidDateBetweenSchedules(
			int fromDate, int toDate, int fromTime,int toTime,
			int fromComparedDate, int toComparedDate, int fromComparedTime,int toComparedTime) {
		
		int isValid = 0;
		
		if( toDate < fromComparedDate || toComparedDate < fromDate ){
			isValid = 1;
		}else{
			
			if(toDate == fromComparedDate && fromComparedTime > toTime){
				isValid = 1;
			}
			
			if (fromDate == toComparedDate && fromTime > toComparedTime){
				isValid = 1;
			}
		}
		if (isValid == 1)
			return true;
		else return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RequestCodes.REQUEST_TEMPLATE) {
			String content = data.getStringExtra("template_content");
			editContent.setText(content);
		} else if (resultCode == RESULT_OK && requestCode == RequestCodes.CONTACT_PICKER_REQUEST){
			PhoneContactModel contact = PhoneContactsUtil.getContactInfo(this, data);
			String phoneNo = editContacts.getText().toString();
			if (phoneNo.lastIndexOf(";") != phoneNo.length() - 1)
				phoneNo = phoneNo + ';';
			if (contact.getPhone().length() == 0){
				Toast.makeText(
						this,
						getResources().getString(R.string.strNoPhoneNumber),
						Toast.LENGTH_LONG).show();
			}
			else {
				phoneNo = phoneNo + contact.getPhone() + ';';
				editContacts.setText(phoneNo);
			}			
		}
	}


	/**
	 * Copies the fields, numbers, spinner position and flags into the loaded schedule, which keeps
	 * its id, then writes it through updateSchedule. Weekday flags are stored as 1 or 0 from the
	 * boxes.
	 */
	private boolean updateScheduleEntry() {
		EditText edtMsg = (EditText) findViewById(R.id.txtScheduleMsgContent);
		String content = edtMsg.getText().toString();
		if (content == "") {
			String text = this.getString(R.string.strContentEmpty);
			MessageBox(text);
			return false;
		}
		
		int from_date = DateUtil.dateFormatDB(sYear, sMonth, sDay);
		int from_time = DateUtil.timeFormatDB(sHour, sMin);
		int to_date = DateUtil.dateFormatDB(eYear, eMonth, eDay);
		int to_time = DateUtil.timeFormatDB(eHour, eMin);
		
		String phonesNo = editContacts.getText().toString().trim();
		int maxSMS;
		
		try {
			maxSMS = listNumber.getSelectedItemPosition();
		} catch (Exception e) {
			String text = this.getString(R.string.strMaxSMSInvalid);
			MessageBox(text);
			return false;
		}
		
		schedule.setContent(content);
		schedule.setStartTime(from_time);
		schedule.setStartDate(from_date);
		schedule.setEndTime(to_time);
		schedule.setEndDate(to_date);
		schedule.setEffectiveNumbers(phonesNo);
		schedule.setMaxSMS(maxSMS);
		
		if (radioEveryDay.isChecked() == true)
			schedule.setEverydayFlag(1);
		else schedule.setEverydayFlag(0);

		if (radioMonDay.isChecked() == true)
			schedule.setMondayFlag(1);
		else schedule.setMondayFlag(0);
		if(radioTuesDay.isChecked() == true)
			schedule.setTuesdayFlag(1);
		else schedule.setTuesdayFlag(0);
		if(radioWednesDay.isChecked() == true)
			schedule.setWednesadayFlag(1);
		else schedule.setWednesadayFlag(0);
		if(radioThursDay.isChecked() == true)
			schedule.setThursdayFlag(1);
		else schedule.setThursdayFlag(0);
		if(radioFriDay.isChecked() == true)
			schedule.setFridayFlag(1);
		else schedule.setFridayFlag(0);
		if(radioSaturDay.isChecked() == true)
			schedule.setSaturdayFlag(1);
		else schedule.setSaturdayFlag(0);
		if(radioSunDay.isChecked() == true)
			schedule.setSundayFlag(1);
		else schedule.setSundayFlag(0);
		
		
		
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		dbAdapter.updateSchedule(schedule);
		dbAdapter.close();

		return true;
	}

	/**
	 * Builds a new ScheduleModel with -1 for the id and for the trailing argument, sets the mode
	 * and weekday flags, and inserts it. Assigning the schedule field here also marks the screen
	 * as holding a schedule.
	 */
	private boolean createScheduleEntry(){
		EditText edtMsg = (EditText) findViewById(R.id.txtScheduleMsgContent);
		String content = edtMsg.getText().toString();
		if (content == "") {
			String text = this.getString(R.string.strContentEmpty);
			MessageBox(text);
			return false;
		}

		int from_date = DateUtil.dateFormatDB(sYear, sMonth, sDay);
		int from_time = DateUtil.timeFormatDB(sHour, sMin);
		int to_date = DateUtil.dateFormatDB(eYear, eMonth, eDay);
		int to_time = DateUtil.timeFormatDB(eHour, eMin);
		String phonesNo = editContacts.getText().toString().trim();
		int maxSMS;

		try {
			maxSMS = listNumber.getSelectedItemPosition();
		} catch (Exception e) {
			String text = this.getString(R.string.strMaxSMSInvalid);
			MessageBox(text);
			return false;
		}

		
		schedule = new ScheduleModel(-1, content, from_date,
				from_time, to_date, to_time, phonesNo, maxSMS,-1);
		
		if (radioEveryDay.isChecked() == true)
			schedule.setEverydayFlag(1);
		else schedule.setEverydayFlag(0);

		if (radioMonDay.isChecked() == true)
			schedule.setMondayFlag(1);
		else schedule.setMondayFlag(0);
		if(radioTuesDay.isChecked() == true)
			schedule.setTuesdayFlag(1);
		else schedule.setTuesdayFlag(0);
		if(radioWednesDay.isChecked() == true)
			schedule.setWednesadayFlag(1);
		else schedule.setWednesadayFlag(0);
		if(radioThursDay.isChecked() == true)
			schedule.setThursdayFlag(1);
		else schedule.setThursdayFlag(0);
		if(radioFriDay.isChecked() == true)
			schedule.setFridayFlag(1);
		else schedule.setFridayFlag(0);
		if(radioSaturDay.isChecked() == true)
			schedule.setSaturdayFlag(1);
		else schedule.setSaturdayFlag(0);
		if(radioSunDay.isChecked() == true)
			schedule.setSundayFlag(1);
		else schedule.setSundayFlag(0);
		
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		dbAdapter.addNewSchedule(schedule);
		dbAdapter.close();

		return true;
	}

	/**
	 * Compares two Dates built from the same fields. Equal instants count as invalid.
	 */
	private boolean isValidTime() {
		boolean isValid = true;
		Date dateStart =  new Date(sYear, sMonth, sDay, sHour, sMin);
		Date dateEnd =  new Date(eYear, eMonth, eDay, eHour, eMin);
		
		if(dateStart.compareTo(dateEnd) >= 0)
			isValid = false;
		
		return isValid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case START_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, startDateSetListener, sYear,
					sMonth - 1, sDay);
			break;
		case END_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, endDateSetListener, eYear,
					eMonth - 1, eDay);
			break;
		case START_TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, startTimeSetListener, sHour,
					sMin, true);
			break;
		case END_TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, endTimeSetListener, sHour,
					sMin, true);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
				
		if(v == editContent){
			try {
			count = editContent.length();
			tvWords.setText(new StringBuilder().append(String.valueOf(count)).append("/100").toString());
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The ';' key appends a separator to the contacts field and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_SEMICOLON) {
			String content = editContacts.getText().toString();
			editContacts.setText(content + ';');
			return true;
	}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a short toast; used by the save paths to report errors.
	 */
	private void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


	
}
