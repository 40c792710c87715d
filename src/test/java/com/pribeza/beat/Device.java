package com.pribeza.beat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The device a run starts the app on: expansion file, music library, and the launch itself. */
public class Device {

	/** Artist, album, title, path, display name and duration (ms) of each song on the device. */
	static String[][] sSongs = {
		{ "The Hollies", "Evolution", "Carrie Anne", "/music/carrie.mp3", "carrie.mp3", "180000" },
		{ "The Hollies", "Evolution", "Bus Stop", "/music/bus.mp3", "bus.mp3", "170000" },
		{ "Ray Charles", "Genius", "Hit the Road", "/music/road.mp3", "road.mp3", "120000" },
	};

	/** The device's media store, as MediaStore.Audio.Media answers it. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Selection and order are ignored, so every query gets all the songs.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row adds all six sSongs values, so the projection must name six columns in that
			// order, or addRow throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] song : sSongs) cursor.addRow(song);
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Resets what outlives an activity, gives the device its music library and, if asked, the expansion file. */
	static void prepare(boolean expansionFile) throws Exception {
		// Both are static and would otherwise carry over from the previous test.
		BeatActivity.sActivity = null;
		BeatJNILib.reset();
		// Registered under the "media" authority, so MediaStore queries reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (expansionFile) {
			// Path and name match Utility.getExpansionPath and getExpansionAPKFileName for version
			// 7 of this package.
			File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.pribeza.beat");
			dir.mkdirs();
			try (RandomAccessFile file = new RandomAccessFile(new File(dir, "main.7.com.pribeza.beat.obb"), "rw")) {
				// Only the length is set; nothing is written.
				file.setLength(323852832L);
			}
		}
	}

	/**
	 * The running game, kept so finish can destroy it; null when none was started.
	 */
	static ActivityController<BeatActivity> game;

	/** Ends the test's game, and its audio thread with it, as Android would when the app goes away. */
	static void finish() {
		if (game != null) game.destroy();
		game = null;
	}

	/** Launches the app by its launcher intent; returns the activity it shows. */
	static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pribeza.beat");
		// setup takes the activity through create, start, resume and visible, as a real launch
		// would.
		Activity shell = Robolectric.buildActivity(BeatShellActivity.class, launcher).setup().get();
		// With no started activity the shell itself is what shows, so it is returned.
		Intent next = shadowOf(shell).getNextStartedActivity();
		return next == null ? shell : startGame(next).get();
	}

	/** Follows the intent that the shell started to BeatActivity, as Android would. */
	static ActivityController<BeatActivity> startGame(Intent intent) {
		return game = Robolectric.buildActivity(BeatActivity.class, intent).setup();
	}

	/** One line per shown view: its class, id and text. */
	static String describe(View view, String indent) {
		// Hidden views are left out, along with all their children.
		if (view.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Ids with no resource name throw NotFoundException; the line then shows no id.
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
			}
		}
		// Buttons extend TextView, so their labels show too.
		if (view instanceof TextView) sb.append(" \"").append(((TextView) view).getText()).append('"');
		sb.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) sb.append(describe(group.getChildAt(i), indent + "  "));
		}
		return sb.toString();
	}
}
