/*
 * Displays the help image in the language chosen on the main screen: onCreate applies AutoSMS.lang
 * as default locale and resource configuration before reading the title.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.util.Locale;

public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.help);
			ImageView help = (ImageView) findViewById(R.id.helpImage);

			// Must run before getString below; any failure is only logged and the screen keeps
			// what was set up to that point.
			Locale locale = new Locale(AutoSMS.lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

			help.setBackgroundResource(R.drawable.ug);
			this.setTitle(this.getResources().getString(R.string.strMenuHelp));
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("BBB", "Help - OnResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("BBB", "Help - OnDestroy");
	}
}
