/*
 * Covers what runs beside the game screen: the expansion-file download screen, Fuse ads and
 * events, and GCM and ADM push registration and messages. Fuse and the downloader are checked
 * through the text they print, which printed captures, and the engine through BeatJNILib calls.
 * Each test launches for itself. forgetPushIds finishes the device and clears the stored push ids
 * and ad availability so nothing carries into the next test.
 */
package com.pribeza.beat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fusepowered.fuseapi.FuseAPI;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static com.pribeza.beat.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expansion download screen, ads and analytics, and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@After
	public void forgetPushIds() {
		Device.finish();
		GCMIntentService.setRegistrationId("");
		ADMMessageHandler.setRegistrationId(null);
		FuseAPI.setAdAvailable(false, false);
	}

	/** What the run printed: the stand-ins of Fuse and the downloader tell only that way. */
	static String printed(Runnable run) {
		// System.out is restored in finally, so a failing run does not leave output captured;
		// autoflush puts every print into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static String text(BeatShellActivity shell, int id) {
		return ((TextView) shell.findViewById(id)).getText().toString();
	}

	/**
	 * Kept from the last launchDownload so a test can read the extras the shell sent to the
	 * downloader service.
	 */
	static Intent downloadIntent;

	/** Launches without the expansion file and does what Android would: starts the downloader, then binds the shell to it. */
	static BeatShellActivity launchDownload() throws Exception {
		Device.prepare(false);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pribeza.beat");
		// Only create runs at first: the service it starts must be created and registered for
		// binding before the shell starts, so the bind finds it.
		ActivityController<BeatShellActivity> shell = Robolectric.buildActivity(BeatShellActivity.class, launcher).create();
		Intent started = downloadIntent = app.getNextStartedService();
		// startCommand(0, 1) passes flags 0 and start id 1.
		Service service = Robolectric.buildService(BeatDownloaderService.class, started).create().startCommand(0, 1).get();
		app.setComponentNameAndServiceForBindService(new ComponentName(shell.get(), BeatDownloaderService.class), service.onBind(started));
		shell.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return shell.get();
	}

	@Test
	public void withoutTheExpansionFileTheDownloadScreenShowsProgressAndEndsUnlicensed() throws Exception {
		BeatShellActivity shell = launchDownload();
		assertNotNull(shell.findViewById(R.id.beat_download_spinner));
		// The downloader's client proxy delivers progress this way.
		shell.onDownloadProgress(new DownloadProgressInfo(200, 50, 90000));
		assertEquals("25%", text(shell, R.id.beat_progress_text));
		assertEquals("1 minutes, 30 seconds remaining", text(shell, R.id.beat_time_remaining));
		assertEquals(shell.getString(R.string.state_failed_unlicensed), text(shell, R.id.beat_state_text));
		assertFalse(shell.isFinishing());
		// The download notification opens this screen again, not the game.
		PendingIntent notification = downloadIntent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
		assertEquals(BeatShellActivity.class.getName(), shadowOf(notification).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void continueAsksToDownloadOverCellularAndACompletedDownloadStartsTheGame() throws Exception {
		BeatShellActivity shell = launchDownload();
		// The cellular pause puts the ask-cellular text in the time-remaining line; Continue then
		// sets download flag 1 and asks to continue, in that order.
		shell.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(shell.getString(R.string.ask_cellular_download), text(shell, R.id.beat_time_remaining));
		String out = printed(() -> {
			shell.findViewById(R.id.beat_download_continue).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertTrue(out, out.contains("downloader: setDownloadFlags(1)\ndownloader: requestContinueDownload()"));
		assertEquals(shell.getString(R.string.state_failed_unlicensed), text(shell, R.id.beat_state_text));

		// Completion shows 100%, starts the game activity and finishes the shell.
		shell.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals("100%", text(shell, R.id.beat_progress_text));
		assertEquals(BeatActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shell.isFinishing());
	}

	@Test
	public void fuseAdsEventsAndValues() throws Exception {
		Device.prepare(true);
		BeatActivity activity = (BeatActivity) Device.launch();
		// The availability check runs on the looper, and queued engine work is flushed before
		// checking that nothing reached the engine.
		activity.showFuseAd();
		shadowOf(Looper.getMainLooper()).idle();
		BeatActivity.processQueue();
		// No ad is available on a Google Play build: the check ends the ad, and the engine gets no callback.
		assertFalse(activity.isAdInProgress());
		assertFalse(BeatJNILib.calls.contains("executeFuseCallback()"));

		// An ad available and clicked: the engine's thread asks for it, the UI thread shows and closes it.
		FuseAPI.setAdAvailable(true, true);
		// Joined before anything is asserted, so the in-progress flag is already set when the
		// looper runs; idling then displays the ad, registers the click and ends the ad.
		Thread engine = new Thread(activity::showFuseAd);
		engine.start();
		engine.join();
		assertTrue(activity.isAdInProgress());
		String shown = printed(() -> shadowOf(Looper.getMainLooper()).idle());
		assertTrue(shown, shown.contains("fuse: displayAd()\nfuse: registerEvent(Ad Clicked, Ad Type, FuseAd, {})"));
		assertFalse(activity.isAdInProgress());
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("executeFuseCallback()"));

		// Parameter names and values go in as parallel arrays and print as a map, so score pairs
		// with 900 and stars with 3; their order is not checked.
		String out = printed(() -> activity.registerEvent("Song Played", "Song", "Bus Stop", new Object[] { "score", "stars" }, new int[] { 900, 3 }));
		assertTrue(out, out.startsWith("fuse: registerEvent(Song Played, Song, Bus Stop, {"));
		assertTrue(out, out.contains("score=900") && out.contains("stars=3"));
		assertEquals("<none>", activity.getFuseValue("bonus_level"));
	}

	/** Hands an intent to a push service, as the push service would; its work runs on the service's own thread. */
	static void deliver(Class<? extends Service> service, String action, String extra, String value) {
		// Flags 0 and start id 1; nothing here waits for the result, so callers poll with waitFor.
		Robolectric.buildService(service, new Intent(action).putExtra(extra, value)).create().startCommand(0, 1);
	}

	static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static void assertOpensTheGame(Notification notification, String message) {
		assertEquals(message, shadowOf(notification).getContentText().toString());
		// The content intent targets the shell activity, not BeatActivity, as the download
		// notification does.
		assertEquals(BeatShellActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void gcmRegistrationReachesTheEngineAndFuseAndAMessageIsNotified() throws Exception {
		Device.prepare(true);
		BeatActivity activity = (BeatActivity) Device.launch();
		// The registration id reaches both the engine and the activity's push token.
		deliver(GCMIntentService.class, "com.google.android.c2dm.intent.REGISTRATION", "registration_id", "gcm-42");
		waitFor(() -> BeatJNILib.calls.contains("registerPushToken(gcm-42)"));
		assertEquals("gcm-42", activity.getPushDeviceToken());

		// A new process: the id is read back from where the registration stored it.
		GCMIntentService.setRegistrationId("");
		Device.finish();
		Device.prepare(true);
		// On this launch Fuse prints its GCM registration and the engine gets the token again,
		// read back from storage.
		String out = printed(Device::launch);
		assertTrue(out, out.contains("fuse: registerGCM(gcm-42)"));
		assertTrue(BeatJNILib.calls.contains("registerPushToken(gcm-42)"));
		assertEquals("gcm-42", Device.game.get().getPushDeviceToken());

		deliver(GCMIntentService.class, "com.google.android.c2dm.intent.RECEIVE", "message", "Ann beat your score");
		// A received message posts one notification with the message as its text.
		waitFor(() -> notifications().size() == 1);
		assertOpensTheGame(notifications().get(0), "Ann beat your score");
	}

	@Test
	public void admRegistrationReachesTheEngineAndAMessageIsNotified() throws Exception {
		// No game activity is launched for ADM: the handler alone passes the token to the engine
		// and keeps it for getRegistrationId.
		Device.prepare(false);
		deliver(ADMMessageHandler.class, "com.amazon.device.messaging.intent.REGISTRATION", "registration_id", "adm-7");
		waitFor(() -> BeatJNILib.calls.contains("registerPushToken(adm-7)"));
		assertEquals("adm-7", ADMMessageHandler.getRegistrationId());
		deliver(ADMMessageHandler.class, "com.amazon.device.messaging.intent.RECEIVE", "message", "New songs");
		waitFor(() -> notifications().size() == 1);
		assertOpensTheGame(notifications().get(0), "New songs");
	}
}
