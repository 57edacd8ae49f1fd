/*
 * Drives the app's trial and license flow end to end under PhoneRunner. Each test seeds dates
 * through TimerLicenseUtil and starts the menu with App.start. It then checks the static
 * AutoSMS.isExpired and isActivated flags, the activation popup, and which activity or service the
 * app starts or stops. Activation tests point the process-wide HTTP proxy properties at a local
 * LicenseServer so the app's requests land there, and clear them afterwards. Replies arrive
 * asynchronously, so those tests poll with await while draining the main looper.
 */
package tms.autosmsfull;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tms.license_server.TimerLicenseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import phone.LicenseServer;
import phone.PhoneRunner;
import tms.autosmsfull.timer.TimersList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class LicenseTest {
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Menu buttons that must raise the activation popup instead of opening their screen once the
	 * trial is over. About, Help and Feedback are left out because the expired test expects them
	 * to keep working.
	 */
	private static final int[] LOCKED = { R.id.bAutoReply, R.id.bSMSTimer, R.id.bAutoResponse, R.id.bForward,
			R.id.bSearch, R.id.bTemplates };
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A new TimerLicenseUtil on each call. Tests use it both to seed dates before App.start and to
	 * read the app's verdict afterwards.
	 */
	private TimerLicenseUtil license() {
		return new TimerLicenseUtil(app);
	}

	/**
	 * Pops the next started activity and names it: the component class for explicit intents, the
	 * action for implicit ones such as the feedback chooser, or null when nothing started. Each
	 * call consumes one entry, so an unconsumed start would shift later checks.
	 */
	private String next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	/**
	 * Returns the newest dialog and fails unless it is showing and holds the license code field,
	 * which is what identifies it as the activation popup.
	 */
	private Dialog popup() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(R.id.editLicenseCode) != null);
		return dialog;
	}

	/**
	 * Types a key and presses Activate; passing an empty key exercises the empty-key warning.
	 */
	private void activate(Dialog popup, String key) {
		((EditText) popup.findViewById(R.id.editLicenseCode)).setText(key);
		popup.findViewById(R.id.btnActivate).performClick();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
	 * so posted results reach the UI. It returns quietly on timeout, so callers assert the
	 * condition again afterwards.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Message of the newest AlertDialog; String.valueOf turns a null message into the text null
	 * rather than throwing.
	 */
	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void newInstallRunsTheTrialAndKeepsItOnRestart() {
		AutoSMS menu = App.start();
		// A fresh install reports first open and no expiry and shows no popup, so the timer button
		// leads straight to TimersList.
		assertTrue(license().isFirstTimeOpen());
		assertFalse(AutoSMS.isExpired);
		assertNull(ShadowDialog.getLatestDialog());
		menu.findViewById(R.id.bSMSTimer).performClick();
		assertEquals(TimersList.class.getName(), next());

		// Relaunching and reopening the menu must keep the trial unexpired.
		App.launch();
		App.open(AutoSMS.class);
		assertFalse(AutoSMS.isExpired);
		assertFalse(license().checkExpired());
	}

	@Test
	public void expiresAfterSevenDays() {
		// A setup date eight days back puts the install past the trial. The app must then stop
		// TimerService and show the popup.
		license().saveSetupDate(new Date(System.currentTimeMillis() - 8 * DAY));
		App.start();
		assertTrue(AutoSMS.isExpired);
		assertTrue(license().checkExpired());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		popup();
	}

	@Test
	public void expiresWhenClockIsSetBack() {
		license().saveSetupDate(new Date());
		// Stores a last-seen time two days ahead, in the format the app reads. The real clock then
		// looks as if it had been turned back, even though setup was today.
		license().saveDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2 * DAY)));
		App.start();
		assertTrue(AutoSMS.isExpired);
		assertTrue(license().checkExpired());
		popup();
	}

	@Test
	public void trialHoldsInZoneBehindGmt() {
		TimeZone zone = TimeZone.getDefault();
		// A zone five hours behind GMT makes local and UTC dates differ for part of each day. The
		// trial must still not expire on a first start and restart.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			App.start();
			App.launch();
			App.open(AutoSMS.class);
			assertFalse(AutoSMS.isExpired);
		} finally {
			// The default zone is global to the JVM, so it is restored even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void expiredCopyLocksFeaturesButNotAboutHelpFeedbackAcrossRestart() {
		license().saveSetupDate(new Date(System.currentTimeMillis() - 8 * DAY));
		AutoSMS menu = App.start();
		// Consumes the TimerService stop from the first start, so the check below sees the stop
		// caused by the restart.
		shadowOf(app).getNextStoppedService();
		App.launch();
		menu = App.open(AutoSMS.class);
		assertTrue(AutoSMS.isExpired);
		assertTrue(license().checkExpired());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Dialog shown = popup();
		shown.findViewById(R.id.btnBuy).performClick();
		// Buy dismisses the popup.
		assertFalse(shown.isShowing());
		for (int id : LOCKED) {
			menu.findViewById(id).performClick();
			// A locked feature opens no screen. A new popup appears instead, and assertNotSame
			// proves it is not the one just dismissed.
			assertNull(next());
			assertNotSame(shown, popup());
			shown = popup();
			// Dismisses each popup so the next click must raise its own.
			shown.findViewById(R.id.btnBuy).performClick();
		}
		// Locked buttons show no guide toast, unlike the feature buttons in an active copy.
		assertEquals(0, ShadowToast.shownToastCount());
		menu.findViewById(R.id.bAboutUs).performClick();
		assertEquals(About.class.getName(), next());
		menu.findViewById(R.id.bHelp).performClick();
		assertEquals(Help.class.getName(), next());
		menu.findViewById(R.id.bFeedback).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next());
	}

	@Test
	public void aboutEarlyActivateSendsKeyToServerWhichRefuses() throws Exception {
		AutoSMS menu = App.start();
		// This device id must appear as the imei element in the request the server receives.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf(menu).clickMenuItem(R.id.menuAbout);
		About about = App.open(About.class);
		assertEquals(app.getString(R.string.strMenuAbout), about.getTitle().toString());
		assertEquals(app.getString(R.string.strAbout1), ((TextView) about.findViewById(R.id.txtTrail)).getText().toString());
		about.findViewById(R.id.btnEarlyActivate).performClick();
		Dialog popup = popup();
		try (LicenseServer server = new LicenseServer()) {
			// Proxy settings route the app's plain HTTP through the local server. They are
			// JVM-wide, hence cleared in finally.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			activate(popup, "KEY-1234");
			String refused = app.getString(R.string.strFailedActivation_KeyInvalid);
			// The refusal comes back off the main thread; wait until the invalid-key alert shows.
			await(() -> refused.equals(message()));
			assertEquals(refused, message());
			assertTrue(server.requests.get(0).contains("<imei>356938035643809</imei><license>KEY-1234</license>"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// A refused key leaves the app unactivated and the popup open for another try. Buy still
		// closes it, and About stays reachable.
		assertFalse(AutoSMS.isActivated);
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.btnBuy).performClick();
		assertFalse(popup.isShowing());
		menu.findViewById(R.id.bAboutUs).performClick();
		assertEquals(About.class.getName(), next());
	}

	@Test
	public void popupWarnsOnEmptyKeyNoNetworkAndNoServer() throws Exception {
		license().saveSetupDate(new Date(System.currentTimeMillis() - 8 * DAY));
		App.start();
		Dialog popup = popup();
		activate(popup, "");
		assertEquals(app.getString(R.string.strKeyCodeNull), message());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app must warn about the connection. The original network info
		// is put back before the next case.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activate(popup, "KEY-1234");
		assertEquals(app.getString(R.string.strNetWorkConnectionError), message());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Opened and closed at once, so its port is known but refuses connections, which gives the
		// no-answer path.
		LicenseServer closed = new LicenseServer();
		closed.close();
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.port()));
			activate(popup, "KEY-1234");
			String noAnswer = app.getString(R.string.strMessage);
			// This failure is reported by a toast rather than an alert.
			await(() -> noAnswer.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(noAnswer, ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// After all three failures the popup is still open.
		assertTrue(popup.isShowing());
	}
}
