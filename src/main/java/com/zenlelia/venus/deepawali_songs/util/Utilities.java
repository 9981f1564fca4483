/*
 * Reports whether an active network exists and is connected. No active network gives false.
 */
package com.zenlelia.venus.deepawali_songs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities {

	public static boolean isNetworkAvailable(Context cContext) {
		NetworkInfo info = ((ConnectivityManager) cContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
