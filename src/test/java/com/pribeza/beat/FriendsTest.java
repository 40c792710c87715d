/*
 * Drives the real BeatActivity through Facebook sign-in, the friends screen, challenges and the
 * leaderboard's friends tab. Graph replies come from JSON files written to a temporary folder
 * named by facebook.graph.dir. BeatJNILib.calls is read as the engine calls made, while
 * serverChallenges, leaderboards and challengeAccepted set what the engine answers. Tests idle the
 * main looper, drain BeatActivity.processQueue in place of the GL thread, and poll with waitFor
 * until background work lands. The fixture has four friends: Ann (1) and Cid (3) have the app, Bob
 * (2) doesn't, and Dan (4) has no installed flag.
 */
package com.pribeza.beat;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.pribeza.beat.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sign-in, the friends screen, challenges and the leaderboard's friends tab, on Graph answers made here. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public TemporaryFolder graph = new TemporaryFolder();
	BeatActivity activity;
	ListView list;

	@Before
	public void prepare() throws Exception {
		// With the expansion file in place, launch gets past the shell to BeatActivity, which the
		// tests cast its result to.
		Device.prepare(true);
		// The device has no network: the rows' friend photos are not fetched.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// Points Graph requests at this folder, where answer writes their replies.
		System.setProperty("facebook.graph.dir", graph.getRoot().getPath());
		answer("me", "{name: 'Me Player', username: 'me.player', id: '100'}");
		answer("me/friends", "{data: [{name: 'Cid', id: '3'}, {name: 'Bob', id: '2'}, {name: 'Ann', id: '1'}, {name: 'Dan', id: '4'}]}");
		// Dan's entry lacks the installed field, to cover the absent-flag case.
		answer("me.player/friends?fields=installed", "{data: [{id: '1', installed: true}, {id: '2', installed: false}, {id: '3', installed: true}, {id: '4'}]}");
	}

	@After
	public void endGame() {
		Device.finish();
	}

	void answer(String path, String json) throws Exception {
		// Each character that is not a letter, digit, dot, underscore or hyphen becomes an
		// underscore. For example, "me.player/friends?fields=installed" becomes
		// "me.player_friends_fields_installed.json", and "me/friends" becomes "me_friends.json",
		// the file one test deletes.
		Files.write(new File(graph.getRoot(), path.replaceAll("[^A-Za-z0-9._-]", "_") + ".json").toPath(), json.getBytes());
	}

	SharedPreferences prefs() {
		// The preferences where the tests expect the session token to be saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("BeatActivity", 0);
	}

	/** Starts the game; with a saved token, waits for the sign-in that it restores. */
	void launch(boolean savedToken) throws Exception {
		// The token expires a minute after now, so it is still valid at launch; commit writes it
		// before the activity starts.
		if (savedToken) prefs().edit().putString("access_token", "saved").putLong("access_expires", System.currentTimeMillis() + 60000).commit();
		activity = (BeatActivity) Device.launch();
		list = activity.findViewById(R.id.friends_list);
		// Restoring the token starts Graph requests; the wait ends once none is in progress.
		if (savedToken) waitFor(() -> !FacebookController.facebookInProgress());
	}

	/** Drains the engine's queue, as the GL thread would, until the friends list holds the rows. */
	void waitForRows(int rows) throws Exception {
		// The list is filled by work queued for the GL thread, which tests don't have, so each
		// poll drains the queue first.
		waitFor(() -> {
			BeatActivity.processQueue();
			return list.getCount() == rows;
		});
	}

	View row(int position) {
		// Passing a null convertView builds and fills a new row each call, with the same click
		// listeners as a shown row.
		return list.getAdapter().getView(position, null, list);
	}

	static LeaderboardEntry challenge(String name, String id, String artist, String song) {
		// The score appears as the text "12,000", with 12000 as the number.
		return new LeaderboardEntry(name, artist, song, "12,000", id, 12000);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signInFromTheFriendsScreenFillsItsRows() throws Exception {
		launch(false);
		// No saved session: no request has started.
		assertFalse(FacebookController.facebookInProgress());
		BeatJNILib.serverChallenges.add(challenge("Ann", "1", "The Hollies", "Bus Stop"));
		// Opens the friends screen in invite mode; while signed out, it shows the login panel.
		activity.showFriendsList(true, false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.friends_facebook_login).getVisibility());
		activity.findViewById(R.id.friends_facebook_login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Challenges header, the challenge, friends header, the friends without the app.
		waitForRows(5);
		assertEquals(View.GONE, activity.findViewById(R.id.friends_facebook_login).getVisibility());
		// The engine receives the user's name and the Graph id prefixed with "fb".
		assertTrue(BeatJNILib.calls.containsAll(Arrays.asList("setFacebookId(Me Player, fb100)", "retrieveFriendChallenges()", "cloudCheck()")));
		assertTrue("token saved", prefs().contains("access_token"));

		// Positions 0 and 2 are the two headers.
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(2));
		View challengeRow = row(1);
		assertEquals("Ann Bus Stop 12,000", text(challengeRow, R.id.friend_name) + " " + text(challengeRow, R.id.song_name) + " " + text(challengeRow, R.id.score));
		assertTrue(list.getAdapter().isEnabled(3));
		assertEquals("Bob", text(row(3), R.id.friend_name));
		assertEquals("Dan", text(row(4), R.id.friend_name));
		// Only a friend whose installed flag is true has the app.
		assertTrue(FacebookController.facebookIsFriendAppUser("1"));
		assertFalse(FacebookController.facebookIsFriendAppUser("2"));
		assertFalse(FacebookController.facebookIsFriendAppUser("4"));
	}

	@Test
	public void signInFromTheLeaderboardLoadsTheFriendsBoard() throws Exception {
		launch(false);
		// Ann's 900 is listed after Cid's 700 here, but the board is expected to show Ann first.
		BeatJNILib.leaderboards.put(0, Arrays.asList(GameScreenTest.entry("Cid", "3", 700), GameScreenTest.entry("Ann", "1", 900)));
		activity.showLeaderboards(true);
		activity.findViewById(R.id.friends_button).performClick();
		View signIn = activity.findViewById(R.id.leaderboard_facebook_login);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		activity.findViewById(R.id.leaderboard_facebook_login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> {
			BeatActivity.processQueue();
			// The request carries the ids of the friends who have the app, Ann and Cid, as
			// fb1|fb3.
			return BeatJNILib.calls.contains("retrieveLeaderboards(0, fb1|fb3)");
		});
		ListView board = activity.findViewById(R.id.leaderboard_list);
		waitFor(() -> board.getCount() == 2);
		assertEquals("Ann", ((LeaderboardEntry) board.getItemAtPosition(0)).mUserName);
		assertEquals(View.GONE, signIn.getVisibility());

		// Signed in, the friends tab asks for the board at once.
		activity.findViewById(R.id.friends_button).performClick();
		BeatActivity.processQueue();
		// Two requests so far: one after sign-in and one from this click.
		assertEquals(2, BeatJNILib.calls.stream().filter("retrieveLeaderboards(0, fb1|fb3)"::equals).count());

		// Signed out, the same tab shows the panel again; signing in again asks for the board again.
		FacebookController.facebookLogout();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.friends_button).performClick();
		assertEquals(View.VISIBLE, signIn.getVisibility());
		BeatJNILib.leaderboards.put(0, Arrays.asList(GameScreenTest.entry("Cid", "3", 700), GameScreenTest.entry("Ann", "1", 900), GameScreenTest.entry("Bob", "2", 800)));
		activity.findViewById(R.id.leaderboard_facebook_login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> {
			BeatActivity.processQueue();
			return board.getCount() == 3;
		});
		// The third request has the same ids, since the installed answers haven't changed; the
		// board shows three rows only because the engine now returns Bob too.
		assertEquals(3, BeatJNILib.calls.stream().filter("retrieveLeaderboards(0, fb1|fb3)"::equals).count());
		assertEquals(View.GONE, signIn.getVisibility());
	}

	@Test
	public void savedTokenIsRestoredAtStartAndSignOutEndsTheSession() throws Exception {
		launch(true);
		assertTrue(FacebookController.facebookLastResultSucceeded());
		assertEquals("Me Player", FacebookController.facebookGetUserName());
		// A friend's name resolves to the Graph id from the friends reply.
		assertEquals("2", FacebookController.facebookGetFriendWithName("Bob"));
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.containsAll(Arrays.asList("setFacebookId(Me Player, fb100)", "updateFacebookStatus(true)")));

		FacebookController.facebookLogout();
		shadowOf(Looper.getMainLooper()).idle();
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("updateFacebookStatus(false)"));
		// Signing out removes the saved token.
		assertFalse(prefs().contains("access_token"));
	}

	@Test
	public void graphErrorEndsTheSignInAsFailed() throws Exception {
		// A Graph error object in the "me" reply makes the restored sign-in fail.
		answer("me", "{error: {message: 'Session has expired'}}");
		launch(true);
		assertFalse(FacebookController.facebookLastResultSucceeded());
		BeatActivity.processQueue();
		assertFalse(BeatJNILib.calls.contains("setFacebookId(Me Player, fb100)"));
		// Ends the first game and resets the device state for a second launch; the Graph folder
		// and its files are kept.
		Device.finish();
		Device.prepare(true);

		// A chained request that fails to arrive ends the chain as failed, not in progress.
		answer("me", "{name: 'Me Player', username: 'me.player', id: '100'}");
		// Without this file, the friends request that follows "me" gets no reply.
		new File(graph.getRoot(), "me_friends.json").delete();
		launch(true);
		assertFalse(FacebookController.facebookLastResultSucceeded());
	}

	@Test
	public void acceptingAChallengeStartsItOrAsksForTheSong() throws Exception {
		// Bus Stop by The Hollies is in the device's music library; Lost Tune by Nobody is not.
		BeatJNILib.serverChallenges.add(challenge("Ann", "1", "The Hollies", "Bus Stop"));
		BeatJNILib.serverChallenges.add(challenge("Cid", "3", "Nobody", "Lost Tune"));
		launch(true);
		activity.showFriendsList(true, false);
		// Six rows: the header, two challenges, the friends header, then Bob and Dan.
		waitForRows(6);

		BeatJNILib.challengeAccepted = true;
		// Row 2 holds challenge 1, so the engine is asked to accept challenge 1.
		row(2).findViewById(R.id.accept_challenge).performClick();
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("acceptChallenge(1)"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BeatJNILib.challengeAccepted = false;
		// When the engine refuses, the song in the library gets the add-song prompt, and the
		// missing song gets a buy prompt naming the song and artist.
		row(1).findViewById(R.id.accept_challenge).performClick();
		BeatActivity.processQueue();
		assertEquals(activity.getString(R.string.add_song_prompt), dialogText());
		row(2).findViewById(R.id.accept_challenge).performClick();
		BeatActivity.processQueue();
		assertEquals("You need Lost Tune by Nobody to accept this challenge. Buy it now?", dialogText());
	}

	@Test
	public void deletingAChallengeRemovesItsRow() throws Exception {
		BeatJNILib.serverChallenges.add(challenge("Ann", "1", "The Hollies", "Bus Stop"));
		BeatJNILib.serverChallenges.add(challenge("Cid", "3", "Nobody", "Lost Tune"));
		launch(true);
		activity.showFriendsList(true, false);
		waitForRows(6);
		// Deleting challenge 0 drops the list to five rows, and Cid's challenge moves up to row 1.
		row(1).findViewById(R.id.delete_challenge).performClick();
		waitForRows(5);
		assertTrue(BeatJNILib.calls.contains("removeFriendChallenge(0)"));
		assertEquals("Cid", text(row(1), R.id.friend_name));
	}

	@Test
	public void tappingAFriendOpensTheInviteFeedDialog() throws Exception {
		launch(true);
		activity.showFriendsList(true, false);
		// No-challenges row, then Bob at 3.
		waitForRows(5);
		// ServicesTest.printed captures what the click prints; the feed dialog's message joins the
		// friend's name to the invitation body and is addressed to Bob's id.
		String printed = ServicesTest.printed(() -> list.performItemClick(row(3), 3, 3));
		assertTrue(printed, printed.contains("dialog feed message=Bob" + activity.getString(R.string.invitation_text_body)));
		assertTrue(printed.contains(" to=2"));
	}

	@Test
	public void signedOutChallengingAFriendSignsInAndSendsTheChallenge() throws Exception {
		launch(false);
		// Challenge mode shows only the friends with the app, under one header.
		activity.showFriendsList(true, true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.friends_facebook_login).getVisibility());
		activity.findViewById(R.id.friends_facebook_login_button).performClick();
		ListView friends = activity.findViewById(R.id.challenge_friends_list);
		// Header, then the friends with the app: Ann and Cid.
		waitFor(() -> friends.getVisibility() == View.VISIBLE && friends.getCount() == 3);
		assertFalse(friends.getAdapter().isEnabled(0));
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 1);
		assertEquals("Challenge Ann?", dialogText());
		// Confirming sends the challenge to Ann's id with the "fb" prefix, and then the sent
		// dialog appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BeatActivity.processQueue();
		assertTrue(BeatJNILib.calls.contains("sendChallenge(fb1)"));
		assertEquals(activity.getString(R.string.challenge_sent), dialogText());
	}
}
