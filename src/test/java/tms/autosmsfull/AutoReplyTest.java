/*
 * Tests the auto-reply feature end to end. Screens are driven with clicks, schedules are saved
 * through ScheduleEditor and read back with DBAdapter, and calls are faked with
 * PhoneTelephony.ring; PhoneSms.SENT and PhoneTelephony.endedCalls then show what the app did.
 * Each test starts from App.start() or App.launch(), which clear those records, and then opens
 * SchedulesList. The list and the editor's starting intent are kept in fields so that save() can
 * return the editor's result to the list. Dates are computed relative to today, so the tests hold
 * on any day.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.license_server.TimerLicenseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import phone.PhoneRunner;
import phone.PhoneSms;
import phone.PhoneStore;
import phone.PhoneTelephony;
import tms.autosmsfull.autoreply.ScheduleEditor;
import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.autoreply.SchedulesList;
import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.template.TemplateSelector;
import tms.autosmsfull.utilities.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class AutoReplyTest {
	/**
	 * Ordered Sunday to Saturday, so Calendar.DAY_OF_WEEK minus one indexes it.
	 */
	private static final int[] DAYS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
			R.id.thursday, R.id.friday, R.id.saturday};
	/**
	 * Some tests use this number as +84901234567, and the app treats that form as the same number.
	 */
	private static final String NUM = "0901234567";
	private SchedulesList list;
	/**
	 * The intent that started the open editor, kept so save() can deliver the editor's result to
	 * it.
	 */
	private Intent request;

	private void openList(AutoSMS menu) {
		menu.findViewById(R.id.bAutoReply).performClick();
		list = App.open(SchedulesList.class);
	}

	/**
	 * Peeks at the intent before App.open consumes it; after the open it is gone from the queue. A
	 * null content or numbers argument leaves that field as the editor filled it, which edits rely
	 * on.
	 */
	private ScheduleEditor editor(String content, String numbers) {
		request = shadowOf(list).peekNextStartedActivity();
		ScheduleEditor e = App.open(ScheduleEditor.class);
		set(e, R.id.txtScheduleMsgContent, content);
		set(e, R.id.txtScheduleEffectiveNum, numbers);
		return e;
	}

	private ScheduleEditor add(String content, String numbers) {
		list.findViewById(R.id.btnScheduleAddNew).performClick();
		return editor(content, numbers);
	}

	private static void set(Activity a, int id, String text) {
		if (text != null) ((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The current moment shifted by whole days, e.g. day(-1) is yesterday at this same time.
	 */
	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	/**
	 * For a date dialog x, y and z are the year, the 0-based month and the day, as Calendar gives
	 * them; for a time dialog they are the hour and minute, and z is unused. Idling the looper
	 * lets the dialog's callback update the editor before the next step.
	 */
	private static void pick(Activity a, int button, int x, int y, int z) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(x, y, z);
		else ((TimePickerDialog) d).updateTime(x, y);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** An every-day window from day offset/HHmm to day offset/HHmm. */
	private static void every(ScheduleEditor e, int fromDay, int fromTime, int toDay, int toTime) {
		Calendar s = day(fromDay), t = day(toDay);
		pick(e, R.id.btnScheduleStartDate, s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DATE));
		pick(e, R.id.btnScheduleEndDate, t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DATE));
		times(e, fromTime, toTime);
	}

	/**
	 * HHmm values are split into hour and minute, e.g. 1730 gives 17 and 30, and 5 gives 0 and 5.
	 */
	private static void times(ScheduleEditor e, int from, int to) {
		pick(e, R.id.btnScheduleStartTime, from / 100, from % 100, 0);
		pick(e, R.id.btnScheduleEndTime, to / 100, to % 100, 0);
	}

	/** A weekday schedule on the days at these offsets from today, with daily times. */
	private static void weekly(ScheduleEditor e, int from, int to, int... offsets) {
		// Ticks the weekday of each offset, e.g. offsets 0 and 2 tick today and the day after
		// tomorrow.
		for (int o : offsets) e.findViewById(DAYS[(day(o).get(Calendar.DAY_OF_WEEK) - 1) % 7]).performClick();
		times(e, from, to);
	}

	/**
	 * Spinner position n is stored as the schedule's SMS limit, e.g. position 3 gives getMaxSMS()
	 * 3.
	 */
	private static void max(ScheduleEditor e, int n) {
		((Spinner) e.findViewById(R.id.listNumber)).setSelection(n);
	}

	/**
	 * The latest toast becomes the failure message, so a refused save reports why. Handing the
	 * editor's result code and intent to the list plays the editor's return, which the list needs
	 * in order to show the new row.
	 */
	private void save(ScheduleEditor e) {
		e.findViewById(R.id.btnScheduleDone).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), e.isFinishing());
		shadowOf(list).receiveResult(request, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/**
	 * Resets the toasts first, so the returned text comes from this click and not from an earlier
	 * one.
	 */
	private static String refused(ScheduleEditor e) {
		ShadowToast.reset();
		e.findViewById(R.id.btnScheduleDone).performClick();
		assertFalse(e.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves an every-day schedule whose window (yesterday 00:05 to tomorrow 23:00) holds now. */
	private void now(String content, String numbers, int max) {
		ScheduleEditor e = add(content, numbers);
		every(e, -1, 5, 1, 2300);
		max(e, max);
		save(e);
	}

	/**
	 * The reply an every-day schedule made by now() sends: the content, a newline, then the window
	 * with dd/mm/yyyy dates and unpadded hours, e.g. 0:05.
	 */
	private static String busyNow(String content) {
		return String.format("%s\n (Busy From:  %2$td/%2$tm/%2$tY 0:05 - To:  %3$td/%3$tm/%3$tY 23:00)",
				content, day(-1), day(1));
	}

	/**
	 * Takes the expected number of ended calls, then pairs of number and text in send order;
	 * assertSent(0) checks that no call was ended and nothing was sent.
	 */
	private static void assertSent(int ended, String... toAndText) {
		assertEquals(ended, PhoneTelephony.endedCalls);
		assertEquals(toAndText.length / 2, PhoneSms.SENT.size());
		for (int i = 0; i < toAndText.length; i += 2) {
			assertEquals(toAndText[i], PhoneSms.SENT.get(i / 2).to);
			assertEquals(toAndText[i + 1], PhoneSms.SENT.get(i / 2).text);
		}
	}

	/**
	 * Opens and closes its own database connection on each call, so it reads the rows as the app
	 * has left them.
	 */
	private List<ScheduleModel> stored() {
		DBAdapter db = new DBAdapter(list).open();
		List<ScheduleModel> all = db.getAllSchedules();
		db.close();
		return all;
	}

	@Test
	public void listShowsSchedulesAndOpensEditsOrDeletesThem() {
		openList(App.start());
		String longText = "Sorry, I am in a long meeting until tonight";
		// The long text is also what remains after the weekday schedule is deleted at the end.
		now(longText, "0901;0902", 1);
		ScheduleEditor e = add("Gym", "0903");
		weekly(e, 800, 1730, 0);
		save(e);
		ListView lv = list.findViewById(R.id.livScheduleList);
		ShadowLooper.idleMainLooper();
		assertEquals(2, lv.getChildCount());
		View row = lv.getChildAt(0);
		// Content longer than 30 characters is cut to its first 30 plus "...".
		assertEquals(longText.substring(0, 30) + "...", text(row, R.id.tvScheduleContent));
		assertEquals("Repeat: Every day", text(row, R.id.tvScheduleRepeat));
		// Every-day rows show dates as dd-mm-yyyy with '-', unlike the '/' in the reply text.
		assertEquals(String.format("From:  %td-%<tm-%<tY 0:05", day(-1)), text(row, R.id.tvScheduleStartTime));
		assertEquals(String.format("To:  %td-%<tm-%<tY 23:00", day(1)), text(row, R.id.tvScheduleEndTime));
		assertEquals("Send to: 0901;0902", text(row, R.id.tvScheduleContacts));
		View weekly = lv.getChildAt(1);
		// Day names in Sunday-first order, indexed by today's DAY_OF_WEEK minus one.
		String today = list.getString(new int[]{R.string.strSunday, R.string.strMonday, R.string.strTuesday,
				R.string.strWednesday, R.string.strThursday, R.string.strFriday, R.string.strSaturday}
				[day(0).get(Calendar.DAY_OF_WEEK) - 1]);
		assertEquals("Repeat: " + today, text(weekly, R.id.tvScheduleRepeat));
		// Weekday rows show only the times, with no dates.
		assertEquals("From: 8:00", text(weekly, R.id.tvScheduleStartTime));
		assertEquals("To: 17:30", text(weekly, R.id.tvScheduleEndTime));

		// A tap opens the editor on that schedule.
		lv.performItemClick(weekly, 1, lv.getItemIdAtPosition(1));
		assertEquals("Gym", text(App.open(ScheduleEditor.class), R.id.txtScheduleMsgContent));
		// Context menu item 0 also opens the editor; item 1 deletes the schedule, leaving one row
		// in the list and one in the database.
		contextMenu(row, 0);
		assertEquals(longText, text(App.open(ScheduleEditor.class), R.id.txtScheduleMsgContent));
		contextMenu(weekly, 1);
		assertEquals(1, lv.getCount());
		assertEquals(1, stored().size());
		assertEquals(longText, stored().get(0).getContent());
	}

	/**
	 * Long-clicks the row, clicks an item in the dialog's list, then idles so the action and the
	 * list refresh run.
	 */
	private static void contextMenu(View row, int item) {
		row.performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(item), item, item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void editorCreatesWeekdayScheduleWithTemplateAndContactThenEditsIt() {
		openList(App.start());
		// The store is installed before App.contact, so the contact row has somewhere to go.
		PhoneStore.install();
		App.contact("7", "090-999-8888");
		ScheduleEditor e = add(null, NUM);

		e.findViewById(R.id.btnScheduleTemplate).performClick();
		// Keeps the editor's request so the selector's result can be handed back to it.
		Intent pick = shadowOf(e).peekNextStartedActivityForResult().intent;
		TemplateSelector selector = App.open(TemplateSelector.class);
		// The view with id 1 is the template that the next assertion expects to be strtemplate2.
		selector.findViewById(1).performClick();
		selector.findViewById(R.id.btnTemplateSelect).performClick();
		shadowOf(e).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		String template = e.getString(R.string.strtemplate2);
		assertEquals(template, text(e, R.id.txtScheduleMsgContent));

		e.findViewById(R.id.btnMoreSchedule).performClick();
		App.pickContact(e, R.id.btnScheduleContact, "7");
		// The picked number is added without its dashes and followed by ';', e.g. 090-999-8888
		// becomes 0909998888;.
		assertEquals(NUM + ";0909998888;", text(e, R.id.txtScheduleEffectiveNum));
		// Today and two days on, so two day flags are set and the every-day flag is not.
		weekly(e, 800, 1730, 0, 2);
		max(e, 3);
		save(e);
		ScheduleModel s = stored().get(0);
		assertEquals(0, s.getEverydayFlag());
		assertEquals(2, s.getMondayFlag() + s.getTuesdayFlag() + s.getWednesdayFlag() + s.getThurdayFlag()
				+ s.getFridayFlag() + s.getSaturdayFlag() + s.getSundayFlag());
		assertEquals(800, s.getStartTime());
		assertEquals(1730, s.getEndTime());
		assertEquals(3, s.getMaxSMS());
		assertEquals(template, s.getContent());

		ListView lv = list.findViewById(R.id.livScheduleList);
		ShadowLooper.idleMainLooper();
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		// Null numbers keep the saved ones; only the content changes.
		e = editor("Driving", null);
		e.findViewById(R.id.everyday).performClick();
		// Switching to every day clears the day flags; the window runs from 23:00 today to 09:00
		// three days on.
		every(e, 0, 2300, 3, 900);
		save(e);
		assertEquals(1, stored().size());
		s = stored().get(0);
		assertEquals("Driving", s.getContent());
		assertEquals(1, s.getEverydayFlag());
		assertEquals(0, s.getMondayFlag() + s.getTuesdayFlag() + s.getWednesdayFlag() + s.getThurdayFlag()
				+ s.getFridayFlag() + s.getSaturdayFlag() + s.getSundayFlag());
		assertEquals(2300, s.getStartTime());
		// The end date is stored as a yyyyMMdd integer built from the end day.
		assertEquals(Integer.parseInt(String.format("%tY%<tm%<td", day(3))), s.getEndDate());
		ShadowLooper.idleMainLooper();
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		e = App.open(ScheduleEditor.class);
		assertEquals("23:00", text(e, R.id.btnScheduleStartTime));
		// The editor shows dates back as mm-dd-yyyy.
		assertEquals(String.format("%tm-%<td-%<tY", day(3)), text(e, R.id.btnScheduleEndDate));
	}

	@Test
	public void ringingCallFromScheduledNumberIsEndedAndAnsweredBySms() throws Exception {
		openList(App.start());
		// A limit of 2: the one reply spends one, leaving 1.
		now("In a meeting", NUM, 2);
		PhoneTelephony.ring(NUM);
		assertSent(1, NUM, busyNow("In a meeting"));
		assertEquals(1, stored().get(0).getMaxSMS());
		DBAdapter db = new DBAdapter(list).open();
		// Auto-reply history is kept under service type "0".
		List<SMSHistoryModel> history = db.getListSMSHistoryByServiceType("0");
		db.close();
		assertEquals(1, history.size());
		assertEquals(NUM, history.get(0).GetContact());
		assertEquals(busyNow("In a meeting"), history.get(0).GetContent());
		// The phone reports the SMS sent and delivered; the receivers waiting for that then leave.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		sms.getSentIntents().get(0).send();
		sms.getDeliveryIntents().get(0).send();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(list.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).isEmpty());
		assertTrue(shadowOf(list.getApplication()).getReceiversForIntent(new Intent("SMS_DELIVERED")).isEmpty());
	}

	@Test
	public void editorMessagesStopTheSave() {
		openList(App.start());
		now("Meeting", NUM, 1);
		// Both fields are empty, and the empty content is reported first.
		ScheduleEditor e = add("", "");
		assertEquals(e.getString(R.string.strContentEmpty), refused(e));
		set(e, R.id.txtScheduleMsgContent, "Busy");
		// Choosing weekdays without ticking any day is refused.
		e.findViewById(R.id.chooseday).performClick();
		assertEquals(e.getString(R.string.strChooseDay), refused(e));
		String sooner = e.getString(R.string.strSoonerThanTime);
		// A start time of 10:00 after an end time of 09:00 is refused.
		weekly(e, 1000, 900, 0);
		assertEquals(sooner, refused(e));
		e.findViewById(R.id.everyday).performClick();
		// A start date two days on, after an end date of tomorrow, is refused.
		every(e, 2, 1000, 1, 1000);
		assertEquals(sooner, refused(e));
		// A window lying wholly in the past draws the same message.
		every(e, -3, 1000, -1, 1000);
		assertEquals(sooner, refused(e));
		// A window from 00:00 today to 00:00 two days on, which holds now.
		every(e, 0, 0, 2, 0);
		set(e, R.id.txtScheduleEffectiveNum, "0902;+84902");
		// 0902 and +84902 count as the same number, +84 standing for the leading 0.
		assertEquals(e.getString(R.string.strDuplicateNumber), refused(e));
		set(e, R.id.txtScheduleEffectiveNum, "0902;+84901234567");
		// +84901234567 is NUM, already in the first schedule, so the save is refused as existing.
		assertEquals(e.getString(R.string.strScheduleValueExist), refused(e));
		set(e, R.id.txtScheduleEffectiveNum, "0902");
		// Once only 0902 remains, the save goes through, giving two schedules.
		save(e);
		assertEquals(2, stored().size());
	}

	@Test
	public void everyDayScheduleAnswersOnlyInsideItsWindow() {
		openList(App.start());
		now("Now", NUM, 5);
		ScheduleEditor e = add("Later", "0907654321");
		// The second schedule starts in two days, so only the first holds now.
		every(e, 2, 1000, 3, 1000);
		max(e, 5);
		save(e);
		// Numbers in no schedule that is active now get no reply, and their calls are not ended.
		PhoneTelephony.ring("0907654321");
		PhoneTelephony.ring("0999999999");
		assertSent(0);
		PhoneTelephony.ring("+84901234567");
		// NUM in +84 form matches the first schedule, and the reply goes to the number as the call
		// reported it.
		assertSent(1, "+84901234567", busyNow("Now"));
	}

	@Test
	public void weekdayScheduleAnswersOnTickedDaysInsideItsTimesInChosenLanguage() {
		// Chooses Vietnamese by hand instead of calling App.start(), which picks English.
		App.launch();
		App.open(Setting.class).findViewById(R.id.radioSettingVN).performClick();
		App.launch();
		openList(App.open(AutoSMS.class));
		ScheduleEditor e = add("Bận họp", NUM);
		// 0:00 to 23:59 on today and tomorrow covers the whole of today.
		weekly(e, 0, 2359, 0, 1);
		max(e, 5);
		save(e);
		e = add("Other days", "0902");
		// Offsets 2 and 3 never fall on today.
		weekly(e, 0, 2359, 2, 3);
		max(e, 5);
		save(e);
		int hour = day(0).get(Calendar.HOUR_OF_DAY);
		e = add("Other times", "0903");
		// A one-hour window in the other half of the day, e.g. at 09:00 it is 20:00 to 21:00, so
		// it never holds now.
		weekly(e, hour < 12 ? 2000 : 500, hour < 12 ? 2100 : 600, 0, 1);
		max(e, 5);
		save(e);
		PhoneTelephony.ring("0902");
		PhoneTelephony.ring("0903");
		assertSent(0);
		PhoneTelephony.ring(NUM);
		// Weekday replies give only the times, with the chosen language's labels.
		assertSent(1, NUM, "Bận họp\n (Bận Từ:  0:00 - Đến:  23:59)");
	}

	@Test
	public void allNumbersScheduleAnswersOnlyWhenNoNumberScheduleSent() {
		openList(App.start());
		now("Specific", NUM, 1);
		// Empty numbers make the schedule apply to every caller.
		now("Everyone", "", 5);
		PhoneTelephony.ring(NUM);
		PhoneTelephony.ring("0912000000");
		PhoneTelephony.ring(NUM);
		// NUM's own schedule answers first and spends its one SMS; the other caller and NUM's
		// second call then get the all-numbers reply, and all three calls are ended.
		assertSent(3, NUM, busyNow("Specific"), "0912000000", busyNow("Everyone"), NUM, busyNow("Everyone"));
	}

	@Test
	public void spentQuotaStillEndsTheCallButSendsNothing() {
		openList(App.start());
		now("Once", NUM, 1);
		PhoneTelephony.ring(NUM);
		PhoneTelephony.ring(NUM);
		// The second call is still ended, although no SMS remains to send.
		assertSent(2, NUM, busyNow("Once"));
		assertEquals(0, stored().get(0).getMaxSMS());
	}

	@Test
	public void expiredTrialLeavesCallsAlone() {
		AutoSMS menu = App.start();
		openList(menu);
		now("Meeting", NUM, 5);
		// A setup date eight days back is enough for the next launch to mark the app expired.
		new TimerLicenseUtil(menu).saveSetupDate(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
		App.launch();
		App.open(AutoSMS.class);
		assertTrue(AutoSMS.isExpired);
		PhoneTelephony.ring(NUM);
		// No call is ended and nothing is sent.
		assertSent(0);
	}
}
