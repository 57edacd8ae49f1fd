/*
 * Shows the About screen and its early-activation button, which opens the license popup from
 * LicenseActivationService. A static reference to the last created instance lets refresh() rerun
 * onResume from outside, so the screen can switch to the version text once AutoSMS.isActivated
 * turns true.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class About extends Activity {
	/**
	 * Set in onCreate and not cleared on destroy, so refresh() acts on the most recently created
	 * About screen.
	 */
	private static About instance = null;
	EditText editTxt;
	TextView txt;
	LicenseActivationService licenseActivation;
	Button btnBuy;
	Button btnActivate;
	Button btnEarlyActivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.about);

			instance = this;
			this.setTitle(this.getResources().getString(R.string.strMenuAbout));

			txt = (TextView) findViewById(R.id.txtTrail);
			btnEarlyActivate = (Button) findViewById(R.id.btnEarlyActivate);
			btnEarlyActivate.setOnClickListener(earlyActivateClick);
			licenseActivation = new LicenseActivationService(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refresh() {
		if (instance != null) {
			instance.onResume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the activated case changes the view: the early-activate button is hidden and the
		// trial text is replaced by the package version name; otherwise the layout stays as
		// inflated.
		if (AutoSMS.isActivated) {
			btnEarlyActivate.setVisibility(View.GONE);

			PackageInfo manager;
			try {
				manager = getPackageManager().getPackageInfo(getPackageName(),
						0);
				String version = manager.versionName;
				txt.setText("Version: " + version);
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener earlyActivateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			licenseActivation.showExpiredPopup();
		}
	};
}
