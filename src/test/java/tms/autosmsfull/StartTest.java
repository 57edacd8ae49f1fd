/*
 * Checks the first launch end to end under Robolectric. The launcher intent must point at
 * MainActivity. The language screen stays open through Back and finishes once English is clicked.
 * After that, MainActivity finishes during setup, and the AutoSMS menu's template-notification
 * button reads 3.
 */
package tms.autosmsfull;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(PhoneRunner.class)
public class StartTest {
	@Test
	public void firstRunPicksLanguageThenOpensMainMenu() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		App.launch();
		Setting setting = App.open(Setting.class);
		// onKeyDown reports Back as unhandled, yet the screen must not finish; only the language
		// choice closes it.
		assertFalse(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(setting.isFinishing());
		setting.findViewById(R.id.radioSettingEN).performClick();
		assertTrue(setting.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.isFinishing());
		AutoSMS menu = App.open(AutoSMS.class);
		assertEquals("3", ((Button) menu.findViewById(R.id.btnTemplateNotification)).getText().toString());
	}
}
