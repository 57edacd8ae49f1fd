/*
 * Launches the app's launcher activity in Robolectric and follows each explicitly started activity
 * until none follows, printing every visible text on each screen; a started intent with no
 * component ends the chain.
 */
package phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tms.autosmsfull.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone does: the launcher intent from the manifest opens its activity, and
 * each screen it reaches is printed with its title and texts. On a first run that is the Setting
 * screen; English is then picked there and the app is started again, which opens the main menu.
 * Run it with the README's start command.
 */
@RunWith(PhoneRunner.class)
public class PhoneStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity setting = launch(app);
		setting.findViewById(R.id.radioSettingEN).performClick();
		System.out.println("(English picked; the app is started again)");
		launch(app);
	}

	/** Opens the launcher activity and follows the screens it starts until one stays open. */
	private static Activity launch(Application app) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shown = controller.setup().get();
			print(shown);
			intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				intent = null;
			}
		}
		return shown;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "   ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
