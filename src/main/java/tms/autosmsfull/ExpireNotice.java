/*
 * Shows the expiry notice layout with a localized notice title.
 */
package tms.autosmsfull;

import android.app.Activity;
import android.os.Bundle;

public class ExpireNotice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_notice);
		setTitle(getResources().getString(R.string.strMenuNotice));
	}
}
