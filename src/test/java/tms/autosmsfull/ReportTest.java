/*
 * Exercises the history reports reached from the menu's Report item. MainHistoryReport hosts three
 * tabs (schedules, timers and keyword rules); their rows and detail screens are checked after
 * seeding rows through DBAdapter. Field initialisers give every test a fresh menu and database
 * handle. The detail test produces real history: it rings calls through PhoneTelephony, broadcasts
 * an incoming SMS built as a raw PDU, and runs TimerService, then counts what PhoneSms recorded as
 * sent. After each test the service is destroyed and its worker thread joined.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import phone.PhoneRunner;
import phone.PhoneSms;
import phone.PhoneTelephony;
import tms.autosmsfull.autoreply.ScheduleModel;
import tms.autosmsfull.reports.AdapterMisscall;
import tms.autosmsfull.reports.AdapterReceivedSMS;
import tms.autosmsfull.reports.AdapterSentSMS;
import tms.autosmsfull.reports.AutoResponseDetail;
import tms.autosmsfull.reports.MainHistoryReport;
import tms.autosmsfull.reports.ScheduleDetail;
import tms.autosmsfull.reports.TimerDetail;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.timer.TimerModel;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class ReportTest {
	/**
	 * Activity class expected behind each tab index 0 to 2.
	 */
	private static final List<Class<? extends Activity>> TABS =
			Arrays.asList(AdapterMisscall.class, AdapterSentSMS.class, AdapterReceivedSMS.class);
	/**
	 * Dates in the database's int form; day() derives yesterday and tomorrow from the local
	 * calendar.
	 */
	private final int today = DateUtil.getCurrentDBDate();
	private final int yesterday = day(-1);
	private final int tomorrow = day(1);
	/**
	 * JUnit creates a new instance per test, so each test gets its own started menu and open
	 * DBAdapter.
	 */
	private AutoSMS menu = App.start();
	private DBAdapter db = new DBAdapter(menu).open();
	/**
	 * Set only by the test that starts TimerService; stopTimers skips cleanup while it is null.
	 */
	private ServiceController<TimerService> timers;

	@After
	public void stopTimers() throws InterruptedException {
		if (timers == null)
			return;
		timers.destroy();
		// Waits up to 5 seconds for each thread named TimerThread to end, so a running timer
		// cannot send into the next test.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("TimerThread"))
				t.join(5000);
	}

	@Test
	public void tabsListAllSchedulesTodaysSentTimersAndTodaysRules() {
		// Only today's sent timer should be listed, not the unsent one or yesterday's. Only the
		// rule whose window covers today should appear, not the 2020 one.
		schedule("Meeting", 20300101, 800, 20300102, 1730, "", 5);
		timer("Sent today", today, 915, 1);
		timer("Not sent yet", today, 915, 0);
		timer("Sent before", yesterday, 915, 1);
		rule("price", "Price is 10", yesterday, tomorrow);
		rule("old", "Old reply", 20200101, 20200102);

		MainHistoryReport report = report();
		TabHost tabs = report.getTabHost();
		assertEquals(0, tabs.getCurrentTab());
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			// Selecting each tab in turn and reading the current TabSpec's indicator collects the
			// three labels.
			labels.add(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
		}
		assertEquals(Arrays.asList("Auto reply", "SMS timer", "Keyword reply"), labels);
		// 20300101 at 800 renders as 01-01-2030 8:00, so dates show day-month-year and the hour
		// loses its leading zero.
		assertEquals(Arrays.asList("Meeting|Time: 01-01-2030 8:00 - 02-01-2030 17:30"), rows(tab(0)));
		assertEquals(Arrays.asList("Sent today|Time: " + DateUtil.dateFormat(today) + " - 9:15"), rows(tab(1)));
		// Rule windows stored as 0 to 2359 show as 0:00 and 23:59.
		assertEquals(Arrays.asList("Price is 10|Time: " + DateUtil.dateFormat(yesterday) + " 0:00 - "
				+ DateUtil.dateFormat(tomorrow) + " 23:59"), rows(tab(2)));
	}

	@Test
	public void detailsCountTheHistoryAndListEachNumberOnce() throws Exception {
		// The schedule covers now for numbers 0901 and 0902. 0901 rings twice, so three calls end
		// and three replies go out.
		schedule("In a meeting", yesterday, 100, tomorrow, 2359, "0901;0902", 5);
		for (String caller : new String[] {"0901", "0902", "0901"})
			PhoneTelephony.ring(caller);
		assertEquals(3, PhoneTelephony.endedCalls);
		// The first sent message is the text the app sent for the schedule; the detail screen must
		// show that same content.
		String busy = PhoneSms.SENT.get(0).text;
		rule("price", "Price is 10", yesterday, tomorrow);
		receive("0903", "What price?");
		// Time 0 today is already due, so starting TimerService sends it at once. The loop waits
		// up to 100 × 50 ms = 5 s for it to be recorded as sent.
		timer("Meet at 9", today, 0, 0);
		timers = Robolectric.buildService(TimerService.class).create();
		for (int i = 0; i < 100 && db.getAllSentTimer().isEmpty(); i++)
			Thread.sleep(50);
		// 6 = 3 schedule replies + 1 keyword reply to 0903 + 2 timer messages to 0904 and 0905.
		assertEquals(6, PhoneSms.SENT.size());

		Activity detail = detail(0, ScheduleDetail.class);
		// The number list shows 0901 once although it called twice.
		assertEquals(Arrays.asList(busy, "3 call(s) received", "3 SMS sent", "0901\n0902\n"), texts(detail,
				R.id.lblReportScheduleContent, R.id.lblReportReceived, R.id.lblHeaderSent, R.id.lblHeaderNumberCalled));
		detail = detail(1, TimerDetail.class);
		assertEquals(Arrays.asList("Meet at 9", "2 SMS sent", "0904\n0905\n"), texts(detail,
				R.id.lblReportTimerContent, R.id.lblReportTimerSent, R.id.lblReportTimerNumberCalled));
		detail = detail(2, AutoResponseDetail.class);
		assertEquals(Arrays.asList("Price is 10", "1 SMS received", "1 SMS sent", "0903\n"), texts(detail,
				R.id.lblReportAutoResponseContent, R.id.lblReportAutoResponseReceived,
				R.id.lblReportAutoResponseSent, R.id.lblReportAutoResponseNumberCalled));
	}

	@Test
	public void detailsWithoutHistoryShowTheNoValueTexts() {
		schedule("In a meeting", yesterday, 0, tomorrow, 2359, "", 5);
		rule("price", "Price is 10", yesterday, tomorrow);
		// With no history the counts read zero and the number list shows its empty text.
		assertEquals(Arrays.asList("In a meeting", "0 call(s) received", "0 SMS sent", "No phone numbers yet."),
				texts(detail(0, ScheduleDetail.class), R.id.lblReportScheduleContent, R.id.lblReportReceived,
						R.id.lblHeaderSent, R.id.lblHeaderNumberCalled));
		assertEquals(Arrays.asList("Price is 10", "0 SMS received", "0 SMS sent", "No phone numbers yet."),
				texts(detail(2, AutoResponseDetail.class), R.id.lblReportAutoResponseContent,
						R.id.lblReportAutoResponseReceived, R.id.lblReportAutoResponseSent,
						R.id.lblReportAutoResponseNumberCalled));
	}

	@Test
	public void deleteHistoryEmptiesOnlyItsOwnTab() {
		schedule("Meeting", 20300101, 800, 20300102, 1730, "", 5);
		timer("Sent today", today, 915, 1);
		rule("price", "Price is 10", yesterday, tomorrow);
		// Deleting tab i's history must clear tabs 0 through i and leave later tabs their one row.
		// For example, after deleting tab 1, tabs 0 and 1 have 0 rows and tab 2 has 1.
		for (int i = 0; i < 3; i++) {
			Activity tab = tab(i);
			RoboMenu options = new RoboMenu(tab);
			tab.onCreateOptionsMenu(options);
			assertEquals(1, options.size());
			assertEquals("Delete history", options.getItem(0).getTitle().toString());
			tab.onOptionsItemSelected(options.getItem(0));
			assertEquals(0, list(tab).getAdapter().getCount());
			for (int j = 0; j < 3; j++)
				assertEquals("tab " + j + " after deleting tab " + i, j <= i ? 0 : 1, rows(tab(j)).size());
		}
	}

	private MainHistoryReport report() {
		// Goes through the menu's options handler, as choosing Report would.
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.menuReport));
		return App.open(MainHistoryReport.class);
	}

	/**
	 * Builds a fresh report and selects the tab, then checks that the tab's content intent targets
	 * the expected class. That activity is then built from the intent so its list can be read.
	 */
	private Activity tab(int index) {
		TabHost tabs = report().getTabHost();
		tabs.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(TABS.get(index).getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TABS.get(index), intent).setup().get();
	}

	/**
	 * Clicks the first row of a tab's list and opens the detail screen it starts.
	 */
	private <T extends Activity> T detail(int index, Class<T> type) {
		ListView list = list(tab(index));
		shadowOf(list).performItemClick(0);
		return App.open(type);
	}

	private static ListView list(Activity tab) {
		return tab.findViewById(R.id.lstItemReport);
	}

	/**
	 * Inflates each row through the adapter with no recycled view and joins its labels as
	 * content|time.
	 */
	private static List<String> rows(Activity tab) {
		ListView list = list(tab);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(texts(row.findViewById(R.id.lblReportContent), row.findViewById(R.id.lblReportTime)));
		}
		return rows;
	}

	private static String texts(TextView content, TextView time) {
		return content.getText() + "|" + time.getText();
	}

	private static List<String> texts(Activity screen, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids)
			texts.add(((TextView) screen.findViewById(id)).getText().toString());
		return texts;
	}

	/**
	 * Every test schedule is everyday, with last argument 0.
	 */
	private void schedule(String content, int fromDate, int fromTime, int toDate, int toTime, String numbers, int max) {
		ScheduleModel schedule = new ScheduleModel(-1, content, fromDate, fromTime, toDate, toTime, numbers, max, 0);
		schedule.setEverydayFlag(1);
		db.addNewSchedule(schedule);
	}

	private void timer(String content, int date, int time, int sent) {
		// Every timer goes to 0904;0905, the numbers the timer detail expects.
		db.addNewTimer(new TimerModel(-1, content, date, time, "0904;0905", 0, sent));
	}

	private void rule(String keyword, String reply, int fromDate, int toDate) {
		// Rules run from 0:00 on fromDate to 23:59 on toDate.
		db.addNewResposne(new SmartResponseModel(-1, keyword, reply, 0, fromDate, 0, toDate, 2359));
	}

	private static void receive(String from, String text) {
		// Carries one PDU in the pdus extra. Idling the main looper lets receivers handle it
		// before this returns.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(from, text)});
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU from a national number, in the GSM 7-bit alphabet (plain ASCII text). */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An odd-length number is padded with F so its digits pair up.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		out.write(0);
		out.write(4);
		// The length written is the real digit count, not the padded one.
		out.write(from.length());
		out.write(0x81);
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.writeBytes(new byte[] {0, 0, 0x21, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
		// The length counts characters, not packed bytes.
		out.write(text.length());
		int bits = 0;
		int acc = 0;
		// Each character adds 7 bits to acc, and a byte is written whenever 8 are held. The 11
		// characters of What price? take 77 bits: 9 full bytes plus one partial.
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				out.write(acc & 0xFF);
		}
		// Flushes the leftover bits as a final byte.
		if (bits > 0)
			out.write(acc);
		return out.toByteArray();
	}

	private static int day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Calendar months start at 0, hence the +1; add() rolls across month and year ends.
		return DateUtil.dateFormatDB(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
}
