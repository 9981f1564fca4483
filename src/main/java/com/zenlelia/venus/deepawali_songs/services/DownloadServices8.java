/*
 * Each run downloads at most one not-yet-saved song of the current list into app files, named by
 * the URL's last path segment, then posts a notification whose tap plays it. Repeated runs work
 * through the list one file at a time.
 */
package com.zenlelia.venus.deepawali_songs.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenlelia.venus.deepawali_songs.*;
import com.zenlelia.venus.deepawali_songs.util.NotificationHelper;

import java.io.*;
import java.net.URL;

public class DownloadServices8 extends IntentService {

	public DownloadServices8() {
		super("DownloadServices8");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When iList is past the end of the loaded lists, nothing is done.
		if (Constants.astrProgramListSong.size() > GenericOnTouchListner.iList)
			for (String[] astrSong : Constants.astrProgramListSong.get(GenericOnTouchListner.iList)) {
				File file = CommonMethods.getSongFile(astrSong[1], this);
				if (!file.exists()) {
					try (InputStream in = new URL(astrSong[1]).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						for (int iRead; (iRead = in.read(buffer)) > 0;)
							out.write(buffer, 0, iRead);
					} catch (IOException e) {
						// A partial file would count as downloaded next time, since only exists()
						// is checked, so it is deleted and the run stops.
						file.delete();
						return;
					}
					// The fixed id 999999 means each new download notification replaces the last
					// one.
					new NotificationHelper(this).notify(999999, astrSong[0], new Intent(Constants.strPackage + "ACTION_PLAY")
							.putExtra("from", "downloadNotification").putExtra("song_url", astrSong[1]).putExtra("song_title", astrSong[0]));
					return;
				}
			}
	}
}
