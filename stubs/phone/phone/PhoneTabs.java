/*
 * Routes getTabHost() through a reflector @Direct call, which runs TabActivity's own code instead
 * of the shadow's.
 */
package phone;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the phone's tab screen (TabActivity): getTabHost() returns the TabHost of the
 * screen's own layout, as a phone does; Robolectric's own shadow hands out a new, empty TabHost.
 */
@Implements(TabActivity.class)
public class PhoneTabs extends ShadowTabActivity {
	@RealObject
	private TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(Phone.class, real).getTabHost();
	}

	@ForType(TabActivity.class)
	interface Phone {
		@Direct
		TabHost getTabHost();
	}
}
