package com.pribeza.beat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game's native engine (the C++ library behind this class), which is not part of
 * this repository. It holds plain state that a run fills in, answers from it, and prints one line,
 * "engine: name(args)", for each call that only tells the engine something. Those lines are also
 * kept in {@link #calls}, in order.
 */
public class BeatJNILib {

	static {
		// The native part of the stand-in: XSysAudioStreamer.doneHandler (stubs/native).
		System.loadLibrary("beat");
	}

	public static BeatActivity sActivity;

	/** Every call that told the engine something, as "name(args)", oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	/** Leaderboard entries per mode (0 friends, 1 global, 2 one player, 3 personal). */
	public static final Map<Integer, List<LeaderboardEntry>> leaderboards = new HashMap<Integer, List<LeaderboardEntry>>();
	public static boolean scoresRetrieved = false;

	/** Challenges waiting on the game's server; retrieveFriendChallenges() receives them. */
	public static final List<LeaderboardEntry> serverChallenges = new ArrayList<LeaderboardEntry>();
	public static final List<LeaderboardEntry> challenges = new ArrayList<LeaderboardEntry>();
	public static boolean challengesRetrieved = false;
	/** Whether the engine can start a received challenge (it has the song ready). */
	public static boolean challengeAccepted = false;

	public static float mirProgress = 0.0f;
	public static boolean facebookLoggedIn = false;
	public static int audioUpdates = 0;

	/** Prints and keeps one call that told the engine something. */
	static synchronized void record(String call) {
		System.out.println("engine: " + call);
		calls.add(call);
	}

	private static void tell(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append(args[i]);
		}
		record(sb.append(')').toString());
	}

	/** Forgets all state, for a run that starts over. */
	public static synchronized void reset() {
		calls.clear();
		leaderboards.clear();
		scoresRetrieved = false;
		serverChallenges.clear();
		challenges.clear();
		challengesRetrieved = false;
		challengeAccepted = false;
		mirProgress = 0.0f;
		facebookLoggedIn = false;
		audioUpdates = 0;
	}

	// The game view and its audio thread.

	public static void surfaceCreated() { tell("surfaceCreated"); }

	public static void resize(int width, int height) { tell("resize", width, height); }

	/** One frame of the game; it draws nothing here. */
	public static void step() { }

	public static synchronized void audioUpdate() { audioUpdates++; }

	public static void touch(int pointer, int action, float x, float y, boolean down) {
		tell("touch", pointer, action, (int) x, (int) y, down);
	}

	public static void pause() { tell("pause"); }

	public static void resume() { tell("resume"); }

	public static void selectMenuElement(String name) { tell("selectMenuElement", name); }

	public static void playSound(String name) { tell("playSound", name); }

	public static void executeFuseCallback() { tell("executeFuseCallback"); }

	/** Hands the device's push registration id to the game's server. */
	public static void registerPushToken(String token) { tell("registerPushToken", token); }

	/** A bought or restored product, paid and checked. */
	public static void purchaseComplete(String productId) { tell("purchaseComplete", productId); }

	public static void showMusicLibrary() { tell("showMusicLibrary"); }

	public static void processSong(String path, String fileName, String track, String artist, int duration) {
		tell("processSong", path, fileName, track, artist, duration);
		mirProgress = 1.0f;
	}

	public static float getMirProgress() { return mirProgress; }

	public static String formatIntegerWithCommas(int value) {
		return String.format(Locale.US, "%,d", value);
	}

	// Leaderboards.

	public static synchronized void retrieveLeaderboards(int mode, String query) {
		tell("retrieveLeaderboards", mode, query);
		scoresRetrieved = true;
	}

	public static synchronized boolean leaderboardScoresRetrieved() { return scoresRetrieved; }

	public static synchronized int getNumLeaderboardEntries(int mode) {
		List<LeaderboardEntry> entries = leaderboards.get(mode);
		return entries == null ? 0 : entries.size();
	}

	public static synchronized LeaderboardEntry getLeaderboardEntry(int mode, int index) {
		List<LeaderboardEntry> entries = leaderboards.get(mode);
		return (entries == null || index >= entries.size()) ? null : entries.get(index);
	}

	// Facebook and challenges.

	public static void updateFacebookStatus(boolean loggedIn) {
		if (loggedIn != facebookLoggedIn) tell("updateFacebookStatus", loggedIn);
		facebookLoggedIn = loggedIn;
	}

	public static void setFacebookId(String name, String id) { tell("setFacebookId", name, id); }

	public static void cloudCheck() { tell("cloudCheck"); }

	public static void sendChallenge(String id) { tell("sendChallenge", id); }

	public static synchronized void clearRetrievedFriendChallenges() {
		tell("clearRetrievedFriendChallenges");
		challenges.clear();
		challengesRetrieved = false;
	}

	public static synchronized void retrieveFriendChallenges() {
		tell("retrieveFriendChallenges");
		challenges.clear();
		challenges.addAll(serverChallenges);
		challengesRetrieved = true;
	}

	public static synchronized boolean friendChallengesRetrieved() { return challengesRetrieved; }

	public static synchronized int getNumChallenges() { return challenges.size(); }

	/** The friend's score on the challenge's song: name, id, song, artist and score. */
	public static synchronized LeaderboardEntry getChallenge(int index) { return challenges.get(index); }

	public static synchronized void removeFriendChallenge(int index) {
		tell("removeFriendChallenge", index);
		serverChallenges.remove(challenges.remove(index));
	}

	public static boolean acceptChallenge(int index) {
		tell("acceptChallenge", index);
		return challengeAccepted;
	}

	/** The engine asks the device's music library, as it does for any song. */
	public static boolean challengeSongInMusicLibrary(int index) {
		LeaderboardEntry challenge = getChallenge(index);
		return sActivity.songInMusicLibrary(challenge.mArtist, challenge.mSong, 0);
	}

	public static String getChallengeSongArtist(int index) { return getChallenge(index).mArtist; }

	public static String getChallengeSongName(int index) { return getChallenge(index).mSong; }

	public static String getChallengeSongSearchTerms(int index) {
		LeaderboardEntry challenge = getChallenge(index);
		return challenge.mArtist + " " + challenge.mSong;
	}
}
