/*
 * Tests the timer list, the timer editor and TimerService under Robolectric. Timers are written
 * straight through DBAdapter, with dates as yyyymmdd and times as hhmm ints. Screens are built
 * from the intents their openers recorded, and results go back with receiveResult. TimerService
 * works on a real thread named TimerThread, so the service tests poll with await(), and stop()
 * destroys the service and joins that thread.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.PhoneRunner;
import phone.PhoneSms;
import phone.PhoneStore;
import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.template.TemplateModel;
import tms.autosmsfull.template.TemplateSelector;
import tms.autosmsfull.timer.TimerEditor;
import tms.autosmsfull.timer.TimerModel;
import tms.autosmsfull.timer.TimersList;
import tms.autosmsfull.utilities.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class TimerTest {
	/**
	 * 20991231 shows as 31-12-2099 in the list; PAST is always due and FUTURE never is during
	 * these tests.
	 */
	private static final int PAST = 20200101;
	private static final int FUTURE = 20991231;

	private AutoSMS menu;
	private ServiceController<TimerService> svc;

	private TimersList openList() {
		menu.findViewById(R.id.bSMSTimer).performClick();
		return App.open(TimersList.class);
	}

	private static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * Returns the id the database assigned; sent 1 marks a timer that the list hides and the
	 * service skips.
	 */
	private static int addTimer(String content, int date, int time, String contacts, int sent) {
		DBAdapter db = db();
		int id = db.addNewTimer(new TimerModel(-1, content, date, time, contacts, -1, sent));
		db.close();
		return id;
	}

	/**
	 * Opens and closes a connection per call; gives null once the timer has been deleted, as the
	 * list test checks.
	 */
	private static TimerModel timer(int id) {
		DBAdapter db = db();
		TimerModel t = db.getTimerByID(id);
		db.close();
		return t;
	}

	/**
	 * Only reads what the screen asked to start; the activity itself exists only after build()
	 * sets it up from that intent.
	 */
	private static IntentForResult next(Activity from, Class<?> type) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	private static <T extends Activity> T build(Class<T> type, IntentForResult r) {
		return Robolectric.buildActivity(type, r.intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Needs the row laid out as a list child; item 0 of the menu opens the editor and item 1
	 * deletes.
	 */
	private static void contextItem(ListView lv, int pos, int item) {
		assertTrue(lv.getChildAt(pos).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/**
	 * month is 1-based here and shifted to DatePicker's 0-based month; idling the main looper runs
	 * what the OK click posted before the button text is read.
	 */
	private static void pickDate(Activity ed, int year, int month, int day) {
		ed.findViewById(R.id.btnTimerDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * create() runs only onCreate, not onStartCommand; the intent taken is the next service start
	 * the app has queued.
	 */
	private void startService() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimerService.class.getName(), i.getComponent().getClassName());
		svc = Robolectric.buildService(TimerService.class, i).create();
	}

	/**
	 * Up to 200 tries 50 ms apart, about 10 s in all, because the service thread runs on its own;
	 * the last check fails with 'timed out'.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@After
	public void stop() throws InterruptedException {
		if (svc == null) {
			return;
		}
		svc.destroy();
		svc = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("TimerThread")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	/** The polling thread sleeps only after a pass that found no due timer. */
	private static boolean idle() {
		// Finds TimerThread's innermost TimerService frame and answers whether the frame just
		// above it is a sleep call. Sleep directly on top gives true, a database call on top gives
		// false, and no TimerThread gives false.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] s = t.getStackTrace();
			for (int i = 1; t.getName().equals("TimerThread") && i < s.length; i++) {
				if (s[i].getClassName().startsWith(TimerService.class.getName())) {
					return s[i - 1].getMethodName().startsWith("sleep");
				}
			}
		}
		return false;
	}

	@Test
	public void listShowsUnsentTimersAndEditsOrDeletesThem() {
		menu = App.start();
		int longOne = addTimer("Happy birthday to you, my dear friend!", FUTURE, 905, "0901;0902", 0);
		addTimer("Already gone", FUTURE, 905, "0904", 1);
		int shortOne = addTimer("Short", FUTURE, 30, "0903", 0);
		TimersList list = openList();
		ListView lv = list.findViewById(R.id.lvTimers);
		assertEquals(2, lv.getCount());
		assertEquals("Happy birthday to you, my dear...", row(lv, 0, R.id.tvTimerListItemContent));
		assertEquals("Time: 31-12-2099 9:05", row(lv, 0, R.id.tvTimerListItemTime));
		assertEquals("Send to: 0901;0902", row(lv, 0, R.id.tvTimerListItemContacts));
		assertEquals("Time: 31-12-2099 0:30", row(lv, 1, R.id.tvTimerListItemTime));

		list.findViewById(R.id.btTimerNew).performClick();
		// A new timer opens the editor with no extras; a tapped row passes timer_id, as the next
		// test reads.
		assertNull(next(list, TimerEditor.class).intent.getExtras());

		contextItem(lv, 1, 0);
		TimerEditor ed = build(TimerEditor.class, next(list, TimerEditor.class));
		assertEquals("Short", text(ed, R.id.txtTimerMsgContent));

		contextItem(lv, 0, 1);
		assertEquals(1, lv.getCount());
		assertEquals("Short", row(lv, 0, R.id.tvTimerListItemContent));
		assertNull(timer(longOne));
		assertEquals(0, timer(shortOne).isMessageSent());
	}

	@Test
	public void editorSavesTimerFromPickersTemplateAndContactsAndEditKeepsItsTime() {
		menu = App.start();
		PhoneStore.install();
		App.contact("7", "090-111-2222");
		TimersList list = openList();
		list.findViewById(R.id.btTimerNew).performClick();
		IntentForResult edReq = next(list, TimerEditor.class);
		TimerEditor ed = build(TimerEditor.class, edReq);

		ed.findViewById(R.id.btnTimerTemplate).performClick();
		IntentForResult selReq = next(ed, TemplateSelector.class);
		TemplateSelector sel = build(TemplateSelector.class, selReq);
		((RadioGroup) sel.findViewById(R.id.radioTemplates)).check(0);
		sel.findViewById(R.id.btnTemplateSelect).performClick();
		shadowOf(ed).receiveResult(selReq.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		String content = ed.getString(R.string.strtemplate1);
		assertEquals(content, text(ed, R.id.txtTimerMsgContent));
		assertEquals(content.length() + "/160", text(ed, R.id.tvTimerCountWord));

		pickDate(ed, 2099, 12, 31);
		ed.findViewById(R.id.btnTimerTime).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(0, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12-31-2099", text(ed, R.id.btnTimerDate));
		assertEquals("00:30", text(ed, R.id.btnTimerTime));

		((EditText) ed.findViewById(R.id.txtTimerContacts)).setText("0903");
		ed.findViewById(R.id.btnMoreTimer).performClick();
		App.pickContact(ed, R.id.btnTimerContact, "7");
		assertEquals("0903;0901112222;", text(ed, R.id.txtTimerContacts));

		ed.findViewById(R.id.btnTimerDone).performClick();
		assertTrue(ed.isFinishing());
		shadowOf(list).receiveResult(edReq.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
		ListView lv = list.findViewById(R.id.lvTimers);
		assertEquals(1, lv.getCount());
		assertEquals("Time: 31-12-2099 0:30", row(lv, 0, R.id.tvTimerListItemTime));
		assertEquals("Send to: 0903;0901112222;", row(lv, 0, R.id.tvTimerListItemContacts));

		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		edReq = next(list, TimerEditor.class);
		int id = (int) edReq.intent.getLongExtra("timer_id", -1);
		ed = build(TimerEditor.class, edReq);
		assertEquals("00:30", text(ed, R.id.btnTimerTime));
		// Marking the row sent behind the open editor shows that saving an edit resets it to
		// unsent while keeping the untouched date and time.
		DBAdapter db = db();
		TimerModel sent = db.getTimerByID(id);
		sent.setSent(1);
		db.updateTimer(sent);
		db.close();
		ed.findViewById(R.id.btnTimerDone).performClick();
		assertTrue(ed.isFinishing());
		assertEquals(30, timer(id).getTime());
		assertEquals(20991231, timer(id).getDate());
		assertEquals(0, timer(id).isMessageSent());
	}

	@Test
	public void editorMessagesStopTheSaveOrThePick() {
		menu = App.start();
		TimersList list = openList();
		list.findViewById(R.id.btTimerNew).performClick();
		TimerEditor ed = build(TimerEditor.class, next(list, TimerEditor.class));
		EditText content = ed.findViewById(R.id.txtTimerMsgContent);
		EditText numbers = ed.findViewById(R.id.txtTimerContacts);

		content.setText("Hi");
		ed.findViewById(R.id.btnTimerDone).performClick();
		assertEquals(ed.getString(R.string.strContentPhoneEmpty), ShadowToast.getTextOfLatestToast());
		content.setText("");
		numbers.setText("0901");
		ed.findViewById(R.id.btnTimerDone).performClick();
		assertEquals(ed.getString(R.string.strContentPhoneEmpty), ShadowToast.getTextOfLatestToast());

		content.setText("Hi");
		pickDate(ed, 2020, 1, 1);
		ed.findViewById(R.id.btnTimerDone).performClick();
		assertEquals(ed.getString(R.string.strSoonerThanToday), ShadowToast.getTextOfLatestToast());

		// A future date goes in first so that only the numbers remain to refuse; 0901234567 and
		// +84901234567 count as the same number.
		pickDate(ed, 2099, 12, 31);
		numbers.setText("0901234567;0902; +84901234567");
		ed.findViewById(R.id.btnTimerDone).performClick();
		assertEquals(ed.getString(R.string.strDuplicateNumber), ShadowToast.getTextOfLatestToast());

		PhoneStore.install();
		App.pickContact(ed, R.id.btnTimerContact, "8");
		assertEquals(ed.getString(R.string.strNoPhoneNumber), ShadowToast.getTextOfLatestToast());
		assertEquals("0901234567;0902; +84901234567", numbers.getText().toString());

		assertFalse(ed.isFinishing());
		DBAdapter db = db();
		assertEquals(0, db.getAllTimers().size());
		db.close();
	}

	@Test
	public void serviceSendsDueTimerOnceToEachNumberAndLogsIt() throws InterruptedException {
		menu = App.start();
		int id = addTimer("Meet at five", PAST, 2359, "0901;0902", 0);
		DBAdapter db = db();
		db.deleteTemplates();
		db.close();
		startService();
		await(() -> timer(id).isMessageSent() == 1);
		// Ending the thread first keeps PhoneSms.SENT from growing while it is read; the @After
		// call then does nothing.
		stop();

		List<String> sent = new ArrayList<>();
		for (PhoneSms.Sms s : PhoneSms.SENT) {
			sent.add(s.to + ":" + s.text);
		}
		assertEquals(List.of("0901:Meet at five", "0902:Meet at five"), sent);
		db = db();
		List<String> logged = new ArrayList<>();
		for (SMSHistoryModel h : db.getListSMSHistoryByServiceID(id, "2")) {
			logged.add(h.GetContact() + ":" + h.GetContent());
		}
		List<String> templates = new ArrayList<>();
		for (TemplateModel t : db.getAllTemplates()) {
			templates.add(t.getContent());
		}
		db.close();
		assertEquals(sent, logged);
		assertEquals(List.of(menu.getString(R.string.strtemplate1), menu.getString(R.string.strtemplate2),
				menu.getString(R.string.strtemplate3)), templates);
		assertEquals(0, ((ListView) openList().findViewById(R.id.lvTimers)).getCount());
	}

	@Test
	public void serviceLeavesTimersNotDueOrAlreadySent() throws InterruptedException {
		menu = App.start();
		int future = addTimer("Later", FUTURE, 0, "0901", 0);
		addTimer("Done", PAST, 0, "0902", 1);
		startService();
		// Waiting for the sleep instead of a fixed time shows a full pass ran and sent nothing.
		await(TimerTest::idle);
		stop();
		assertTrue(PhoneSms.SENT.isEmpty());
		assertEquals(0, timer(future).isMessageSent());
		assertEquals(1, ((ListView) openList().findViewById(R.id.lvTimers)).getCount());
	}
}
