/*
 * Picks the start screen on each resume from a stored first-time flag: Setting opens while this
 * activity stays alive, otherwise AutoSMS opens and this activity finishes.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MainActivity extends Activity {

	/**
	 * Static, so other classes can read it; it is reloaded from preferences on every resume and
	 * defaults to true.
	 */
	public static boolean firstTimeOpen = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		restoreState();
		if (firstTimeOpen)
		{
			Intent intent = new Intent(getApplicationContext(), Setting.class);
			// This activity is not finished, so returning from Setting resumes it and checks the
			// flag again.
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(), AutoSMS.class);
			startActivity(intent);
			finish();
		}
	}

	private void storeState(boolean state)
	{
		SharedPreferences pref = getSharedPreferences("FIRST_TIME_PREF", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("FIRST_TIME", state);
		// commit writes the value synchronously before returning.
		edit.commit();
	}
	
	private void restoreState()
	{
		SharedPreferences pref = getSharedPreferences("FIRST_TIME_PREF", MODE_PRIVATE);
		firstTimeOpen = pref.getBoolean("FIRST_TIME", true);
	}	 
}
