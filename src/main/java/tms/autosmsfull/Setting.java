/*
 * Lets the user pick the app language with two radio buttons. The choice is kept in the static
 * viLang flag and saved under PREF_SETTINGS. A click also sets AutoSMS.lang to "vi" or "en",
 * writes FIRST_TIME as false in a separate preferences file and closes the screen.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

public class Setting extends Activity implements View.OnClickListener {
	RadioButton radioSettingVN, radioSettingEN;
	View view;

	String PREF = "PREF_SETTINGS";
	String LANQ = "LANQUAGE";
	static boolean viLang = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.setting);

			radioSettingVN = (RadioButton) findViewById(R.id.radioSettingVN);
			radioSettingVN.setOnClickListener(this);

			radioSettingEN = (RadioButton) findViewById(R.id.radioSettingEN);
			radioSettingEN.setOnClickListener(this);

			// Reloads viLang from preferences before a button is checked; with nothing saved it is
			// false, so English is selected.
			restoreSettings();
			if (viLang) {
				radioSettingVN.setChecked(true);
			} else {
				radioSettingEN.setChecked(true);
			}

			// Title
			setTitle(getResources().getString(R.string.strSetting));

		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	private void storeSettings() {
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(LANQ, viLang);
		editor.commit(); // commit changes
	}

	private void restoreSettings() {
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		viLang = pref.getBoolean(LANQ, false);
	}

	@Override
	public void onClick(View v) {
		view = v;
		if (view == radioSettingVN) {
			AutoSMS.lang = "vi";
			viLang = true;
		}

		if (view == radioSettingEN) {
			AutoSMS.lang = "en";
			viLang = false;
		}
		storeSettings();
		// FIRST_TIME is written as false after every choice, not only the first.
		storeState(false);
		finish();
	}

	private void storeState(boolean state) {

		SharedPreferences pref = getSharedPreferences("FIRST_TIME_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("FIRST_TIME", state);
		edit.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While MainActivity.firstTimeOpen is set, the default Back handling is skipped, so the
		// screen is left only by choosing a language.
		if (keyCode == KeyEvent.KEYCODE_BACK && MainActivity.firstTimeOpen) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
