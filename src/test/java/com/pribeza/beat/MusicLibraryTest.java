/*
 * Checks the music library queries the engine makes on the game activity, and the song conversion
 * and store search flows that build on them. Each test launches the game afresh, and the library
 * seen here, two artists with The Hollies' album Evolution, comes from that launch. message reads
 * an alert's text; click presses a button and idles the looper so the click arrives.
 */
package com.pribeza.beat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.pribeza.beat.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
	BeatActivity activity;

	@Before
	public void startGame() throws Exception {
		Device.prepare(true);
		activity = (BeatActivity) Device.launch();
	}

	@After
	public void endGame() {
		Device.finish();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicLibraryForTheEngine() {
		// Artists and tracks are compared as sets, so their order is not checked; an unknown
		// artist has zero albums.
		assertEquals(2, activity.getNumArtists());
		assertEquals(new HashSet<>(Arrays.asList("The Hollies", "Ray Charles")),
				new HashSet<>(Arrays.asList(activity.getArtist(0), activity.getArtist(1))));
		assertEquals(1, activity.getNumAlbums("The Hollies"));
		assertEquals(0, activity.getNumAlbums("Nobody"));
		assertEquals("Evolution", activity.getAlbum("The Hollies", 0));
		assertEquals(2, activity.getNumTracks("The Hollies", "Evolution"));
		assertEquals(new HashSet<>(Arrays.asList("Carrie Anne", "Bus Stop")), new HashSet<>(Arrays.asList(
				activity.getTrack("The Hollies", "Evolution", 0), activity.getTrack("The Hollies", "Evolution", 1))));

		// Title matching ignores case, but the artist must match too, so Bus Stop under Ray
		// Charles is refused.
		assertTrue(activity.songInMusicLibrary("The Hollies", "CARRIE anne", 0));
		assertFalse(activity.songInMusicLibrary("Ray Charles", "Bus Stop", 0));
		assertFalse(activity.songInMusicLibrary("The Hollies", "Hit the Road", 0));
		// File names lowercase artist and title, join them with an underscore and turn / and : and
		// spaces into underscores: AC/DC gives ac_dc and Back: In gives back__in, with two
		// underscores from the colon and the space after it.
		assertEquals("ac_dc_back__in", activity.getTrackFilename("AC/DC", "Back: In"));
	}

	@Test
	public void reconvertPromptOkShowsTheLibraryAndTheSameSongConverts() throws Exception {
		// The prompt takes artist and title in any case and asks to reprocess; OK sends
		// showMusicLibrary to the engine once processQueue runs.
		activity.promptToConvertSong("the hollies", "CARRIE ANNE");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.reprocess_song), message(prompt));
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("showMusicLibrary()"));

		// Converting the prompted song succeeds and passes path, file name, title, artist and
		// 180000 to processSong; the file name has the same form getTrackFilename gives. A
		// progress dialog shows and closes on its own.
		assertTrue(activity.convertTrack("The Hollies", "Evolution", "Carrie Anne"));
		assertTrue(BeatJNILib.calls.contains("processSong(/music/carrie.mp3, the_hollies_carrie_anne, Carrie Anne, The Hollies, 180000)"));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void aDifferentSongIsRefusedAndCancelClearsThePrompt() {
		activity.promptToConvertSong("The Hollies", "Carrie Anne");
		// Another track while a prompt is pending is refused with the wrong-song message and never
		// reaches processSong.
		assertFalse(activity.convertTrack("The Hollies", "Evolution", "Bus Stop"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.reprocess_wrong_song), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(BeatJNILib.calls.toString().contains("processSong"));

		// Cancel clears the pending song, so a different track then converts.
		activity.promptToConvertSong("The Hollies", "Carrie Anne");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.convertTrack("Ray Charles", "Genius", "Hit the Road"));
	}

	@Test
	public void buySongYesSearchesTheStoreForTheChallengeSong() throws Exception {
		// Logs in first and adds one server challenge; the friends list is then waited for until
		// it has four rows, and row 1 carries the accept button used next.
		FacebookController.facebookLogin();
		shadowOf(Looper.getMainLooper()).idle();
		BeatJNILib.serverChallenges.add(new LeaderboardEntry("Ann", "Queen", "Bohemian Rhapsody", "5,000", "7", 5000));
		activity.showFriendsList(true, false);
		BeatActivity.processQueue();
		ListView list = activity.findViewById(R.id.friends_list);
		waitFor(() -> list.getCount() == 4);

		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.accept_challenge).performClick();
		BeatActivity.processQueue();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.buy_song_prompt, "Bohemian Rhapsody", "Queen"), message(buy));
		assertEquals(activity.getString(R.string.yes), buy.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(buy, AlertDialog.BUTTON_POSITIVE);

		// Yes opens a VIEW intent whose query searches the MP3Downloads category for the artist
		// and then the title, separated by a space.
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		Uri page = search.getData();
		assertEquals("MP3Downloads", page.getQueryParameter("i"));
		assertEquals("Queen Bohemian Rhapsody", page.getQueryParameter("k"));
	}
}
