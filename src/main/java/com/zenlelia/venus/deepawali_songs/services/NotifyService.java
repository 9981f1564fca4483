/*
 * Fetches GETNOTIFICATION from the gateway and posts one notification per row of the first record.
 * Each tap sends a broadcast chosen by the row's kind.
 */
package com.zenlelia.venus.deepawali_songs.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenlelia.venus.deepawali_songs.Constants;
import com.zenlelia.venus.deepawali_songs.reemparser.ReemParser;
import com.zenlelia.venus.deepawali_songs.util.NotificationHelper;

import java.util.ArrayList;

public class NotifyService extends IntentService {

	public NotifyService() {
		super("NotifyService");
	}

	// Each row: {kind, title, value}
	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<String[][]> arrRecords = new ReemParser().getPlainRecord(Constants.strGatewayUrl + "GETNOTIFICATION", this);
		NotificationHelper helper = new NotificationHelper(this);
		// Ids restart at 1 on every run, so a new batch replaces earlier notifications at the same
		// positions.
		int iId = 0;
		// "song" plays {title, value} as a URL, "album" opens album value, and any other kind
		// becomes an upgrade. Both extras are attached to every intent.
		if (arrRecords != null && !arrRecords.isEmpty())
			for (String[] astrRow : arrRecords.get(0))
				helper.notify(++iId, astrRow[1], new Intent(Constants.strPackage + (astrRow[0].equals("song") ? "ACTION_PLAY_NOTIFICATION" : astrRow[0].equals("album") ? "ACTION_OPEN_ALBUM" : "ACTION_UPGRADE"))
						.putExtra("noti_songDetails", new String[] { astrRow[1], astrRow[2] }).putExtra("noti_item_id", astrRow[2]));
	}
}
