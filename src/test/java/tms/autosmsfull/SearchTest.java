/*
 * Checks SMS search end to end. Three inbox messages a day apart are inserted through the content
 * resolver, and a keyword is typed into SearchSMS opened from the menu's Search button. The
 * resulting ListView is read row by row and tapped. Matching ignores case and lists newest first.
 * A miss yields a single placeholder row plus a toast, and tapping that row starts nothing.
 */
package tms.autosmsfull;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneRunner;
import phone.PhoneStore;
import tms.autosmsfull.search.SMSModel;
import tms.autosmsfull.search.SearchSMS;
import tms.autosmsfull.search.SearchSMSDetail;
import tms.autosmsfull.utilities.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class SearchTest {
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 86400000L;
	private final long now = System.currentTimeMillis();
	private ListView list;

	@Before
	public void inbox() {
		// Installed before any insert. Two of the three bodies contain lunch in different cases,
		// and the dates run from three days ago to one day ago.
		PhoneStore.install();
		sms("0901111111", now - 3 * DAY, "Lunch at noon?");
		sms("0902222222", now - 2 * DAY, "Meeting moved");
		sms("0903333333", now - DAY, "see you at LUNCH");
	}

	private static void sms(String from, long date, String body) {
		ContentValues v = new ContentValues();
		v.put("thread_id", 1);
		v.put("address", from);
		v.put("date", date);
		v.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	/**
	 * Starts the menu, opens search, types the key and presses search. The list is kept in a field
	 * for label and tap.
	 */
	private SearchSMS search(String key) {
		App.start().findViewById(R.id.bSearch).performClick();
		SearchSMS screen = App.open(SearchSMS.class);
		((EditText) screen.findViewById(R.id.txtSearchSMS)).setText(key);
		screen.findViewById(R.id.btnSearchSMS).performClick();
		list = screen.findViewById(R.id.lvSearchSMS);
		return screen;
	}

	/**
	 * Inflates the row through the adapter to read one of its labels.
	 */
	private String label(int row, int id) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void tap(int row) {
		// Passes the row's view, position and item id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	@Test
	public void keywordListsMatchesOfAnyCaseNewestFirstWithSenderAndTime() {
		search("lunch");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("see you at LUNCH", label(0, R.id.lblSearchContent));
		assertEquals("From: 0903333333", label(0, R.id.lblSearchFrom));
		// The time label applies DateUtil.getTimeStampSMS to the message's own date, one day ago.
		assertEquals("Sent: " + DateUtil.getTimeStampSMS(now - DAY), label(0, R.id.lblSearchSentSMS));
		assertEquals("Lunch at noon?", label(1, R.id.lblSearchContent));
		assertEquals("From: 0901111111", label(1, R.id.lblSearchFrom));
	}

	@Test
	public void tappingAResultOpensThatMessage() {
		search("LUNCH");
		// Row 1 is the older match, from three days ago.
		tap(1);
		SearchSMSDetail detail = App.open(SearchSMSDetail.class);
		assertEquals("Lunch at noon?", ((TextView) detail.findViewById(R.id.lblSearchDetailContent)).getText().toString());
		assertEquals("From 0901111111", ((TextView) detail.findViewById(R.id.lblSearchContactNumber)).getText().toString());
		// Reopening the detail with id 99, which matches no inserted message, leaves the content
		// empty.
		detail = Robolectric.buildActivity(SearchSMSDetail.class, detail.getIntent().putExtra(SMSModel.SMS_MODEL_TAG_ID, 99L)).setup().get();
		assertEquals("", ((TextView) detail.findViewById(R.id.lblSearchDetailContent)).getText().toString());
	}

	@Test
	public void noMatchShowsNoResultRowAndToastAndItsRowOpensNothing() {
		SearchSMS screen = search("dinner");
		// A miss still gives one row: the no-result text with an empty sender.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.strNoResult), label(0, R.id.lblSearchContent));
		assertEquals("", label(0, R.id.lblSearchFrom));
		assertEquals(screen.getString(R.string.strResultSearch), ShadowToast.getTextOfLatestToast());
		tap(0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
