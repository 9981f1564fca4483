/*
 * Main player screen and the static hub the rest of the app calls into. onCreate stores itself as
 * the shared context, wires the buttons, the call-state and screen on/off listeners, schedules the
 * hourly notify and download alarms, and starts loading the first program list on a background
 * thread. It then acts on extras passed in from a notification: play a song, open an album or
 * start an upgrade. PlaySong owns the single shared MediaPlayer, and loadList publishes results
 * into Constants on the UI thread or records the failure for a reload alarm.
 */
package com.zenlelia.venus.deepawali_songs;

import android.app.*;
import android.content.*;
import android.media.*;
import android.os.*;
import android.telephony.*;
import android.view.View;
import android.widget.SlidingDrawer;

import com.zenlelia.venus.deepawali_songs.reemparser.ReemParser;
import com.zenlelia.venus.deepawali_songs.util.*;

public class MainActivity extends Activity {
	public static Context cContext;
	public static boolean appExited, isOnResume;
	public static View youTubeView, playButton;
	public static SlidingDrawer mainPlayerDrawer;
	public static NotificationHelper mNotificationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Kept static so CommonMethods' alerts and the alarm helpers here can reach a context
		// without being passed one.
		cContext = this;
		appExited = false;
		youTubeView = findViewById(R.id.youTubeView);
		playButton = findViewById(R.id.play);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		mNotificationHelper = new NotificationHelper(this);
		for (int iId : new int[] { R.id.previous, R.id.play, R.id.pause, R.id.next })
			findViewById(iId).setOnTouchListener(new GenericOnTouchListner());
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new AudioPlayerBroadcastReceiver(), filter);
		for (String strService : new String[] { "START_NOTIFY_SERVICE", "START_DOWNLOAD_SERVICE" })
			setAlarm(Constants.strPackage + strService, AlarmManager.INTERVAL_HOUR);
		// The lists live in static state for the life of the process, so a recreated activity does
		// not fetch them again.
		if (Constants.astrProgramListSong.isEmpty())
			loadList(0, "program", "1");

		Intent intent = getIntent();
		// A "song_url" extra is looked up in the saved titles and may resolve to the downloaded
		// file. Otherwise a notification may carry {title, url} directly, and when both are absent
		// the result is null and nothing plays.
		String[] astrSong = intent.hasExtra("song_url") ? CommonMethods.getSongDetails(intent.getStringExtra("song_url"), this) : intent.getStringArrayExtra("noti_songDetails");
		if (astrSong != null)
			PlaySong(astrSong);
		if (intent.hasExtra("noti_item_id"))
			openAlbum(intent.getStringExtra("noti_item_id"));
		if (intent.hasExtra("upgrade"))
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnResume = true;
	}

	@Override
	protected void onDestroy() {
		appExited = true;
		super.onDestroy();
	}

	private static void loadList(int iIndex, String strType, String strId) {
		// A new index gets an empty placeholder first, so set() below has a slot and the player
		// sees an empty list. A retry with an existing index reuses its slot.
		if (Constants.astrProgramListSong.size() == iIndex)
			Constants.astrProgramListSong.add(new String[0][]);
		new Thread(() -> {
			// The fetch runs off the main thread, and the result is applied through runOnUiThread
			// so the shared lists change only there. The cast needs cContext to still be an
			// Activity.
			String[][] astrList = new ReemParser().getListItems(strType, strId, cContext);
			((Activity) cContext).runOnUiThread(() -> {
				if (astrList != null)
					Constants.astrProgramListSong.set(iIndex, astrList);
				else {
					// The failure is kept as "index,type,id", and a RELOAD alarm repeating every
					// 100000 ms (100 s) is set to retry it.
					Constants.arrDirtyProgramList.add(iIndex + "," + strType + "," + strId);
					setAlarm(Constants.RELOAD, 100000L);
				}
			});
		}).start();
	}

	public static void openAlbum(String strId) {
		// The album takes the next free index and becomes current, and play restarts from its
		// first row.
		GenericOnTouchListner.iList = Constants.astrProgramListSong.size();
		GenericOnTouchListner.iSong = 0;
		loadList(GenericOnTouchListner.iList, "album", strId);
	}

	/**
	 * A repeating RTC alarm first fires one interval from now. Its pending intent uses request
	 * code 0 and is sent as a broadcast to AudioPlayerBroadcastReceiver.
	 */
	private static void setAlarm(String strAction, long lInterval) {
		((AlarmManager) cContext.getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + lInterval, lInterval, NotificationHelper.getBroadcast(cContext, 0, new Intent(strAction)));
	}

	/**
	 * Only the RELOAD alarm is cancelled, by rebuilding the same intent setAlarm used for it.
	 */
	public static void cancelAlarm() {
		if (cContext != null)
			((AlarmManager) cContext.getSystemService(ALARM_SERVICE)).cancel(NotificationHelper.getBroadcast(cContext, 0, new Intent(Constants.RELOAD)));
	}

	public static void PlaySong(String[] astrSong) {
		// One MediaPlayer is shared app-wide and created lazily on first play. reset() lets it
		// take a new source whatever state it is in.
		if (GenericOnTouchListner.mediaPlayer == null)
			GenericOnTouchListner.mediaPlayer = new MediaPlayer();
		MediaPlayer player = GenericOnTouchListner.mediaPlayer;
		Constants.strCurrentSong_Title = astrSong[0];
		Constants.strCurrentSong_URL = astrSong[1];
		// prepare() is synchronous. If the source cannot be set or prepared, the URL is cleared so
		// the next play press calls playNextSong(0) and restarts the current row rather than
		// resuming.
		try {
			player.reset();
			player.setDataSource(astrSong[1]);
			player.prepare();
		} catch (Exception e) {
			Constants.strCurrentSong_URL = null;
			return;
		}
		// Audio focus is requested only after a successful start, and the song notification is
		// rebuilt so its play/pause label matches isPlaying().
		player.start();
		Constants.bpausebtnClicked = false;
		((AudioManager) cContext.getSystemService(AUDIO_SERVICE)).requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		CommonMethods.createSongInfoNotification();
	}

	public static void firePuaseButtonTouch() {
		if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying())
			GenericOnTouchListner.mediaPlayer.pause();
	}

	public static void firePlayButtonTouch(String strUrl) {
		GenericOnTouchListner.playButtonClick(playButton);
	}
}
