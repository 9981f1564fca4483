/*
 * Fetches the gateway's plain-text replies and turns them into songs. getListItems builds the
 * request URL, getPlainRecord downloads the reply and splits it into records, and saveSongs stores
 * each title under its URL in the "songs" preferences and returns the first record. Network,
 * server and timeout failures are broadcast to AudioPlayerBroadcastReceiver and give null, which
 * callers treat as nothing loaded.
 */
package com.zenlelia.venus.deepawali_songs.reemparser;

import android.content.*;
import android.net.Uri;

import com.zenlelia.venus.deepawali_songs.Constants;
import com.zenlelia.venus.deepawali_songs.util.*;

import java.io.*;
import java.net.*;
import java.util.ArrayList;

public class ReemParser {

	// A line is a row of fields split by '|'; a blank line ends a record
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context cContext) {
		// Checked before connecting so an offline device reports the network alert rather than a
		// timeout.
		if (!Utilities.isNetworkAvailable(cContext))
			return fail(Constants.ERR_NETWORK, cContext);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
			connection.setConnectTimeout(Constants.iTimeout);
			connection.setReadTimeout(Constants.iTimeout);
			// getResponseCode() makes the connection, so 5xx replies are turned away before any
			// body is read.
			if (connection.getResponseCode() >= 500)
				return fail(Constants.ERR_SERVER, cContext);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			ArrayList<String[][]> arrRecords = new ArrayList<>();
			ArrayList<String[]> arrRows = new ArrayList<>();
			String strLine;
			// The loop makes one more pass with a null line at end of stream, so a last record
			// without a trailing blank line is still flushed, and extra blank lines add nothing.
			// For example, "a|b", "c|d", "", "e|f" gives [[a,b],[c,d]] and [[e,f]].
			do {
				strLine = reader.readLine();
				if (strLine != null && strLine.length() > 0)
					arrRows.add(strLine.split("\\|"));
				else if (arrRows.size() > 0) {
					arrRecords.add(arrRows.toArray(new String[0][]));
					arrRows.clear();
				}
			} while (strLine != null);
			reader.close();
			return arrRecords;
		} catch (SocketTimeoutException e) {
			return fail(Constants.ERR_TIMEOUT, cContext);
		} catch (IOException e) {
			return null;
		}
	}

	private ArrayList<String[][]> fail(String strError, Context cContext) {
		cContext.sendBroadcast(new Intent(strError, null, cContext, AudioPlayerBroadcastReceiver.class));
		return null;
	}

	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strType, Context cContext) {
		if (arrRecords == null || arrRecords.isEmpty())
			return null;
		SharedPreferences.Editor editor = cContext.getSharedPreferences("songs", 0).edit();
		// Only the first record is saved and returned, and each row needs at least {title, url}.
		for (String[] astrSong : arrRecords.get(0))
			editor.putString(astrSong[1], astrSong[0]);
		// commit() writes before returning, so the titles can be looked up by getSongDetails as
		// soon as the list is published.
		editor.commit();
		return arrRecords.get(0);
	}

	public String[][] getListItems(String strType, String strProgramId, Context cContext) {
		// The type and id are URL-encoded into the p1 and p2 parameters of GETLISTITEMS.
		return saveSongs(getPlainRecord(Constants.strGatewayUrl + "GETLISTITEMS&m::p1=" + Uri.encode(strType) + "&m::p2=" + Uri.encode(strProgramId), cContext), strType, cContext);
	}
}
