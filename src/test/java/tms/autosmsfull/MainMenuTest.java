/*
 * Covers the AutoSMS main menu under PhoneRunner. It checks each feature button's guide toast and
 * target screen, the options-menu entries, badge counts computed from rows seeded through
 * DBAdapter, the Help and Feedback screens, and the language setting. The language test switches
 * locale through the Setting screen. It then compares button labels, menu titles, toasts and the
 * stored default templates with strings resolved directly for en or vi. It repeats after a
 * simulated restart to show the choice is stored.
 */
package tms.autosmsfull;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import phone.PhoneRunner;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class MainMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next started intent; it is null once the queue is empty, so callers that
	 * dereference it expect exactly one start.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Label of a menu button, used both for feature names and for the numeric badges.
	 */
	private String text(AutoSMS menu, int id) {
		return ((Button) menu.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string in the given language through a copied configuration. The app's own locale
	 * stays untouched, so expected values don't depend on the current setting.
	 */
	private String in(String lang, int id) {
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(new Locale(lang));
		return app.createConfigurationContext(config).getString(id);
	}

	/**
	 * Reads the default templates' contents from the database. The language test expects them to
	 * be rewritten whenever the language changes.
	 */
	private List<String> defaultTemplates() {
		DBAdapter db = new DBAdapter(app).open();
		List<String> contents = new ArrayList<String>();
		for (TemplateModel template : db.getAllTemplatesDefaul())
			contents.add(template.getContent());
		db.close();
		return contents;
	}

	/**
	 * The three built-in template texts in one language, in the order the database is expected to
	 * return them.
	 */
	private List<String> templatesIn(String lang) {
		return Arrays.asList(in(lang, R.string.strtemplate1), in(lang, R.string.strtemplate2), in(lang, R.string.strtemplate3));
	}

	/**
	 * Chooses a language in Setting, where picking a radio button must finish the screen. The
	 * menu's resume is then run by hand, as on returning from Setting, so it can redraw in the new
	 * language.
	 */
	private void pickLanguage(AutoSMS menu, int radio) {
		shadowOf(menu).clickMenuItem(R.id.menuSetting);
		Setting setting = App.open(Setting.class);
		setting.findViewById(radio).performClick();
		assertTrue(setting.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
	}

	/**
	 * Resets both the resource configuration and the JVM default locale to US before App.launch.
	 * Any Vietnamese seen afterwards can then only come from the saved setting.
	 */
	private void restartProcess() {
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(Locale.US);
		Locale.setDefault(Locale.US);
		app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
		App.launch();
	}

	@Test
	public void featureButtonsShowTheirGuideAndOpenTheirScreen() {
		AutoSMS menu = App.start();
		// Each row pairs a menu button with the guide string it toasts and the screen class it
		// must start.
		Object[][] features = { { R.id.bAutoReply, R.string.strScheduleGuide, SchedulesList.class },
				{ R.id.bSMSTimer, R.string.strTimerGuide, TimersList.class },
				{ R.id.bAutoResponse, R.string.strKeywordGuide, SmartResponsesList.class },
				{ R.id.bForward, R.string.strForwardGuide, ForwardSMS.class },
				{ R.id.bSearch, R.string.strSearchGuide, SearchSMS.class },
				{ R.id.bTemplates, R.string.strTemplateGuide, TemplateList.class } };
		for (Object[] feature : features) {
			menu.findViewById((Integer) feature[0]).performClick();
			assertEquals(app.getString((Integer) feature[1]), ShadowToast.getTextOfLatestToast());
			// next() must return a start here; a null would fail on getComponent.
			assertEquals(((Class<?>) feature[2]).getName(), next().getComponent().getClassName());
		}
		shadowOf(menu).clickMenuItem(R.id.menuReport);
		assertEquals(MainHistoryReport.class.getName(), next().getComponent().getClassName());
		// Quit finishes the menu activity.
		shadowOf(menu).clickMenuItem(R.id.menuQuit);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void badgesCountValidSchedulesUnsentTimersValidRulesAndTemplates() {
		DBAdapter db = new DBAdapter(app).open();
		// Dates are yyyyMMdd ints and times HHmm, so each window below lies wholly in 2000 or
		// wholly in 2090.
		int[][] windows = { { 20000101, 20000102 }, { 20900101, 20900102 } };
		for (int[] window : windows) {
			ScheduleModel schedule = new ScheduleModel(-1, "busy", window[0], 900, window[1], 1700, "0901234567", 1, -1);
			schedule.setEverydayFlag(1);
			db.addNewSchedule(schedule);
			db.addNewResposne(new SmartResponseModel(-1, "hi", "hello", -1, window[0], 900, window[1], 1700));
		}
		// Same past window as the first schedule, but without the everyday flag.
		ScheduleModel weekly = new ScheduleModel(-1, "weekly", 20000101, 900, 20000102, 1700, "0901234567", 1, -1);
		db.addNewSchedule(weekly);
		// A future timer not yet sent (last argument 0) and a past one already sent (1).
		db.addNewTimer(new TimerModel(-1, "later", 20900101, 900, "0901234567", -1, 0));
		db.addNewTimer(new TimerModel(-1, "done", 20000101, 900, "0901234567", -1, 1));
		TemplateModel mine = new TemplateModel(-1, "my own");
		// Added with edit flag "1"; the template badge is expected to include it.
		mine.setEditFlag("1");
		db.addNewTemplate(mine);
		db.close();

		AutoSMS menu = App.start();
		// Expected badges: 2 of the 3 schedules, 1 timer (the unsent one), 1 of the 2 rules.
		// Templates show 4: the three built-ins compared in the language test plus the one added
		// here.
		assertEquals("2", text(menu, R.id.btnAutoReplyNotification));
		assertEquals("1", text(menu, R.id.btnSMSTimerNotification));
		assertEquals("1", text(menu, R.id.btnAutoResponseNotification));
		assertEquals("4", text(menu, R.id.btnTemplateNotification));
	}

	@Test
	public void helpShowsTheGuideImageUnderItsTitle() {
		AutoSMS menu = App.start();
		shadowOf(menu).clickMenuItem(R.id.menuHelp);
		App.open(Help.class);
		menu.findViewById(R.id.bHelp).performClick();
		Help help = App.open(Help.class);
		assertEquals(app.getString(R.string.strMenuHelp), help.getTitle().toString());
		// Help is opened from both the options menu and the button. The second must carry the help
		// title and the ug drawable as the image background.
		assertEquals(R.drawable.ug, shadowOf(help.findViewById(R.id.helpImage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void feedbackOpensMailChooserToFeedbackAddress() {
		AutoSMS menu = App.start();
		shadowOf(menu).clickMenuItem(R.id.menuFeedback);
		// The menu item and the button must each start a chooser wrapping an ACTION_SENDTO mailto
		// intent.
		Intent fromMenu = next();
		menu.findViewById(R.id.bFeedback).performClick();
		for (Intent chooser : new Intent[] { fromMenu, next() }) {
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertTrue(mail.getData().toString().startsWith("mailto:feedback@mail.example"));
		}
	}

	@Test
	public void languageFollowsTheSettingAndIsKeptOnRestart() {
		AutoSMS menu = App.start();
		assertEquals(templatesIn("en"), defaultTemplates());
		pickLanguage(menu, R.id.radioSettingVN);
		assertEquals(templatesIn("vi"), defaultTemplates());
		assertEquals(in("vi", R.string.strAutoReply), text(menu, R.id.bAutoReply));
		Menu options = new RoboMenu(menu);
		// onMenuOpened is called directly with a RoboMenu so the titles it sets can be read.
		menu.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, options);
		assertEquals(in("vi", R.string.strSetting), options.findItem(R.id.menuSetting).getTitle().toString());
		menu.findViewById(R.id.bSearch).performClick();
		assertEquals(in("vi", R.string.strSearchGuide), ShadowToast.getTextOfLatestToast());
		// Consumes the search screen's start, leaving the queue clear before About is opened.
		next();
		menu.findViewById(R.id.bAboutUs).performClick();
		assertEquals(in("vi", R.string.strMenuAbout), App.open(About.class).getTitle().toString());

		// After the simulated restart, templates, labels and the checked Setting radio must still
		// be Vietnamese.
		restartProcess();
		menu = App.open(AutoSMS.class);
		assertEquals(templatesIn("vi"), defaultTemplates());
		assertEquals(in("vi", R.string.strAutoReply), text(menu, R.id.bAutoReply));
		shadowOf(menu).clickMenuItem(R.id.menuSetting);
		assertTrue(((RadioButton) App.open(Setting.class).findViewById(R.id.radioSettingVN)).isChecked());

		// Switching back to English rewrites the templates again and relabels the menu.
		pickLanguage(menu, R.id.radioSettingEN);
		assertEquals(templatesIn("en"), defaultTemplates());
		assertEquals(in("en", R.string.strAutoReply), text(menu, R.id.bAutoReply));
		menu.findViewById(R.id.bHelp).performClick();
		assertEquals(in("en", R.string.strMenuHelp), App.open(Help.class).getTitle().toString());
	}
}
