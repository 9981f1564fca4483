/*
 * Builds the app's notifications, where every tap and button is a broadcast to
 * AudioPlayerBroadcastReceiver. createNotification makes the song-info notification at id 1000000
 * with previous, play/pause, next and close buttons.
 */
package com.zenlelia.venus.deepawali_songs.util;

import android.app.*;
import android.content.*;

import com.zenlelia.venus.deepawali_songs.*;

public class NotificationHelper {
	private Context cContext;
	private NotificationManager manager;

	public NotificationHelper(Context context) {
		cContext = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static PendingIntent getBroadcast(Context cContext, int iRequest, Intent intent) {
		// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so the newest extras
		// are used. setClass changes the passed intent in place.
		return PendingIntent.getBroadcast(cContext, iRequest, intent.setClass(cContext, AudioPlayerBroadcastReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
	}

	// Actions: title, action name, ...
	public void notify(int iId, String strTitle, Intent tap, String... astrActions) {
		// The notification id doubles as the request code for the tap and every button. Their
		// intents differ by action, so each stays a separate pending intent.
		Notification.Builder builder = new Notification.Builder(cContext).setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(strTitle).setContentIntent(getBroadcast(cContext, iId, tap));
		// astrActions is read in {label, action suffix} pairs and must have an even length.
		for (int i = 0; i < astrActions.length; i += 2)
			builder.addAction(0, astrActions[i], getBroadcast(cContext, iId, new Intent(Constants.strPackage + astrActions[i + 1])));
		manager.notify(iId, builder.build());
	}

	public void createNotification() {
		// The second button's label is read from isPlaying() at build time, so callers rebuild
		// after pausing or starting, and mediaPlayer must already exist.
		notify(1000000, Constants.strCurrentSong_Title, new Intent(Constants.strPackage + "ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification").putExtra("song_url", Constants.strCurrentSong_URL),
				cContext.getString(R.string.previous), "PREVIOUS", cContext.getString(GenericOnTouchListner.mediaPlayer.isPlaying() ? R.string.pause : R.string.play), "PAUSE",
				cContext.getString(R.string.next), "NEXT", cContext.getString(R.string.close), "CLOSENOTI");
	}

	public void clearNotification() {
		manager.cancel(1000000);
	}
}
