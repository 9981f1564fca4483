/*
 * Receives every broadcast the player cares about: notification taps, media commands, boot,
 * service-start alarms, previous/pause/next controls, reloads of out-of-date program lists and
 * error alerts. If MainActivity is gone (null context or appExited), notification taps relaunch a
 * splash activity with the needed extras and return. Otherwise the same actions work directly on
 * the static state in MainActivity, Constants and GenericOnTouchListner. The checks are mostly
 * separate ifs, not one chain, so later blocks still run after earlier ones match unless a block
 * returns.
 */
package com.zenlelia.venus.deepawali_songs.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlelia.venus.deepawali_songs.CommonMethods;
import com.zenlelia.venus.deepawali_songs.Constants;
import com.zenlelia.venus.deepawali_songs.GenericOnTouchListner;
import com.zenlelia.venus.deepawali_songs.MainActivity;
import com.zenlelia.venus.deepawali_songs.SplashActivity;
import com.zenlelia.venus.deepawali_songs.reemparser.ReemParser;
import com.zenlelia.venus.deepawali_songs.services.DownloadServices8;
import com.zenlelia.venus.deepawali_songs.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
	private Context	cContext;
	/**
	 * lCurrentTime and lLastTime limit the error alerts at the end of onReceive.
	 */
	private long lCurrentTime = 0;
	private long lLastTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		String action = intent.getAction();
		cContext = context;
		Log.e("I m in Action",intent.getAction());
		Log.e("I m in App Exited",MainActivity.appExited?"true":"false");
		if (action == null)
			return;
		else
			Log.e("In play song","In play song"+action);
		Log.e("In play song","In play song"+intent.getExtras());
		// With no out-of-date items a RELOAD has nothing to do, so its alarm is cancelled and
		// nothing else runs.
		if(Constants.arrDirtyProgramList.size() == 0 && action.equalsIgnoreCase(Constants.RELOAD)) {
			MainActivity.cancelAlarm(); 
			return;
		}
		else if(MainActivity.cContext == null || cContext == null || (MainActivity.cContext != null && MainActivity.appExited))
		{
			Log.e("I m in null context","I m in null context ok");
			if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_PLAY_NOTIFICATION")){
				Log.e("I m in play noti","I m in play noti ok");
				Bundle b = intent.getExtras();
				Intent i = new Intent();
		        i.setClassName("com.zenlelia.venus.deepawali_songs", "com.zenlelia.venus.deepawali_songs.MainSplash");
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // The song details are passed on so MainSplash can play the song once it starts;
		        // the extras Bundle is expected to be non-null.
		        i.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
		        i.putExtra("fromNotification","1");
		        cContext.startActivity(i);
		        return;
			}
			else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_OPEN_ALBUM")){
				
				Bundle b = intent.getExtras();
				Log.e("com.zenlelia.venus.deepawali_songs","I m in display album noti ok");
				Intent i = new Intent();
		        i.setClassName("com.zenlelia.venus.deepawali_songs", "com.zenlelia.venus.deepawali_songs.SplashActivity");
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.putExtra("noti_item_id", b.getString("noti_item_id"));
		        i.putExtra("fromAlbumNotification","1");
		        cContext.startActivity(i);
				return;
			}
			else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_UPGRADE"))
			{
				Intent i = new Intent(cContext,SplashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("upgrade", "upgrade");
				cContext.startActivity(i);
				return;
			}
			else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_PLAY_SONGINFONOTI"))
			{
				Log.e("In play song","In play song");
				String strFrom = intent.getStringExtra("from");
				String strSongUrl = intent.getStringExtra("song_url");
				Log.e("In play song","Song url "+strSongUrl+" From "+strFrom);
				// A missing URL is replaced by an empty string, so the song_url extra is always
				// present.
				if(strSongUrl==null) {
					strSongUrl = "";
				}
				if(strFrom!=null)
				{
					if(strFrom.equalsIgnoreCase("songInfoNotification"))
					{
						Intent i = new Intent(cContext, SplashActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("from1", strFrom);
						i.putExtra("song_url", strSongUrl);
						cContext.startActivity(i);
					}
				}
				// Returns even when "from" does not match, so the later SONGINFONOTI handler never
				// runs while the app is gone.
				return;
			}
		}
		// The music-service commands are handled only when the running package name differs from
		// this one.
		if(!context.getApplicationInfo().packageName.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs")){
			if(action.equalsIgnoreCase("com.android.music.musicservicecommand")){
				String strCommand = intent.getStringExtra("command");
				if(strCommand!=null){
					if(strCommand.equalsIgnoreCase("pause")){
						MainActivity.firePuaseButtonTouch();
					}
					if(strCommand.equalsIgnoreCase("play")){
						MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
					}
				}
			}
		}
		if(action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
		{
			System.out.println("You are in boot completed");
			Log.e("In boot completed","In boot completed");
			
			Intent serviceLauncher = new Intent(context, NotifyService.class);
			context.startService(serviceLauncher);			
		}
		
		// The download service is started from a new thread. On one manufacturer an RTC alarm
		// re-sends this same action 100000 ms (100 s) later, so it keeps repeating for as long as
		// these broadcasts arrive. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier
		// pending alarm.
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.START_DOWNLOAD_SERVICE"))
		{
			Log.e("Download Service","Download Service");
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Intent in1 = new Intent(cContext, DownloadServices8.class);
					in1.putExtra("downloadNextSong", "downloadNext");
					cContext.startService(in1);
				}
			}).start();
						
			if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
			{
				AlarmManager	service;
				Intent	i;
				PendingIntent pending;
				
				service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
				i = new Intent(cContext,AudioPlayerBroadcastReceiver.class);
				i.setAction("com.zenlelia.venus.deepawali_songs.START_DOWNLOAD_SERVICE");
				pending = PendingIntent.getBroadcast(cContext,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
				service.set(AlarmManager.RTC, System.currentTimeMillis() + 100000L,pending);
			}
		}
		
		// Same pattern as the download service: start NotifyService and, on the same manufacturer,
		// reschedule this action 100 s ahead.
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.START_NOTIFY_SERVICE"))
		{
			Log.e("Notify Service","Notify Service");
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Intent in1 = new Intent(cContext, NotifyService.class);
					cContext.startService(in1);
				}
			}).start();
			
			if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
			{
				AlarmManager	service;
				Intent	i;
				PendingIntent pending;
				
				service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
				i = new Intent(cContext,AudioPlayerBroadcastReceiver.class);
				i.setAction("com.zenlelia.venus.deepawali_songs.START_NOTIFY_SERVICE");
				pending = PendingIntent.getBroadcast(cContext,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
				service.set(AlarmManager.RTC, System.currentTimeMillis() + 100000L,pending);
			}

		}
		
		else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.CLOSENOTI"))
		{
			// Pauses and clears the song notification only when the helper exists; bIsSongNoti
			// then records that no song notification is shown.
			if(MainActivity.mNotificationHelper != null)
			{
				MainActivity.firePuaseButtonTouch();
				MainActivity.mNotificationHelper.clearNotification();
				Constants.bIsSongNoti = false;
			}
		}

		// Playback is paused before an outgoing call only if the player is currently playing.
		if(action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")){
			if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying())
				MainActivity.firePuaseButtonTouch();
		}
		
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_PLAY"))
		{
			String strFrom = intent.getStringExtra("from");
			if(strFrom!=null)
			{
				if(strFrom.equalsIgnoreCase("downloadNotification"))
				{
					String strUrl = intent.getStringExtra("song_url");
					// Song details are looked up from the URL; play starts only if MainActivity is
					// still alive.
					String [] arrSongDetails = CommonMethods.getSongDetails(strUrl, context);
					
					if(MainActivity.cContext!=null)
					{
						MainActivity.PlaySong(arrSongDetails);
					}
				}
			}
		}
		// This handler is reached only while MainActivity is alive, because the block above
		// returns otherwise. It brings MainActivity forward and opens the player drawer only if a
		// media player exists, and it always returns, so no later check runs.
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_PLAY_SONGINFONOTI"))
		{
			String strFrom = intent.getStringExtra("from");
			if(strFrom!=null)
			{
				if(strFrom.equalsIgnoreCase("songInfoNotification"))
				{
					if(GenericOnTouchListner.mediaPlayer!=null)
					{
						Intent i = new Intent(MainActivity.cContext,MainActivity.class);
						MainActivity.cContext.startActivity(i);
						MainActivity.mainPlayerDrawer.open();
					}
				}
			}
			return;
		}
		else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_LOUNGE_PLAY_SONG"))
		{
			// The grid id is URL-encoded into a gateway query and the track is fetched and saved
			// on a background thread. The first saved song is then posted to the main looper so
			// PlaySong runs on the main thread. Without a grid extra nothing happens.
			ReemParser reemParser = new ReemParser();
			if(intent != null && intent.getStringExtra("grid")!=null){
				new Thread(() -> {
					ArrayList<String[][]> arrItemRecord = reemParser.getPlainRecord("http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRVenus&RId=GETTRACKWITHGRID&m::p3="+Uri.encode(intent.getStringExtra("grid")), context);
					String[][] strSongDetails  = reemParser.saveSongs(arrItemRecord, "banner",context);
					if(strSongDetails!=null){
						new Handler(Looper.getMainLooper()).post(() -> MainActivity.PlaySong(strSongDetails[0]));
					}
				}).start();
			}
			else{
				return;
			}
		}
		else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_PLAY_NOTIFICATION"))
		{
			// While the app is alive, the tapped notification's song details are played directly
			// and the player drawer is opened.
			Bundle b = intent.getExtras();
			if(b !=null)
			{
				String [] arrSongDetails = b.getStringArray("noti_songDetails");
				if(arrSongDetails!=null)
					{
						MainActivity.PlaySong(arrSongDetails);
						MainActivity.mainPlayerDrawer.open();
					}
			}
		}
		else if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_OPEN_ALBUM"))
		{
			String strItemId = intent.getStringExtra("noti_item_id");
			if(strItemId!=null)
			{
				MainActivity.openAlbum(strItemId);
			}
		}
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.ACTION_UPGRADE"))
		{
			// Passes the download URL, built as the base URL plus the APK name, to
			// CommonMethods.UpdateApp.
			CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName, MainActivity.cContext);
		}
		if(action.equalsIgnoreCase("android.intent.action.SCREEN_OFF"))
			System.out.println("PHONE LOCK");
		if(action.equalsIgnoreCase("android.intent.action.SCREEN_ON"))
			System.out.println("PHONE UNLOCK");

		// Previous, pause and next work only when the YouTube view is hidden, and each refreshes
		// the song-info notification afterwards.
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.PREVIOUS"))
		{
			if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE)
			{
					GenericOnTouchListner.playPreviousSong(GenericOnTouchListner.view);
					CommonMethods.createSongInfoNotification();
			}
		}
		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.PAUSE") && GenericOnTouchListner.mediaPlayer!=null)
		{
			// PAUSE toggles: a playing player is paused, a stopped one is restarted through
			// playButtonClick.
			if(GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE)
			{
				GenericOnTouchListner.mediaPlayer.pause();
				CommonMethods.createSongInfoNotification();
			}
			else if((!GenericOnTouchListner.mediaPlayer.isPlaying() )&& MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE)
			{
				GenericOnTouchListner.playButtonClick(MainActivity.playButton);
				CommonMethods.createSongInfoNotification();
			}
		}

		if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.NEXT"))
		{
			if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE)
			{
				GenericOnTouchListner.playNextSong(1);
				CommonMethods.createSongInfoNotification();
			}
		}
		/**
		 *  Code to reload the list which are dirty
		 * 
		 */
		if(action.equalsIgnoreCase(Constants.RELOAD))
		{

			/**
			 *  Handler storing the reloaded list on the main thread
			 */
			final Handler handler = new Handler() {

				// Runs on the thread that created the handler, so the shared lists are changed
				// there and not by the worker threads. The list is stored at index arg2 only when
				// that index exists, and only when a list came back and the network is up. Failed
				// fetches therefore stay marked out of date for the next RELOAD.
				public void handleMessage(Message msg) {
					if(msg.arg1 == 1)	{
						if(msg.obj != null) {
							if (Utilities.isNetworkAvailable(cContext)) {
								if(Constants.astrProgramListSong.size() > msg.arg2) {
									Constants.astrProgramListSong.set(msg.arg2, (String[][]) msg.obj);
								}
								// Finds the item by its whole string, so the entry removed is the
								// one this fetch was started for.
								int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("item"));
								if(iIndex != -1 && iIndex < Constants.arrDirtyProgramList.size()) {
									Constants.arrDirtyProgramList.remove(iIndex);
								}
							}
						}
					}
				}
			};  /** End of Handler **/
			
			/**
			 * Loop 
			 */
			for(Iterator<String> dfIter=Constants.arrDirtyProgramList.iterator(); dfIter.hasNext();){
				/**
				 *  Item format: current,type,program id
				 */
				final String strItem = dfIter.next();
				// An item such as "3,type,42" gives index 3, the list type and program id 42; an
				// item with fewer than three fields throws here.
				final String[] arr = strItem.split(",");
				final String strListItemType   = arr[1];
				final String strProgramid      = arr[2];
				// One fetch thread per item. Results come back through the handler, so the dirty
				// list is not changed while this loop is still iterating over it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						int iCurrent = Integer.parseInt(arr[0]);
						ReemParser obj = new ReemParser();
						String[][] listItem = obj.getListItems(strListItemType, strProgramid, cContext);

						Message message = new Message();
						message.obj = listItem;
						message.arg1 = 1;
						message.arg2 = iCurrent;
						message.getData().putString("item", strItem);

						handler.sendMessage(message);
					}

				}).start();

			}
			/**
			 * End of for statement 
			 */
		}  /** end of reload action **/
		// Anything below runs only when more than 5000 ms have passed since lLastTime, which is
		// true on the first call because lLastTime is 0.
		lCurrentTime = new Date().getTime();
		if(lCurrentTime - lLastTime > 5000)
		{
			if(lLastTime == 0)
			{
				// Each alert is also skipped while Constants.ERR_MSG_SHOWN is set.
				if(action.equalsIgnoreCase(Constants.ERR_TIMEOUT)
					&& !Constants.ERR_MSG_SHOWN)
				{
					CommonMethods.openConnetionTimeoutAlert(context);
				}
				if(action.equalsIgnoreCase(Constants.ERR_SERVER)
					&& !Constants.ERR_MSG_SHOWN
					&& context!=null)
				{
					CommonMethods.openInternalServerAlert(context);
				}
				if(action.equalsIgnoreCase(Constants.ERR_NETWORK)
					&& !Constants.ERR_MSG_SHOWN)
				{
					CommonMethods.openNetworkAlert(context);
				}
				lLastTime = new Date().getTime();
			}
			
			if(action.equalsIgnoreCase("com.zenlelia.venus.deepawali_songs.CLEARNOTI"))
			{
				if(MainActivity.cContext == null)
				{
					AlarmManager	service;
					Intent	i;
					PendingIntent pending;
					
					// When the app is gone, the alarm that would re-send CLEARNOTI is cancelled by
					// rebuilding a matching PendingIntent, and notification 1000000 is removed.
					service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					i = new Intent(context,AudioPlayerBroadcastReceiver.class);
					i.setAction("com.zenlelia.venus.deepawali_songs.CLEARNOTI");
					pending = PendingIntent.getBroadcast(context,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
					service.cancel(pending);
					Log.e("Cancelled now", "Cancelled the alarm");
					((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000000);
				}
			}
		}
	}

}
