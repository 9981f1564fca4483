/*
 * Static helpers shared by the activity, the touch listener, the parser and the services. They
 * look up a song's saved title and choose the downloaded copy over the remote URL, open a URL in a
 * viewer, raise the now-playing notification, and show error alerts on the activity MainActivity
 * last stored.
 */
package com.zenlelia.venus.deepawali_songs;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;

import java.io.File;

public class CommonMethods {

	// {title, url or the downloaded file}
	public static String[] getSongDetails(String strUrl, Context cContext) {
		// Titles are saved keyed by URL in ReemParser.saveSongs, so an unknown URL gives null and
		// callers must check before playing.
		String strTitle = cContext.getSharedPreferences("songs", 0).getString(strUrl, null);
		if (strTitle == null)
			return null;
		File file = getSongFile(strUrl, cContext);
		return new String[] { strTitle, file.exists() ? file.getPath() : strUrl };
	}

	public static File getSongFile(String strUrl, Context cContext) {
		return new File(cContext.getFilesDir(), Uri.parse(strUrl).getLastPathSegment());
	}

	public static void UpdateApp(String strUrl, Context cContext) {
		cContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void createSongInfoNotification() {
		Constants.bIsSongNoti = true;
		MainActivity.mNotificationHelper.createNotification();
	}

	public static void openConnetionTimeoutAlert(Context cContext) {
		openAlert(R.string.err_timeout);
	}

	public static void openInternalServerAlert(Context cContext) {
		openAlert(R.string.err_server);
	}

	public static void openNetworkAlert(Context cContext) {
		openAlert(R.string.err_network);
	}

	/**
	 * An alert needs a live activity, so when none is stored or it was destroyed the error is
	 * dropped. ERR_MSG_SHOWN stays true until the dialog's dismiss listener clears it.
	 */
	private static void openAlert(int iMessage) {
		if (MainActivity.cContext == null || MainActivity.appExited)
			return;
		Constants.ERR_MSG_SHOWN = true;
		new AlertDialog.Builder(MainActivity.cContext).setMessage(iMessage).setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(dialog -> Constants.ERR_MSG_SHOWN = false).show();
	}
}
