/*
 * Handles presses on the four player buttons and holds the shared player position. iList selects a
 * list in Constants.astrProgramListSong and iSong a row in it, and stepping wraps at both ends
 * before MainActivity.PlaySong plays the row.
 */
package com.zenlelia.venus.deepawali_songs;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

public class GenericOnTouchListner implements View.OnTouchListener {
	public static MediaPlayer mediaPlayer;
	public static View view;
	public static int iList, iSong;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press counts, and other events return false so the view still gets them.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		view = v;
		switch (v.getId()) {
		case R.id.play:
			playButtonClick(v);
			break;
		case R.id.pause:
			MainActivity.firePuaseButtonTouch();
			Constants.bpausebtnClicked = true;
			break;
		case R.id.next:
			playNextSong(1);
			break;
		case R.id.previous:
			playPreviousSong(v);
		}
		return true;
	}

	public static void playButtonClick(View v) {
		if (mediaPlayer == null || Constants.strCurrentSong_URL == null)
			playNextSong(0);
		else if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			Constants.bpausebtnClicked = false;
		}
	}

	public static void playNextSong(int iStep) {
		String[][] astrList = Constants.astrProgramListSong.get(iList);
		if (astrList.length > 0) {
			// Adding the length keeps the sum non-negative for step -1: with 3 songs and iSong 0,
			// (0 - 1 + 3) % 3 gives 2.
			iSong = (iSong + iStep + astrList.length) % astrList.length;
			MainActivity.PlaySong(astrList[iSong]);
		}
	}

	public static void playPreviousSong(View v) {
		playNextSong(-1);
	}
}
