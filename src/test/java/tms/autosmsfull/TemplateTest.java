/*
 * Drives the template screens through their views under Robolectric: the list opened from the
 * start menu, the editor it opens, the inbox importer fed with messages inserted into the SMS
 * provider, and the selector used by the timer editor. Screens are chained by hand, each opened
 * with App.open and its result handed back with back(). rows() reads the list through its adapter,
 * so the assertions see the stored order.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.PhoneRunner;
import phone.PhoneStore;
import tms.autosmsfull.template.TemplateEditor;
import tms.autosmsfull.template.TemplateInboxList;
import tms.autosmsfull.template.TemplateList;
import tms.autosmsfull.template.TemplateSelector;
import tms.autosmsfull.timer.TimerEditor;
import tms.autosmsfull.timer.TimersList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class TemplateTest {
	/**
	 * The three templates of a fresh database, in the order the list shows them.
	 */
	private static final String T1 = "I'm busy right now. I'll call you back later.";
	private static final String T2 = "I'm in a meeting. Please send me a message.";
	private static final String T3 = "I'm driving. I'll call you back as soon as I can.";

	/**
	 * Set by openList(); rows(), tapRow(), menu() and importChecked() all read it, so openList()
	 * must come first in every test.
	 */
	private TemplateList list;

	private TemplateList openList() {
		App.start().findViewById(R.id.bTemplates).performClick();
		return list = App.open(TemplateList.class);
	}

	/**
	 * Builds each row view from the adapter instead of reading laid-out children, so every row is
	 * read whether it is on screen or not.
	 */
	private List<String> rows() {
		ListView lv = list.findViewById(R.id.lvTemplate);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt)).getText().toString());
		}
		return texts;
	}

	private void tapRow(int row) {
		ListView lv = list.findViewById(R.id.lvTemplate);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
	}

	/**
	 * Unlike tapRow(), this needs the row laid out as a child of the list; item 0 opens the editor
	 * and item 1 deletes.
	 */
	private void menu(int row, int item) {
		ListView lv = list.findViewById(R.id.lvTemplate);
		lv.showContextMenuForChild(lv.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * The editor stays open when it refuses the text, so callers pass it to back(), which fails
	 * unless it finished.
	 */
	private TemplateEditor save(TemplateEditor editor, String text) {
		((EditText) editor.findViewById(R.id.txtTemplateMsgContent)).setText(text);
		editor.findViewById(R.id.btnTemplateSave).performClick();
		return editor;
	}

	/** Hands the finished screen's result back to the screen that opened it, as the phone does. */
	private static void back(Activity to, Activity done) {
		assertTrue(done.isFinishing());
		// The finished screen's own start intent serves as the request, with whatever result code
		// and data it set.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Ticks inbox rows in the order given and taps Use; row numbers follow the inbox list, which
	 * shows the newest message first.
	 */
	private TemplateInboxList importChecked(int... rows) {
		list.findViewById(R.id.btTemplateInbox).performClick();
		TemplateInboxList inbox = App.open(TemplateInboxList.class);
		ListView lv = inbox.findViewById(R.id.lvTemplateInbox);
		for (int row : rows) {
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		}
		inbox.findViewById(R.id.btTemplateUse).performClick();
		back(list, inbox);
		return inbox;
	}

	private static void sms(long date, String body) {
		ContentValues v = new ContentValues();
		v.put("address", "0901111111");
		v.put("date", date);
		v.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	@Test
	public void listShowsDefaultsThenUsersAndOpensEditorAndDeletes() {
		openList();
		assertEquals(Arrays.asList(T1, T2, T3), rows());
		list.findViewById(R.id.btTemplateNew).performClick();
		back(list, save(App.open(TemplateEditor.class), "On my way"));
		assertEquals(Arrays.asList(T1, T2, T3, "On my way"), rows());
		tapRow(3);
		assertEquals("On my way", text(App.open(TemplateEditor.class), R.id.txtTemplateMsgContent));
		menu(1, 0);
		assertEquals(T2, text(App.open(TemplateEditor.class), R.id.txtTemplateMsgContent));
		menu(0, 1);
		assertEquals(Arrays.asList(T2, T3, "On my way"), rows());
	}

	@Test
	public void editorChangesATemplate() {
		openList();
		tapRow(0);
		back(list, save(App.open(TemplateEditor.class), "Busy, call later"));
		assertEquals(Arrays.asList("Busy, call later", T2, T3), rows());
	}

	@Test
	public void editorRefusesEmptyTextAndANewDuplicate() {
		openList().findViewById(R.id.btTemplateNew).performClick();
		TemplateEditor editor = save(App.open(TemplateEditor.class), "");
		assertEquals(editor.getString(R.string.strContentEmpty), ShadowToast.getTextOfLatestToast());
		save(editor, T2);
		assertEquals(editor.getString(R.string.strExistTemplate), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor.finish();
		back(list, editor);
		assertEquals(Arrays.asList(T1, T2, T3), rows());
	}

	@Test
	public void inboxImportStoresCheckedMessagesNewestFirst() {
		PhoneStore.install();
		sms(1000, "Call me");
		sms(2000, "Running late");
		sms(3000, "Not this one");
		openList();
		importChecked(2, 1);
		assertEquals(Arrays.asList(T1, T2, T3, "Running late", "Call me"), rows());
		assertFalse(ShadowToast.showedToast(list.getString(R.string.strAddTemplateFail)));
	}

	@Test
	public void inboxImportReportsAStoredText() {
		PhoneStore.install();
		sms(1000, T3);
		sms(2000, "New one");
		openList();
		TemplateInboxList inbox = importChecked(0, 1);
		assertEquals(inbox.getString(R.string.strAddTemplateFail), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(T1, T2, T3, "New one"), rows());
	}

	@Test
	public void selectorReturnsTheChosenTemplateToTheTimerEditorAndNothingWhenNoneChosen() {
		App.start().findViewById(R.id.bSMSTimer).performClick();
		App.open(TimersList.class).findViewById(R.id.btTimerNew).performClick();
		TimerEditor editor = App.open(TimerEditor.class);
		editor.findViewById(R.id.btnTimerTemplate).performClick();
		TemplateSelector selector = App.open(TemplateSelector.class);
		assertEquals(3, ((RadioGroup) selector.findViewById(R.id.radioTemplates)).getChildCount());
		selector.findViewById(R.id.btnTemplateSelect).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		back(editor, selector);
		assertEquals("", text(editor, R.id.txtTimerMsgContent));
		editor.findViewById(R.id.btnTimerTemplate).performClick();
		selector = App.open(TemplateSelector.class);
		((RadioGroup) selector.findViewById(R.id.radioTemplates)).getChildAt(1).performClick();
		selector.findViewById(R.id.btnTemplateSelect).performClick();
		back(editor, selector);
		assertEquals(T2, text(editor, R.id.txtTimerMsgContent));
	}
}
