/*
 * Pauses playback when an incoming call starts ringing and sets iCallStateRinging. Other call
 * states are ignored.
 */
package com.zenlelia.venus.deepawali_songs;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener {
	public static int iCallStateRinging;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			iCallStateRinging = 1;
			MainActivity.firePuaseButtonTouch();
		}
	}
}
