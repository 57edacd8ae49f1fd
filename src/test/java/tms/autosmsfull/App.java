/*
 * Helpers that drive the app as the phone would. launch() clears the app's statics and the fake
 * phone's records and then starts the launcher activity. open() takes the activity the app started
 * last, checks its class and builds it. start() combines these to reach the main menu in English,
 * and contact() with pickContact() let a test answer the contact picker.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSms;
import phone.PhoneTelephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as the phone does, for the tests. */
public final class App {
	private App() {
	}

	/** Starts the app from its launcher intent as a new install does, picks English and returns the main menu. */
	public static AutoSMS start() {
		// The first launch is expected to start Setting; once a language is chosen, the second
		// launch starts AutoSMS.
		launch();
		open(Setting.class).findViewById(R.id.radioSettingEN).performClick();
		launch();
		return open(AutoSMS.class);
	}

	/**
	 * Starts the launcher activity in a new process, as a tap on the app's icon does: the app's
	 * statics start over (Robolectric keeps them from test to test) and so does the phone's record.
	 */
	public static void launch() {
		// Robolectric keeps these statics between tests, so each is reset before the launch.
		AutoSMS.mTelephonyMgr = null;
		AutoSMS.isExpired = false;
		AutoSMS.isActivated = false;
		// Each launch begins with no sent SMS and no ended calls, so a test's assertions count
		// only its own work.
		PhoneSms.SENT.clear();
		PhoneTelephony.endedCalls = 0;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Puts a contact with one phone number in the phone's contacts store (PhoneStore). */
	public static void contact(String id, String phone) {
		ContentValues row = new ContentValues();
		row.put("contact_id", id);
		row.put("display_name", "Contact " + id);
		row.put("data1", phone);
		// The row carries contact_id, display_name and data1, the columns the app's contact
		// reading is given here.
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/data/phones"), row);
	}

	/** Presses a contact button and picks the contact with this id, as the phone's picker answers. */
	public static void pickContact(Activity a, int button, String id) {
		a.findViewById(button).performClick();
		// Takes the picker request the button started, so the result below can be delivered to it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
	}

	/** Opens the activity that was started last, which must be of the given type. */
	public static <T extends Activity> T open(Class<T> type) {
		// Removes the intent from the started-activity queue, so each started activity can be
		// opened only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
