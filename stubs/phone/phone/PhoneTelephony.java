/*
 * Hands out one shared telephony service whose endCall() sets the shadow's call state to idle and
 * counts the call, returning false when the state is already idle.
 */
package phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's call control: TelephonyManager hands out a telephony service whose
 * endCall() ends the ringing call (the call state goes back to idle).
 */
@Implements(TelephonyManager.class)
public class PhoneTelephony extends ShadowTelephonyManager {
	/** How many calls endCall() has ended since the last reset. */
	public static int endedCalls;

	private static final ITelephony SERVICE = new ITelephony() {
		@Override
		public boolean endCall() {
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				return false;
			}
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			endedCalls++;
			return true;
		}
	};

	@Implementation
	protected static ITelephony getITelephony() {
		return SERVICE;
	}

	/** Rings the phone from a number, as an incoming call does. */
	public static void ring(String number) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}
}
