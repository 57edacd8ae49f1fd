/*
 * Hosts the main menu: onCreate makes this activity the click listener for every menu button,
 * registers a call-state listener once per process, restores the language flag, recreates the
 * default templates, starts TimerService and then runs the trial license check through
 * TimerLicenseUtil. The static flags isActivated and isExpired set there are read by onClick,
 * which opens feature screens through handleClick only while the trial is valid or the app is
 * activated, and by About. onResume reapplies the locale, relabels the buttons and refreshes the
 * badge counts from DBAdapter.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.license_server.TimerLicenseUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.autoreply.SchedulesList;
import tms.autosmsfull.forward.ForwardSMS;
import tms.autosmsfull.reports.MainHistoryReport;
import tms.autosmsfull.search.SearchSMS;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.smartresponse.SmartResponsesList;
import tms.autosmsfull.template.TemplateList;
import tms.autosmsfull.template.TemplateModel;
import tms.autosmsfull.timer.TimerModel;
import tms.autosmsfull.timer.TimersList;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

public class AutoSMS extends Activity implements OnClickListener {
	// -----------type--------------//
	final static int scheduleType = 0;
	final static int smsTimerType = 1;
	final static int keywordType = 2;
	final static int forwardType = 3;
	final static int searchType = 4;
	final static int templateType = 5;
	final static int helpType = 6;
	final static int feedbackType = 7;
	final static int aboutUsType = 8;

	// -----------menu button----------//
	Button btnAutoReply;
	Button btnAutoReplyNotification;
	Button btnTimerNotifiaction;
	Button btnSmartReplyNotification;
	Button btnTemplateNotification;
	Button btnSmartReply;
	Button btnTemplate;
	Button btnForward;
	Button btnSearch;

	Button btnAbout;
	Button btnHelp;
	Button btnFeedback;

	Button btTimer;

	TextView lblTimer;
	TextView lblAutoReply;
	TextView lblForward;
	/**
	 * Static so the call-state listener is registered once per process: a later onCreate finds it
	 * non-null and skips registration.
	 */
	public static TelephonyManager mTelephonyMgr = null;
	public static IncomingCallListener callListener;

	private static AutoSMS instance = null;
	static Context app_context;

	RadioButton radioSettingVN, radioSettingEN;
	LinearLayout panel_menu;
	int width = 0;
	int heigh = 0;
	View view;
	Intent intent;
	String tms_mail = "feedback@mail.example";
	/**
	 * Language code used by the locale code here and by Help; restoreSettings in onCreate
	 * overwrites this initial value with "vi" or an empty string.
	 */
	public static String lang = "en";
	static boolean viLang = false;
	Dialog dialog;

	public static boolean change = false;
	boolean firstSave = false;
	String PREF = "PREF_SETTINGS";
	String LANQ = "LANQUAGE";

	Button btnActivate;
	Button btnBuy;
	EditText editTxt;
	/**
	 * License state shared with About and set in onCreate; onClick blocks feature screens while
	 * isExpired is true and isActivated is false.
	 */
	public static boolean isActivated = false;
	public static boolean isExpired = false;
	public static boolean firstTimeOpen = true;
	String imei;
	TimerLicenseUtil license;
	LicenseActivationService licenseActivation;

	/**
	 * Held statically so the service started in onCreate can be stopped with the same intent when
	 * the trial has expired.
	 */
	public static Intent intentTimerLicense;
	public static Intent intentTimer;

	String licenseCode;

	boolean isOnCreate = false;
	String elapseTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app_context = this;

		btTimer = (Button) findViewById(R.id.bSMSTimer);
		btTimer.setOnClickListener(this);

		btnAutoReply = (Button) findViewById(R.id.bAutoReply);
		btnAutoReply.setOnClickListener(this);

		btnSmartReply = (Button) findViewById(R.id.bAutoResponse);
		btnSmartReply.setOnClickListener(this);

		btnTemplate = (Button) findViewById(R.id.bTemplates);
		btnTemplate.setOnClickListener(this);

		btnForward = (Button) findViewById(R.id.bForward);
		btnForward.setOnClickListener(this);

		btnSearch = (Button) findViewById(R.id.bSearch);
		btnSearch.setOnClickListener(this);

		btnAbout = (Button) findViewById(R.id.bAboutUs);
		btnAbout.setOnClickListener(this);

		btnHelp = (Button) findViewById(R.id.bHelp);
		btnHelp.setOnClickListener(this);

		btnFeedback = (Button) findViewById(R.id.bFeedback);
		btnFeedback.setOnClickListener(this);

		panel_menu = (LinearLayout) findViewById(R.id.panel_menu);
		// Display size in pixels; at 240 or fewer pixels wide the menu panel is made invisible,
		// though it still takes layout space.
		width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		heigh = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		if (width <= 240)
			panel_menu.setVisibility(View.INVISIBLE);
		
		btnAutoReplyNotification = (Button) findViewById(R.id.btnAutoReplyNotification);
		btnTimerNotifiaction = (Button) findViewById(R.id.btnSMSTimerNotification);
		btnSmartReplyNotification = (Button) findViewById(R.id.btnAutoResponseNotification);
		btnTemplateNotification = (Button) findViewById(R.id.btnTemplateNotification);

		try {
			if (mTelephonyMgr == null) {
				mTelephonyMgr = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				callListener = new IncomingCallListener();
				mTelephonyMgr.listen(callListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		restoreSettings();
		// Deletes and recreates the three default templates on every create, so their text follows
		// the current resource language.
		updateTemplateEntry();
		intentTimer = new Intent(this, TimerService.class);
		license = new TimerLicenseUtil(this);
		licenseActivation = new LicenseActivationService(this);

		// The timer service starts before the license check; checkLicense stops it again when the
		// trial has run out.
		startService(intentTimer);// start SMS TIMER
		isActivated = license.checkActivated();
		isExpired = license.checkExpired();
		// The setup date and a current-time stamp are written only when the install is neither
		// activated nor expired and isFirstTimeOpen returns false.
		if (!isActivated && !isExpired && !license.isFirstTimeOpen())
			license.saveSetupDate(new Date());
		if (!isActivated)
			checkLicense();
	}

	/**
	 * Persists one boolean under FIRST_TIME in its own preference file; restoreState reads it back
	 * into firstTimeOpen, defaulting to true when absent.
	 */
	private void storeState(boolean state) {
		SharedPreferences pref = getSharedPreferences("FIRST_TIME_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("FIRST_TIME", state);
		edit.commit();
	}

	private void restoreState() {
		SharedPreferences pref = getSharedPreferences("FIRST_TIME_PREF", MODE_PRIVATE);
		firstTimeOpen = pref.getBoolean("FIRST_TIME", true);
	}

	private void storeSettings() {
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(LANQ, viLang);

		editor.commit();
	}

	/**
	 * Reads the flag written by storeSettings; with no saved value change is false and lang
	 * becomes the empty string.
	 */
	private void restoreSettings() {
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		change = pref.getBoolean(LANQ, false);
		lang = (change) ? "vi" : "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on start rather than on create, so getInstance returns null until the first onStart.
		instance = this;

	}

	/**
	 * Rewrites the default templates' text in the current language and clears their edit flag;
	 * strings are matched by list position, so rows 0 to 2 get template strings 1 to 3 and any
	 * later row gets empty text.
	 */
	public void updateTemplateDefaul() {
		Log.d("updateTemplateDefaul", "true");
		DBAdapter dbAdpater = new DBAdapter(this);
		dbAdpater.open();
		List<TemplateModel> listTemplate = dbAdpater.getAllTemplatesDefaul();
		for (int i = 0; i < listTemplate.size(); i++) {
			String content = "";
			switch (i) {
			case 0:
				content = getResources().getString(R.string.strtemplate1);
				break;
			case 1:
				content = getResources().getString(R.string.strtemplate2);
				break;
			case 2:
				content = getResources().getString(R.string.strtemplate3);
				break;
			default:
				break;
			}
			Log.d("updateTemplateDefaul", "content = " + content);
			TemplateModel model = new TemplateModel(listTemplate.get(i).getId(),
					content);
			model.setEditFlag("0");
			dbAdpater.updateTemplate(model);
		}

		dbAdpater.close();
	}

	/**
	 * Reads through the static context from onCreate rather than this, returning a fixed fallback
	 * text when the resource string is empty.
	 */
	public String getMyString(int id) {
		String text = AutoSMS.getContext().getResources().getString(id);
		if (!text.equalsIgnoreCase(""))
			return text;
		else
			return "not found";
	}

	/**
	 * Fills each badge with a count: schedules matching the current database date and time, unsent
	 * timers, smart responses valid at the current clock, and all templates. Only list sizes are
	 * used after the adapter closes.
	 */
	private void showNotifiaction() {
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		List<ScheduleModel> listSchedule = dbadapter.getScheduleByDateTime(
				DateUtil.getCurrentDBDate(), DateUtil.getCurrentDBTime());
		List<TimerModel> listTimer = dbadapter.getAllUnsentTimer();
		List<SmartResponseModel> listSmartResponse = dbadapter
				.getAllValidResponsesByClock(DateUtil.getCurrentDBDate(),
						DateUtil.getCurrentDBTime());
		List<TemplateModel> listTemplate = dbadapter.getAllTemplates();
		dbadapter.close();

		btnAutoReplyNotification.setText(Integer.toString(listSchedule.size()));
		btnTimerNotifiaction.setText(Integer.toString(listTimer.size()));
		btnSmartReplyNotification.setText(Integer.toString(listSmartResponse
				.size()));
		btnTemplateNotification.setText(Integer.toString(listTemplate.size()));
	}

	/**
	 * Deletion must come first; without it each onCreate would add another copy of the three
	 * defaults.
	 */
	private boolean updateTemplateEntry() {
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		dbAdapter.deleteDefaultTemplates();

		dbAdapter.close();

		createTemplateEntry();

		return true;
	}

	/**
	 * Each default is inserted with id -1 and edit flag "0", the same flag updateTemplateDefaul
	 * sets on them.
	 */
	private boolean createTemplateEntry() {
		int id = -1;

		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		TemplateModel entry = new TemplateModel(id, this.getResources()
				.getString(R.string.strtemplate1));
		entry.setEditFlag("0");
		dbAdapter.addNewTemplate(entry);
		TemplateModel entry1 = new TemplateModel(id, this.getResources()
				.getString(R.string.strtemplate2));
		entry1.setEditFlag("0");
		dbAdapter.addNewTemplate(entry1);
		TemplateModel entry2 = new TemplateModel(id, this.getResources()
				.getString(R.string.strtemplate3));
		entry2.setEditFlag("0");
		dbAdapter.addNewTemplate(entry2);
		dbAdapter.close();
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			if (!lang.equalsIgnoreCase("")) {
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;

				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clearing first keeps items from being added twice, since this runs on every menu
		// opening.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuHelp:
			intent = new Intent(this.getApplicationContext(), Help.class);
			this.startActivity(intent);
			break;
		case R.id.menuFeedback:
			handleClick(feedbackType);

			break;
		case R.id.menuAbout:
			intent = new Intent(this.getApplicationContext(), About.class);
			this.startActivity(intent);
			break;
		case R.id.menuSetting:
			intent = new Intent(getApplicationContext(), Setting.class);
			Bundle b = new Bundle();
			b.putBoolean("settings", true);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.menuReport:
			intent = new Intent(this.getApplicationContext(),
					MainHistoryReport.class);
			this.startActivity(intent);
			break;
		case R.id.menuQuit:

			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Unlike the menu code, this applies the locale even when lang is empty; it must come
			// before the relabelling below so the string lookups use it.
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			if (!lang.equalsIgnoreCase("")) {
				updateTemplateDefaul();
			}
			// Backgrounds and labels are reassigned on each resume so a language change made in
			// another screen shows on return.
			btnAutoReply.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_autoreply));
			btnAutoReply.setText(R.string.strAutoReply);
			btnSmartReply.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_autoresponse));
			btnSmartReply.setText(R.string.strResponsesList);
			btnTemplate.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_template));
			btnTemplate.setText(R.string.strTemplateListTitle);
			btnForward.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_forward));
			btnForward.setText(R.string.strForward);
			btnSearch.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_search));
			btnSearch.setText(R.string.strSearchHeader);
			btTimer.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_smstimer));
			btTimer.setText(R.string.strTimer);
			btnAbout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.about_us));
			btnAbout.setText(R.string.strMenuAbout);
			btnFeedback.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.feedback));
			btnFeedback.setText(R.string.strFeedback);
			btnHelp.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.help));
			btnHelp.setText(R.string.strMenuHelp);
			showNotifiaction();
			
		} catch (Exception e) {
			// Any exception is only logged and a garbage collection requested; steps after the
			// failing one are skipped, so labels or badges may stay stale.
			e.printStackTrace();
			System.gc();
		}
	}

	// check license expired or not, notice user to input license code
	private void checkLicense() {
		// Runs only for non-activated installs. checkExpiredDate returns true, and stores the
		// expired marker itself, once whole days since setup reach Constant.EXPIRED_DAY or the
		// clock reads earlier than the last stored time; 3.5 days after setup truncates to 3.
		try {
			if (!isExpired) {
				if (license.checkExpiredDate()) {
					isExpired = true;
					stopService(intentTimer);

					showExpiredNotice();
				} else {
					// Stamping the current time on each valid launch gives checkExpiredDate its
					// reference, so setting the clock back before this launch is caught next time.
					license.saveDate();
				}
			} else {
				// Already expired: the timer service stops and the popup shows again on every
				// create.
				stopService(intentTimer);
				showExpiredNotice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches go through the LicenseActivationService created in onCreate, so that object
	 * must exist before checkLicense runs.
	 */
	private void showExpiredNotice() {
		if (isActivated) {
			Log.v("Status", "Activated");
			licenseActivation.dismissExpiredDialog();
		}

		else {
			Log.v("Status", "Expired");
			licenseActivation.showExpiredPopup();
		}
	}

	public static Context getContext() {

		return app_context;
	}

	public static AutoSMS getInstance() {
		return instance;
	}

	private void feedBack()
	{
		try {
			String os = android.os.Build.VERSION.SDK;
			
			Intent emailIntent = new Intent();			
			// Build.VERSION.SDK holds the API level as a string; below 10 the stock email app's
			// Welcome activity is opened by class name, otherwise a mailto chooser is shown.
			if (Integer.parseInt(os) < 10) {
				
				emailIntent.setClassName("com.android.email",
						"com.android.email.activity.Welcome");
				startActivity(emailIntent);
			} else {
				
				emailIntent.setAction(Intent.ACTION_SENDTO);	
				// The mailto URI carries empty subject and body parameters; only spaces are then
				// percent-encoded.
				String uriText = "mailto:"
						+ tms_mail + "?subject=" + "&body=";
				uriText = uriText.replace(" ", "%20");
				emailIntent.setData(Uri.parse(uriText));
				startActivity(Intent.createChooser(emailIntent, "Send email"));
			}
		} catch (Exception ex) {
			// Any failure, including no app able to handle the intent, is only logged.
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a type code to a screen: feature screens also get a short guide toast before opening,
	 * help and about open with no toast, feedback starts the email flow and returns, and an
	 * unknown code does nothing.
	 */
	private void handleClick(int type) {
		String mess = null;
		Intent intent = null;
		switch (type) {
		case scheduleType:
			mess = this.getResources().getString(R.string.strScheduleGuide);
			intent = new Intent(this.getApplicationContext(), SchedulesList.class);
			break;
		case smsTimerType:
			mess = this.getResources().getString(R.string.strTimerGuide);
			intent = new Intent(this.getApplicationContext(), TimersList.class);
			break;
		case keywordType:
			mess = this.getResources().getString(R.string.strKeywordGuide);
			intent = new Intent(this.getApplicationContext(), SmartResponsesList.class);
			break;
		case forwardType:
			mess = this.getResources().getString(R.string.strForwardGuide);
			intent = new Intent(this.getApplicationContext(), ForwardSMS.class);
			break;
		case searchType:
			mess = this.getResources().getString(R.string.strSearchGuide);
			intent = new Intent(this.getApplicationContext(), SearchSMS.class);
			break;
		case templateType:
			mess = this.getResources().getString(R.string.strTemplateGuide);
			intent = new Intent(this.getApplicationContext(), TemplateList.class);
			break;
		case helpType:
			intent = new Intent(this.getApplicationContext(), Help.class);
			break;
		case feedbackType:
			feedBack();
			return;
		case aboutUsType:
			intent = new Intent(this.getApplicationContext(), About.class);
			break;
		default:
			break;
		}

		if (mess != null) {
			Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// About, help and feedback open whatever the license state; every other button is gated
		// below.
		if (v == btnAbout || v == btnHelp || v == btnFeedback) {
			if (v == btnAbout) {
				handleClick(aboutUsType);
			}
			if (v == btnHelp) {
				handleClick(helpType);
			}
			if (v == btnFeedback) {
				handleClick(feedbackType);
			}
		} else {
			// With an expired trial that was never activated, any feature button only brings back
			// the license popup.
			if (isExpired && !isActivated) {
				licenseActivation.showExpiredPopup();
			} else {
				if (v == btTimer) {
					handleClick(smsTimerType);
				}
				if (v == btnAutoReply) {
					handleClick(scheduleType);
				}
				if (v == btnSmartReply) {
					handleClick(keywordType);
				}
				if (v == btnTemplate) {
					handleClick(templateType);
				}
				if (v == btnForward) {
					handleClick(forwardType);
				}
				if (v == btnSearch) {
					handleClick(searchType);
				}
			}
		}
	}
}
