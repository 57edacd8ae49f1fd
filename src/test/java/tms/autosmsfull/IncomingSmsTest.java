/*
 * Tests the incoming-SMS features, forwarding and keyword replies. Rules and forward settings are
 * entered through their screens with rule() and forward(), incoming texts are broadcast as real
 * PDUs through receive(), and what the app sent is read from PhoneSms.SENT through sent(). Each
 * test starts at the main menu from App.start(), which also clears PhoneSms.SENT. A later save of
 * the forward screen replaces the earlier setting, which the window checks rely on. Windows are
 * given as ten ints: the start's, then the end's year, 1-based month, day, hour and minute.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.license_server.TimerLicenseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import phone.PhoneRunner;
import phone.PhoneSms;
import phone.PhoneStore;
import tms.autosmsfull.forward.ForwardSMS;
import tms.autosmsfull.reports.SMSHistoryModel;
import tms.autosmsfull.smartresponse.SmartResponseEditor;
import tms.autosmsfull.smartresponse.SmartResponseModel;
import tms.autosmsfull.smartresponse.SmartResponsesList;
import tms.autosmsfull.utilities.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(PhoneRunner.class)
public class IncomingSmsTest {
	/**
	 * Button ids in the order pickWindow needs: start date, start time, end date, end time.
	 */
	private static final int[] RULE = {R.id.btnResponseStartDate, R.id.btnResponseStartTime,
			R.id.btnResponseEndDate, R.id.btnResponseEndTime};
	private static final int[] FWD = {R.id.btnForwardStartDate, R.id.btnForwardStartTime,
			R.id.btnForwardEndDate, R.id.btnForwardEndTime};
	/**
	 * A window from 2000 to the end of 2090 that holds the present, used wherever the time must
	 * not matter.
	 */
	private static final int[] NOW = {2000, 1, 1, 0, 0, 2090, 12, 31, 23, 59};
	/**
	 * The +84 form of 0901234567; settings written with the local form still match it.
	 */
	private static final String SENDER = "+84901234567";

	private AutoSMS menu;

	@Before
	public void start() {
		menu = App.start();
	}

	@Test
	public void keywordListShowsRulesAndOpensEditsAndDeletesThem() {
		// Six keywords and a long reply, both cut in the list to 30 characters plus "...", e.g.
		// the keywords stop at "echo", the 30th character.
		rule("alpha;bravo;charlie;delta;echo;foxtrot", "Thank you for your message, we reply soon", NOW);
		SmartResponsesList list = list();
		ListView lv = list.findViewById(R.id.lvResponsesList);
		idleMainLooper();
		assertEquals(1, lv.getChildCount());
		assertEquals("Keywords:\"alpha;bravo;charlie;delta;echo...\"", text(lv.getChildAt(0), R.id.tvResponsesListItemText));
		assertEquals("Reply:\"Thank you for your message, we...\"", text(lv.getChildAt(0), R.id.tvResponsesListItemReply));
		// List dates are dd-mm-yyyy with unpadded hours.
		assertEquals("From: 01-01-2000 0:00", text(lv.getChildAt(0), R.id.tvResponseListItemStartTime));
		assertEquals("To: 31-12-2090 23:59", text(lv.getChildAt(0), R.id.tvResponseListItemEndTime));
		int id = rules().get(0).getID();

		// A tap opens the editor, for a result, with the rule's keywords.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
		assertEquals("alpha;bravo;charlie;delta;echo;foxtrot", field(result(list, SmartResponseEditor.class), R.id.txtResponseContains));
		// Context item 0 opens the editor with the rule's id in the long extra "smart_response";
		// item 1 deletes the rule.
		contextItem(lv, 0);
		assertEquals(id, shadowOf(list).getNextStartedActivityForResult().intent.getLongExtra("smart_response", 0));
		contextItem(lv, 1);
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(rules().isEmpty());
	}

	@Test
	public void keywordEditorSavesRuleAndSavesEditsOverIt() {
		// A window in the future, ending the day after it starts.
		rule("promo;sale", "Thanks", 2090, 1, 31, 10, 0, 2090, 2, 1, 9, 30);
		SmartResponsesList list = list();
		ListView lv = list.findViewById(R.id.lvResponsesList);
		idleMainLooper();
		lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
		SmartResponseEditor editor = result(list, SmartResponseEditor.class);
		assertEquals("Thanks", field(editor, R.id.txtResponseReply));
		// The editor shows dates as mm-dd-yyyy and zero-padded times, unlike the list.
		assertEquals("01-31-2090 10:00 02-01-2090 09:30", window(editor, RULE));
		set(editor, R.id.txtResponseReply, "See you");
		editor.findViewById(R.id.btnResponseDone).performClick();
		assertTrue(editor.isFinishing());
		List<SmartResponseModel> rules = rules();
		// Saving the edit keeps a single rule, now with the new reply.
		assertEquals(1, rules.size());
		assertEquals("See you", rules.get(0).getReplyMessage());
	}

	@Test
	public void keywordEditorMessagesStopSave() {
		// An existing rule with the keyword promo, for the duplicate check at the end.
		rule("promo", "Thanks", 2090, 1, 1, 10, 0, 2090, 1, 2, 0, 0);
		SmartResponsesList list = list();
		list.findViewById(R.id.btResponseNew).performClick();
		SmartResponseEditor editor = result(list, SmartResponseEditor.class);
		set(editor, R.id.txtResponseContains, "new");
		set(editor, R.id.txtResponseReply, "Hi");
		// A window in the past is refused.
		pickWindow(editor, RULE, 2000, 1, 1, 0, 0, 2000, 1, 2, 0, 0);
		assertStays(editor, R.id.btnResponseDone, R.string.strSoonerThanToday);
		// An end before the start draws the same message.
		pickWindow(editor, RULE, 2090, 2, 1, 0, 0, 2090, 1, 31, 0, 0);
		assertStays(editor, R.id.btnResponseDone, R.string.strSoonerThanToday);
		// Back to NOW, so the content checks are reached.
		pickWindow(editor, RULE, NOW);
		set(editor, R.id.txtResponseReply, "");
		assertStays(editor, R.id.btnResponseDone, R.string.strContentEmpty);
		set(editor, R.id.txtResponseReply, "Hi");
		set(editor, R.id.txtResponseContains, "");
		assertStays(editor, R.id.btnResponseDone, R.string.strContentEmpty);
		set(editor, R.id.txtResponseContains, "Sale;new; SALE");
		// Keywords are trimmed and compared ignoring case, so Sale and SALE clash within one
		// entry, and the message shows the lower-case form.
		assertStays(editor, R.id.btnResponseDone, "The keyword \"sale\" is already used. Please enter a different keyword.");
		set(editor, R.id.txtResponseContains, "new;PROMO");
		// A keyword held by another rule clashes too, e.g. PROMO against promo.
		assertStays(editor, R.id.btnResponseDone, "The keyword \"promo\" is already used. Please enter a different keyword.");
		assertEquals(1, rules().size());
	}

	@Test
	public void forwardSettingSavesWithContactsAndShowsItAgain() {
		PhoneStore.install();
		App.contact("7", "090-111-2222");
		App.contact("8", "0922-333-444");
		ForwardSMS fwd = forwardScreen();
		// From gets the picked number without its dashes, followed by ';'.
		App.pickContact(fwd, R.id.btnForwardContactFrom, "7");
		set(fwd, R.id.txtForwardTo, "+84933444555");
		// A picked To number is added after the typed one.
		App.pickContact(fwd, R.id.btnForwardContactTo, "8");
		pickWindow(fwd, FWD, 2090, 1, 31, 10, 0, 2090, 2, 1, 9, 30);
		fwd.findViewById(R.id.btnForwardDone).performClick();
		assertTrue(fwd.isFinishing());

		fwd = forwardScreen();
		// e.g. 090-111-2222 comes back as 0901112222;.
		assertEquals("0901112222;", field(fwd, R.id.txtForwardFrom));
		assertEquals("+84933444555;0922333444;", field(fwd, R.id.txtForwardTo));
		assertEquals("01-31-2090 10:00 02-01-2090 09:30", window(fwd, FWD));
		set(fwd, R.id.txtForwardTo, "0955666777");
		fwd.findViewById(R.id.btnForwardDone).performClick();
		assertTrue(fwd.isFinishing());
		DBAdapter db = new DBAdapter(menu).open();
		// Saving again replaces the setting instead of adding a second one.
		assertEquals(1, db.countCurrentForwardSMS());
		assertEquals("0955666777", db.getCurrentForwardSMS().getToNumbers());
		db.close();
	}

	@Test
	public void forwardMessagesStopSave() {
		ForwardSMS fwd = forwardScreen();
		// An empty form is refused with the forward error.
		assertStays(fwd, R.id.btnForwardDone, R.string.strForwardError);
		set(fwd, R.id.txtForwardTo, "0911;+84911");
		// 0911 and +84911 are the same number.
		assertStays(fwd, R.id.btnForwardDone, R.string.strDuplicateNumber);
		set(fwd, R.id.txtForwardTo, "0911");
		set(fwd, R.id.txtForwardFrom, "+84922;0933;0922");
		// Duplicates count in From too, even when they are not next to each other.
		assertStays(fwd, R.id.btnForwardDone, R.string.strDuplicateNumber);
		set(fwd, R.id.txtForwardFrom, "0922");
		pickWindow(fwd, FWD, 2090, 1, 1, 10, 0, 2090, 1, 1, 10, 0);
		// A start equal to the end is an invalid time.
		assertStays(fwd, R.id.btnForwardDone, R.string.strTimeInvalid);
		DBAdapter db = new DBAdapter(menu).open();
		// None of the refused saves stored a setting.
		assertEquals(0, db.countCurrentForwardSMS());
		db.close();
	}

	@Test
	public void receivedSmsIsForwardedAndAnswered() {
		forward("0901234567", "0911111111;+84922222222", NOW);
		rule("promo", "Thanks", NOW);
		Intent sms = sms(SENDER, "Big PROMO today");
		// Checks that the manifest routes this action to SMSReceiver before the SMS is sent.
		assertEquals(SMSReceiver.class.getName(), menu.getPackageManager()
				.queryBroadcastReceivers(sms, 0).get(0).activityInfo.name);
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// The receiver runs only once the main looper is idled.
		idleMainLooper();

		// Forwards come first, one per number, with +84922222222 sent as 0922222222. The keyword
		// reply comes after, matched ignoring case and sent to the sender as received.
		assertEquals("0911111111: Big PROMO today|0922222222: Big PROMO today|" + SENDER + ": Thanks", sent());
		DBAdapter db = new DBAdapter(menu).open();
		// Keyword replies are logged under service type "1" with the rule's id; the forwarded
		// copies are not among them.
		List<SMSHistoryModel> history = db.getListSMSHistoryByServiceType("1");
		db.close();
		assertEquals(1, history.size());
		assertEquals(SENDER, history.get(0).GetContact());
		assertEquals("Thanks", history.get(0).GetContent());
		assertEquals(rules().get(0).getID(), history.get(0).GetServiceID());
	}

	@Test
	public void forwardsOnlyFromListedSendersInsideWindow() {
		forward(SENDER + ";0903", "0911111111", NOW);
		// 0901234567 matches the listed +84901234567, while +84909999999 is not listed.
		receive("0901234567", "one");
		receive("+84909999999", "two");
		assertEquals("0911111111: one", sent());

		forward(SENDER, "0911111111", 2000, 1, 1, 0, 0, 2000, 1, 2, 0, 0);
		// Clearing here leaves only what the past and the future windows send, which is nothing.
		PhoneSms.SENT.clear();
		receive(SENDER, "three");
		forward(SENDER, "0911111111", 2090, 1, 1, 0, 0, 2090, 1, 2, 0, 0);
		receive(SENDER, "four");
		assertEquals("", sent());

		// An empty From list forwards from any sender.
		forward("", "0911111111", NOW);
		receive("+84909999999", "five");
		assertEquals("0911111111: five", sent());
	}

	@Test
	public void repliesWhenKeywordIsInsideWordsAnyCaseAndRuleIsValidNow() {
		// hip matches inside SHIPPING; its window opened at 23:59 in 2000, long past.
		rule("hip", "rX", 2000, 1, 1, 23, 59, 2090, 12, 31, 23, 59);
		// today matches Today, and one matching keyword is enough.
		rule("xyz;today", "rY", 2000, 1, 1, 0, 5, 2090, 12, 31, 23, 59);
		// shipping matches too, but its window lies in the future.
		rule("shipping", "rZ", 2090, 1, 1, 0, 0, 2090, 12, 31, 23, 59);
		rule("sale", "rW", NOW);
		receive(SENDER, "SHIPPING Today");
		// Every matching rule replies, in the order the rules were made.
		assertEquals(SENDER + ": rX|" + SENDER + ": rY", sent());
		PhoneSms.SENT.clear();
		receive(SENDER, "hello");
		assertEquals("", sent());
	}

	@Test
	public void expiredTrialNeitherForwardsNorReplies() {
		forward("", "0911111111", NOW);
		rule("promo", "Thanks", NOW);
		// A setup date eight days back makes the next launch mark the app expired.
		new TimerLicenseUtil(menu).saveSetupDate(new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
		App.launch();
		App.open(AutoSMS.class);
		assertTrue(AutoSMS.isExpired);
		receive(SENDER, "promo");
		assertEquals("", sent());
	}

	/**
	 * Each call opens a fresh list from the main menu.
	 */
	private SmartResponsesList list() {
		menu.findViewById(R.id.bAutoResponse).performClick();
		return App.open(SmartResponsesList.class);
	}

	private ForwardSMS forwardScreen() {
		menu.findViewById(R.id.bForward).performClick();
		return App.open(ForwardSMS.class);
	}

	/**
	 * Keywords are ';'-separated; the latest toast becomes the failure message if the save is
	 * refused.
	 */
	private void rule(String keys, String reply, int... w) {
		SmartResponsesList list = list();
		list.findViewById(R.id.btResponseNew).performClick();
		SmartResponseEditor editor = result(list, SmartResponseEditor.class);
		set(editor, R.id.txtResponseContains, keys);
		set(editor, R.id.txtResponseReply, reply);
		pickWindow(editor, RULE, w);
		editor.findViewById(R.id.btnResponseDone).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), editor.isFinishing());
	}

	private void forward(String from, String to, int... w) {
		ForwardSMS fwd = forwardScreen();
		set(fwd, R.id.txtForwardFrom, from);
		set(fwd, R.id.txtForwardTo, to);
		pickWindow(fwd, FWD, w);
		fwd.findViewById(R.id.btnForwardDone).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), fwd.isFinishing());
	}

	private List<SmartResponseModel> rules() {
		DBAdapter db = new DBAdapter(menu).open();
		List<SmartResponseModel> rules = db.getAllResponses();
		db.close();
		return rules;
	}

	/**
	 * Takes the next activity started for a result, checks its class and builds it with that
	 * intent.
	 */
	private static <T extends Activity> T result(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Always long-clicks the first row; idling first lets the list lay out its rows.
	 */
	private static void contextItem(ListView lv, int item) {
		idleMainLooper();
		lv.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idleMainLooper();
	}

	/**
	 * Pass k = 0 and then k = 1 uses ids[2k] and ids[2k+1] with w[5k] to w[5k+4]. Months are
	 * 1-based here, so one is subtracted for the date picker, e.g. 12 gives 11.
	 */
	private static void pickWindow(Activity a, int[] ids, int... w) {
		for (int k = 0; k < 2; k++) {
			a.findViewById(ids[2 * k]).performClick();
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(w[5 * k], w[5 * k + 1] - 1, w[5 * k + 2]);
			ok();
			a.findViewById(ids[2 * k + 1]).performClick();
			((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(w[5 * k + 3], w[5 * k + 4]);
			ok();
		}
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}

	/**
	 * The four button texts joined with spaces, e.g. "01-31-2090 10:00 02-01-2090 09:30".
	 */
	private static String window(Activity a, int[] ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(((TextView) a.findViewById(id)).getText().toString());
		}
		return String.join(" ", texts);
	}

	/**
	 * message is either the exact text or a string resource id.
	 */
	private static void assertStays(Activity a, int done, Object message) {
		a.findViewById(done).performClick();
		assertEquals(message instanceof String ? message : a.getString((Integer) message), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * "to: text" for each SMS, joined with '|' in send order; "" when nothing was sent.
	 */
	private static String sent() {
		List<String> all = new ArrayList<>();
		for (PhoneSms.Sms sms : PhoneSms.SENT) {
			all.add(sms.to + ": " + sms.text);
		}
		return String.join("|", all);
	}

	private static void receive(String from, String text) {
		RuntimeEnvironment.getApplication().sendBroadcast(sms(from, text));
		idleMainLooper();
	}

	/**
	 * One PDU in the pdus extra, with the "3gpp" format telling how to parse it.
	 */
	private static Intent sms(String from, String text) {
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp");
	}

	/** An SMS-DELIVER PDU: no SMSC, the sender's BCD address, GSM 7-bit text packed into octets. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		// A zero-length SMSC field.
		b.write(0);
		// The PDU-type byte of the SMS-DELIVER.
		b.write(4);
		// The address length counts digits, not bytes.
		b.write(digits.length());
		// The type-of-address byte is chosen by whether the number had a leading '+', which is
		// left out of the digits.
		b.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits are written in pairs, the second digit of each pair in the high nibble, with an F
		// pad for an odd count, e.g. 0901 gives 0x90 0x10, and 123 becomes 123F, giving 0x21 0xF3.
		String d = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < d.length(); i += 2) {
			b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// Protocol id and coding scheme 0, a seven-byte timestamp, then the text length counted in
		// septets.
		b.write(new byte[] {0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()}, 0, 10);
		int acc = 0;
		int bits = 0;
		// Each character's 7 bits go above the bits still buffered, and every full byte is written
		// out. For example, with "hi", h (0x68) waits with 7 bits, then i makes 0x34E8 over 14
		// bits, so 0xE8 is written and 0x34 is left. Letters, digits and spaces have the same
		// codes in the GSM alphabet.
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8) {
				b.write(acc & 0xFF);
				acc >>>= 8;
			}
		}
		// Leftover bits, e.g. the 0x34 of "hi", fill the last byte.
		if (bits > 0) {
			b.write(acc);
		}
		return b.toByteArray();
	}
}
