/*
 * Robolectric tests that drive the app end to end against the local Gateway server started once on
 * port 18080. Each test resets the shared static state, launches through SplashActivity, then
 * presses buttons, sends broadcasts straight to AudioPlayerBroadcastReceiver and checks the
 * player, notifications, alarms and dialogs. Work runs on background threads and the main looper,
 * so waitFor idles the looper and polls for about five seconds (500 polls 10 ms apart) before
 * failing.
 */
package com.zenlelia.venus.deepawali_songs;

import static android.media.AudioManager.*;
import static com.zenlelia.venus.deepawali_songs.Constants.*;
import static com.zenlelia.venus.deepawali_songs.GenericOnTouchListner.*;
import static com.zenlelia.venus.deepawali_songs.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import com.zenlelia.venus.deepawali_songs.reemparser.*;
import com.zenlelia.venus.deepawali_songs.services.*;
import com.zenlelia.venus.deepawali_songs.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.Gateway;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Shadows of the application's services are used to read posted notifications, scheduled
	 * alarms, and started activities and services.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);
	ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
	ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.main(new String[] { "18080" });
	}

	@Before
	public void setUp() {
		// Every data source gets media info of 1000 ms with no preparation delay, so any URL can
		// be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Static state outlives each test in the same process, so the lists, context, player and
		// position are reset.
		astrProgramListSong.clear();
		arrDirtyProgramList.clear();
		cContext = null;
		mediaPlayer = null;
		iList = iSong = 0;
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			// Idling runs posted UI-thread work, such as loadList's result and dialog dismiss
			// listeners, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			LockSupport.parkNanos(10000000);
		}
		fail();
	}

	void launch(Intent intent) {
		// The splash records the MainActivity start it asks for, and MainActivity is then built
		// from that recorded intent with its extras.
		Robolectric.buildActivity(SplashActivity.class, intent != null ? intent : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Robolectric.buildActivity(MainActivity.class, shadowApp.getNextStartedActivity()).setup();
		// Returns once the first list has loaded or its failure was recorded.
		waitFor(() -> astrProgramListSong.get(0).length + arrDirtyProgramList.size() > 0);
	}

	// To a new receiver, as on a phone
	void send(Intent intent) {
		new AudioPlayerBroadcastReceiver().onReceive(app, intent);
		// An always-true condition just idles the main looper once, so work the receiver posted
		// runs before the test continues.
		waitFor(() -> true);
	}

	/**
	 * The extras follow the action suffix as key, value pairs.
	 */
	void send(String strAction, String... astrExtras) {
		Intent intent = new Intent(strPackage + strAction);
		for (int i = 0; i < astrExtras.length; i += 2)
			intent.putExtra(astrExtras[i], astrExtras[i + 1]);
		send(intent);
	}

	void tap(int iNotification) {
		// Replays the broadcast saved in the notification's tap pending intent.
		send(shadowOf(notifications.getNotification(iNotification).contentIntent).getSavedIntent());
	}

	static void touch(int iId) {
		// A bare ACTION_DOWN at 0,0 is enough, since the listener acts on down events only.
		playButton.getRootView().findViewById(iId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static boolean playing(String strSong) {
		// Matching by URL suffix holds for both the remote URL and the downloaded file, which
		// keeps the last path segment.
		return mediaPlayer.isPlaying() && strCurrentSong_URL.endsWith(strSong);
	}

	@Test
	public void appStart() {
		launch(null);
		// Row 1 is the second song. Its saved title and URL come back unchanged because no file
		// was downloaded for it.
		String[] astrSong = astrProgramListSong.get(0)[1];
		assertArrayEquals(astrSong, CommonMethods.getSongDetails(astrSong[1], app));
	}

	@Test
	public void playerButtons() {
		launch(null);
		touch(R.id.play);
		touch(R.id.pause);
		assertTrue(bpausebtnClicked && !mediaPlayer.isPlaying());
		// A play press on a playing player does nothing, so 1.wav continues.
		touch(R.id.play);
		touch(R.id.play);
		assertTrue(playing("1.wav") && !bpausebtnClicked);
		touch(R.id.next);
		assertTrue(playing("2.wav"));
		// From row 1, two previous steps wrap 1, 0, 2, so the three-song list lands on 3.wav.
		touch(R.id.previous);
		touch(R.id.previous);
		assertTrue(playing("3.wav"));
	}

	@Test
	public void audioFocusAndRinging() {
		launch(null);
		touch(R.id.play);
		// The last focus request holds the listener PlaySong registered.
		OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
		IntPredicate playsAfter = iChange -> {
			focus.onAudioFocusChange(iChange);
			return mediaPlayer.isPlaying();
		};
		// Each check feeds one focus change and reads isPlaying() afterwards. Together they fix
		// the response to repeated loss, transient loss, and gain after a user pause.
		assertTrue(playsAfter.test(AUDIOFOCUS_LOSS));
		assertFalse(playsAfter.test(AUDIOFOCUS_LOSS));
		assertTrue(playsAfter.test(AUDIOFOCUS_GAIN));
		assertFalse(playsAfter.test(AUDIOFOCUS_LOSS_TRANSIENT));
		touch(R.id.pause);
		assertFalse(playsAfter.test(AUDIOFOCUS_GAIN));
		touch(R.id.play);
		// The ringing state reaches the registered phone-state listener, and a later focus gain
		// must not restart playback.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		assertFalse(playsAfter.test(AUDIOFOCUS_GAIN));
		assertEquals(0, WhitePhoneStateListener.iCallStateRinging);
	}

	@Test
	public void songNotificationCallsAndScreen() {
		launch(null);
		// PAUSE arrives before any song exists and must not fail.
		send("PAUSE");
		touch(R.id.play);
		send("NEXT");
		send("PAUSE");
		assertEquals("Play", notifications.getNotification(1000000).actions[1].title);
		send("PAUSE");
		send("PREVIOUS");
		assertTrue(playing("1.wav"));
		// Tapping the song notification while the app runs opens the player drawer.
		tap(1000000);
		assertTrue(mainPlayerDrawer.isOpened());
		// This broadcast goes through the system, so playback stops only after the receiver runs
		// on the looper.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		waitFor(() -> !mediaPlayer.isPlaying());
		touch(R.id.play);
		send("CLOSENOTI");
		assertFalse(mediaPlayer.isPlaying() || notifications.size() > 0);
		// The activity's receiver must be registered for screen off.
		assertTrue(shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof AudioPlayerBroadcastReceiver);
	}

	@Test
	public void runningAppPlaysNotificationsBannersAlbumsAndUpgrades() {
		launch(null);
		send(new Intent(strPackage + "ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails", new String[] { "New", "http://h/6.wav" }));
		assertTrue(playing("6.wav") && mainPlayerDrawer.isOpened());
		// Sent without send(), so nothing on the looper has run yet at the first check.
		new AudioPlayerBroadcastReceiver().onReceive(app, new Intent(strPackage + "ACTION_LOUNGE_PLAY_SONG").putExtra("grid", "5"));
		assertFalse(playing("5.wav")); // off the main thread
		waitFor(() -> playing("5.wav"));
		// The banner's title was saved under its URL, so looking up the current URL finds it.
		assertEquals("Banner", CommonMethods.getSongDetails(strCurrentSong_URL, app)[0]);
		send("ACTION_OPEN_ALBUM", "noti_item_id", "7");
		// The album becomes index 1 and is current once its rows load.
		waitFor(() -> iList == 1 && astrProgramListSong.get(1).length > 0);
		send("ACTION_UPGRADE");
		assertEquals(strBaseUrl + apkName, shadowApp.getNextStartedActivity().getDataString());
	}

	@Test
	public void gatewayNotificationsOpenTheClosedApp() {
		// Boot completion must start a service, which is then built and run by hand as
		// NotifyService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> true);
		Robolectric.buildService(NotifyService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
		// The gateway's notification record has three rows, posted as ids 1, 2 and 3.
		waitFor(() -> notifications.size() == 3);
		tap(1);
		// With no activity running, the tap must start the MainSplash component.
		Intent splash = shadowApp.getNextStartedActivity();
		assertEquals(strPackage + "MainSplash", splash.getComponent().getClassName());
		launch(splash);
		assertTrue(playing("6.wav"));
		cContext = null; // the app's process is gone
		tap(2);
		launch(shadowApp.getNextStartedActivity());
		waitFor(() -> iList == 1 && astrProgramListSong.get(1).length > 0);
		cContext = null;
		tap(3);
		launch(shadowApp.getNextStartedActivity());
		assertEquals(strBaseUrl + apkName, shadowApp.getNextStartedActivity().getDataString());
		cContext = null;
		// Row 1 of the first list is the second song, so the relaunch must play 2.wav.
		send("ACTION_PLAY_SONGINFONOTI", "from", "songInfoNotification", "song_url", astrProgramListSong.get(0)[1][1]);
		launch(shadowApp.getNextStartedActivity());
		assertTrue(playing("2.wav"));
		cContext = null;
		// Closing from outside a running app must still clear the song notification.
		send("CLEARNOTI");
		assertNull(notifications.getNotification(1000000));
	}

	@Test
	public void notifyAndDownloadAlarms() {
		launch(null);
		send("START_NOTIFY_SERVICE");
		// Each alarm action starts its service. The notify one is only checked by name, and the
		// download one is run.
		waitFor(() -> shadowApp.peekNextStartedService() != null);
		assertTrue(shadowApp.getNextStartedService().getComponent().getClassName().endsWith("NotifyService"));
		send("START_DOWNLOAD_SERVICE");
		waitFor(() -> shadowApp.peekNextStartedService() != null);
		Robolectric.buildService(DownloadServices8.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> notifications.getNotification(999999) != null);
		tap(999999);
		// The download tap plays the saved file, since getSongDetails prefers the copy under
		// getFilesDir().
		assertTrue(playing("1.wav") && strCurrentSong_URL.startsWith(app.getFilesDir().getPath()));
	}

	// The last broadcast, an error, opens its alert
	void assertAlert(int iMessage) {
		// The error broadcast was only recorded by the shadow, so it is delivered to a receiver by
		// hand.
		send(shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1));
		assertEquals(app.getString(iMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The flag stays set while the dialog is up and is cleared by its dismiss listener on the
		// looper.
		assertTrue(ERR_MSG_SHOWN);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		waitFor(() -> !ERR_MSG_SHOWN);
	}

	@Test
	public void gatewayErrorAlertsAndReload() throws Exception {
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo info = network.getActiveNetworkInfo();
		// With no active network, the first list and then album 7 both fail and are recorded as
		// dirty.
		shadowOf(network).setActiveNetworkInfo(null);
		launch(null);
		assertAlert(R.string.err_network);
		send("ACTION_OPEN_ALBUM", "noti_item_id", "7");
		waitFor(() -> arrDirtyProgramList.size() == 2);
		// Two failures still leave three alarms: notify, download and one RELOAD.
		assertEquals(3, alarms.getScheduledAlarms().size());
		shadowOf(network).setActiveNetworkInfo(info);
		send("RELOAD");
		// RELOAD with the network back refetches the dirty entries, and the first list has three
		// songs.
		waitFor(() -> arrDirtyProgramList.isEmpty() && astrProgramListSong.get(0).length == 3);
		send("RELOAD");
		// A RELOAD with nothing dirty leaves only the two hourly alarms.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The gateway answers 500 when no catalog key starts with the request's RId, which raises
		// the server alert.
		new ReemParser().getPlainRecord(strGatewayUrl + "UNKNOWN", app);
		assertAlert(R.string.err_server);
		// A socket that never replies, used as the proxy with a 300 ms timeout, forces
		// SocketTimeoutException.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(18081)) {
			System.setProperty("http.proxyPort", "18081");
			iTimeout = 300;
			new ReemParser().getPlainRecord(strGatewayUrl, app);
		}
		// The proxy port and timeout are restored for later tests.
		System.setProperty("http.proxyPort", "18080");
		iTimeout = 15000;
		assertAlert(R.string.err_timeout);
	}
}
