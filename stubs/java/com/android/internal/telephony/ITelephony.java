package com.android.internal.telephony;

/**
 * Stand-in for the phone's hidden telephony service interface as older Android releases declare
 * it, with endCall(). IncomingCallListener compiles against it; the SDK that the build links
 * against no longer has endCall, and the phone hands out the real service at run time.
 */
public interface ITelephony {
	/** Ends the ringing or active call; true when a call was ended. */
	boolean endCall();
}
