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
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class StartTest {
	@Test
	public void firstRunPicksLanguageThenOpensMainMenu() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class, launch).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());

		Setting setting = Robolectric.buildActivity(Setting.class, next).setup().get();
		assertFalse(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(setting.isFinishing());
		setting.findViewById(R.id.radioSettingEN).performClick();
		assertTrue(setting.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.isFinishing());
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoSMS.class.getName(), next.getComponent().getClassName());
		AutoSMS menu = Robolectric.buildActivity(AutoSMS.class, next).setup().get();
		assertEquals("3", ((Button) menu.findViewById(R.id.btnTemplateNotification)).getText().toString());
	}
}
