/*
 * Splits texts by length alone and counts every character below 128 as one GSM 7-bit character,
 * whereas a phone encodes brackets and some other ASCII signs as two septets, so parts can differ.
 */
package phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's SMS service: divides a text into SMS parts and hands each message to
 * Robolectric's recording SmsManager; every message sent is also kept, in order, in SENT.
 */
@Implements(SmsManager.class)
public class PhoneSms extends ShadowSmsManager {
	/** One sent message: the number and the whole text. */
	public static class Sms {
		public final String to;
		public final String text;

		Sms(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	public static final List<Sms> SENT = new ArrayList<>();

	/** 160 characters fit one GSM 7-bit SMS, 153 each part of a long one; 70 and 67 otherwise. */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		boolean gsm = text.chars().allMatch(c -> c < 128);
		int single = gsm ? 160 : 70;
		int part = gsm ? 153 : 67;
		ArrayList<String> parts = new ArrayList<>();
		if (text.length() <= single) {
			parts.add(text);
			return parts;
		}
		for (int i = 0; i < text.length(); i += part) {
			parts.add(text.substring(i, Math.min(text.length(), i + part)));
		}
		return parts;
	}

	@Override
	@Implementation
	protected void sendMultipartTextMessage(String destinationAddress, String scAddress,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
		SENT.add(new Sms(destinationAddress, String.join("", parts)));
	}
}
