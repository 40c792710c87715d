/*
 * Drives the game activity under Robolectric and checks what reaches the native layer through
 * BeatJNILib, whose calls list holds each engine call as a formatted string and whose audioUpdates
 * counter tracks the audio loop. Every test starts from a fresh launch in startGame and ends with
 * Device.finish. Work posted to the UI thread runs only when the main looper is idled, and work
 * queued for the engine runs only when BeatActivity.processQueue is called, so tests do one or
 * both before asserting. waitFor repeats both steps for results that arrive from another thread.
 */
package com.pribeza.beat;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briderex.sys.FileSystem;
import com.briderex.sys.XSysAudioStreamer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * The launched game activity, cast from what Device.launch returns; each test gets a new one.
	 */
	BeatActivity activity;

	@Before
	public void startGame() throws Exception {
		// prepare(true) comes before every game launch here; ServicesTest uses prepare(false) for
		// a launch without the expansion file.
		Device.prepare(true);
		activity = (BeatActivity) Device.launch();
	}

	@After
	public void endGame() {
		Device.finish();
	}

	/** Lets the main looper run until the condition holds, as the UI thread would. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with a 20 ms sleep, so a condition gets about 10 s; each pass
		// idles the main looper so callbacks posted from other threads get to run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition that never holds fails the test instead
		// of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	static LeaderboardEntry entry(String name, String id, int score) {
		// The score goes in twice, as the display text and as the numeric mScoreValue, so
		// entry("Bob", "8", 1200) carries "1200" and 1200.
		return new LeaderboardEntry(name, "Artist", "Song", String.valueOf(score), id, score);
	}

	@Test
	public void launchShowsSplashesCopiesGameFilesAndSetsUpBilling() {
		assertTrue(activity.findViewById(R.id.beat_view) instanceof BeatView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen_harmonix).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_svs).getVisibility());
		// Right after launch the first splash is up and the second hidden; 2 s of looper time
		// swaps them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_harmonix).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen_svs).getVisibility());
		// Each bundled MIDI song must exist with some content in app storage after launch.
		for (String name : new String[] { "music_tutorial", "dont_let_me_down_slowly", "make_a_run_for_it", "my_mockingbird", "slow_it_down" })
			assertTrue(name, new File(activity.getFilesDir(), name + ".mid").length() > 0);
		assertTrue(activity.songInMusicLibrary("The Hollies", "bus stop", 170));
		// The cache directory is kept as the files path with a trailing separator.
		assertEquals(activity.getFilesDir().getPath() + File.separator, FileSystem.sCacheDir);
	}

	@Test
	public void pauseTellsTheEngineAndResumeRestartsAudio() throws Exception {
		ActivityController<BeatActivity> controller = Device.game;
		// Pausing the activity reaches the engine as a press of pause_button and then pause(),
		// both only after processQueue delivers them.
		controller.pause();
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("selectMenuElement(pause_button)"));
		assertTrue(BeatJNILib.calls.contains("pause()"));
		// audioUpdates must not move during 100 ms of pause, which shows the audio update loop has
		// stopped.
		int updates = BeatJNILib.audioUpdates;
		Thread.sleep(100);
		assertEquals(updates, BeatJNILib.audioUpdates);
		controller.resume();
		// The test gives the window focus back after resume, as a device would, then expects
		// resume() queued and the audio counter climbing again.
		controller.get().onWindowFocusChanged(true);
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("resume()"));
		waitFor(() -> BeatJNILib.audioUpdates > updates);
	}

	@Test
	public void backKeyReachesTheEngineAsATouch() {
		// Back is passed on as touches with second argument 3 and zero coordinates, pressed then
		// released, and it does not finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(BeatJNILib.calls.contains("touch(0, 3, 0, 0, true)"));
		assertTrue(BeatJNILib.calls.contains("touch(0, 3, 0, 0, false)"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void touchesReachTheEngineUnlessAPurchaseIsInFlight() {
		View view = activity.findViewById(R.id.beat_view);
		// A press at (10, 20) arrives as touch(0, 0, 10, 20, true) and the release as touch(0, 2,
		// 10, 20, false): second argument 0 for down, 2 for up, last argument true while pressed.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 20, 0));
		assertTrue(BeatJNILib.calls.contains("touch(0, 0, 10, 20, true)"));
		assertTrue(BeatJNILib.calls.contains("touch(0, 2, 10, 20, false)"));
		// With a purchase request in flight, touches are dropped before the engine; the list is
		// cleared first so only the new touch is looked for.
		activity.setProcessingRequestPurchase(true);
		BeatJNILib.calls.clear();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(BeatJNILib.calls.isEmpty());
	}

	@Test
	public void engineDialogsShowAndReport() {
		// An empty message still shows a dialog reading Press OK; its positive button reaches the
		// engine as messagebox_button_1 once the looper runs the click.
		activity.displayGenericDialog("");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Press OK", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BeatJNILib.calls.contains("selectMenuElement(messagebox_button_1)"));

		// Robolectric prepares a managed dialog only when it creates it; Android prepares it on every show.
		activity.removeDialog(BeatActivity.DIALOG_GENERIC);
		// The quit menu uses the generic dialog id, which is why that dialog is removed first, and
		// shows the quit_game string.
		activity.displayQuitMenu();
		assertEquals(activity.getString(R.string.quit_game), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The activity dialog is tracked by a flag and shown through the progress bar view.
		activity.displayActivityDialog("Saving");
		assertTrue(activity.isActivityDialogVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.beat_activity_progress_bar).getVisibility());
		activity.dismissActivityDialog();
		assertFalse(activity.isActivityDialogVisible());
	}

	@Test
	public void overlaysScaleOnceAndSplashesAndIndicatorsFollowTheEngine() {
		View board = activity.findViewById(R.id.leaderboard_background);
		int width = board.getLayoutParams().width;
		// Called twice with the same scale, yet the width only doubles: a width of 300 becomes
		// 600, not 1200, so scaling is applied once from the base size.
		activity.setScreenScale(2.0f, 2.0f);
		activity.setScreenScale(2.0f, 2.0f);
		assertEquals(2 * width, board.getLayoutParams().width);
		assertEquals(2.0f, activity.getScreenScaleX(), 0.0f);

		// destroySplashScreen hides the first splash at once; createSplashScreen shows another
		// one, and after 4 s of looper time the second splash is gone.
		activity.destroySplashScreen();
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_harmonix).getVisibility());
		activity.createSplashScreen();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen_rr).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_svs).getVisibility());

		// The loading indicator is its own dialog whose text view shows the loading string; false
		// dismisses that same dialog.
		activity.showLoadingIndicator(true);
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.loading), ((TextView) loading.findViewById(R.id.dlg_text)).getText().toString());
		activity.showLoadingIndicator(false);
		assertFalse(loading.isShowing());
		activity.showActivityIndicator(true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.beat_activity_progress_bar).getVisibility());
	}

	@Test
	public void leaderboardsListScoresAndOpenAPlayersScores() throws Exception {
		// Board 3 is what opening shows, 1 is the global board and 2 holds one player's scores.
		// Opening shows 900 first though 500 is listed first, and after the global button Bob's
		// 1200 comes ahead of Ann's 300.
		BeatJNILib.leaderboards.put(3, new java.util.ArrayList<>(java.util.Arrays.asList(entry("Me", "1", 500), entry("Me", "1", 900))));
		BeatJNILib.leaderboards.put(1, new java.util.ArrayList<>(java.util.Arrays.asList(entry("Ann", "7", 300), entry("Bob", "8", 1200))));
		BeatJNILib.leaderboards.put(2, new java.util.ArrayList<>(java.util.Arrays.asList(entry("Bob", "8", 1200), entry("Bob", "8", 1000))));
		activity.showLeaderboards(true);
		BeatActivity.processQueue();
		ListView list = activity.findViewById(R.id.leaderboard_list);
		assertEquals(900, ((LeaderboardEntry) list.getItemAtPosition(0)).mScoreValue);

		activity.findViewById(R.id.global_button).performClick();
		BeatActivity.processQueue();
		// The global board is requested with an empty second argument.
		assertTrue(BeatJNILib.calls.contains("retrieveLeaderboards(1, )"));
		waitFor(() -> "Bob".equals(((LeaderboardEntry) list.getItemAtPosition(0)).mUserName));

		// Clicking a row opens the other-scores panel for that player and requests board 2 with
		// the player's id prefixed by fb, here fb8.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		View other = activity.findViewById(R.id.other_scores_background);
		assertEquals(View.VISIBLE, other.getVisibility());
		assertEquals("Bob", ((TextView) activity.findViewById(R.id.other_scores_name)).getText().toString());
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("retrieveLeaderboards(2, fb8)"));
		TextView total = activity.findViewById(R.id.other_scores_total);
		// The total is Bob's two board-2 scores added, 1200 + 1000 = 2,200, written with a
		// grouping comma.
		waitFor(() -> "2,200".equals(total.getText().toString()));
		activity.findViewById(R.id.other_scores_continue).performClick();
		assertEquals(View.GONE, other.getVisibility());
	}

	@Test
	public void songInAppStorageStreamsAndItsEndReachesTheEngine() throws Exception {
		// A 16-byte file named carrie in app storage backs the path songs|carrie; the media info
		// provider gives every source a 200 ms duration and no preparation delay.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "carrie"))) {
			out.write(new byte[16]);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		XSysAudioStreamer streamer = XSysAudioStreamer.getStreamer();
		// The second argument, 42, comes back as doneHandler(42) once 300 ms of looper time
		// carries the player past its 200 ms end.
		MediaPlayer player = streamer.getMediaPlayer("songs|carrie", 42L);
		streamer.start(player, 1);
		assertTrue(streamer.isPlaying(player));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(BeatJNILib.calls.contains("doneHandler(42)"));

		// Pause and resume all: only the player that was playing plays again.
		MediaPlayer playing = streamer.getMediaPlayer("songs|carrie", 43L);
		MediaPlayer idle = streamer.getMediaPlayer("songs|carrie", 44L);
		streamer.start(playing, -1);
		// pauseAll and resumeAll must remember which players were playing: idle was never started
		// and has to stay stopped after resumeAll.
		streamer.pauseAll();
		assertFalse(streamer.isPlaying(playing));
		streamer.resumeAll();
		assertTrue(streamer.isPlaying(playing));
		assertFalse(streamer.isPlaying(idle));
	}

	@Test
	public void deviceFactsForTheEngine() {
		assertEquals("aGVsbG8gd29ybGQ=", activity.encodeBase64String("hello world"));
		assertEquals("hello world", activity.decodeBase64String("aGVsbG8gd29ybGQ="));
		// French maps to french, while Japanese falls back to english; Locale.setDefault changes
		// the JVM default for any code that runs later.
		Locale.setDefault(Locale.FRENCH);
		assertEquals("french", activity.getLanguageCode());
		Locale.setDefault(Locale.JAPANESE);
		assertEquals("english", activity.getLanguageCode());
		// The save identifier stays the same across calls.
		String saveId = activity.getSaveIdentifier();
		assertEquals(saveId, activity.getSaveIdentifier());
		// This is a Google Play build: it is not the Amazon one and the googlePlay property reads
		// "true".
		assertFalse(activity.isAmazonBuild());
		assertEquals("true", BeatActivity.getPropertyValue("googlePlay"));
		// An empty package name opens this game's own store page through a market URI.
		activity.openAppLink("");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.pribeza.beat", store.getDataString());
		// An installed app with no launcher activity: nothing to open, and no crash.
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.example.widget";
		noLauncher.applicationInfo = new ApplicationInfo();
		noLauncher.applicationInfo.packageName = noLauncher.packageName;
		shadowOf(activity.getPackageManager()).installPackage(noLauncher);
		activity.openAppLink("com.example.widget");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The version string is not empty.
		assertNotEquals("", activity.getAppVersion());
	}
}
