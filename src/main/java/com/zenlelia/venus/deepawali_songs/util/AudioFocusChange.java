/*
 * Pauses or resumes playback when Android audio focus changes, by calling MainActivity's pause
 * helper or by faking a tap on its play button. It reads shared static state from
 * WhitePhoneStateListener, Constants, GenericOnTouchListner and MainActivity, and writes back only
 * the ringing flag and MainActivity.isOnResume.
 */
package com.zenlelia.venus.deepawali_songs.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelia.venus.deepawali_songs.Constants;
import com.zenlelia.venus.deepawali_songs.GenericOnTouchListner;
import com.zenlelia.venus.deepawali_songs.MainActivity;
import com.zenlelia.venus.deepawali_songs.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener {

	@Override
	public void onAudioFocusChange(int focusChange) {

		System.out.println("Focus " + focusChange);
		
		//Check whether incoming call is there
		if(WhitePhoneStateListener.iCallStateRinging == 0) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:

				Log.e("InAudio", "InAudio loss gain");
				if(!Constants.bpausebtnClicked) {
					// A resume happens only if the user did not press pause and the YouTube view
					// is not shown; it is sent as an ACTION_DOWN touch on the play button.
					if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE)
						MainActivity.playButton.dispatchTouchEvent(MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis()+100, MotionEvent.ACTION_DOWN,
								0.0f, 0.0f, 0));
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying()){
					Log.e("InAudio", "InAudio loss");
					AudioManager mAudioManager =  (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
					// On permanent loss, focus is given up first; a set isOnResume flag is then
					// cleared instead of pausing.
					mAudioManager.abandonAudioFocus(this);
					if(MainActivity.isOnResume){
						MainActivity.isOnResume = false;
					}
					else{
						MainActivity.firePuaseButtonTouch();
					}
				}
				break;

			// A short loss only pauses and keeps the focus listener, so a later GAIN can resume
			// through the path above.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.e("InAudio", "InAudio loss transient");
				if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying())
					MainActivity.firePuaseButtonTouch();
				break;
			}
		}
		else
		{
			WhitePhoneStateListener.iCallStateRinging = 0;
		}
	}

}
