/*
 * Singleton that creates and drives Android MediaPlayer instances for native code, which refers to
 * each stream by a long pointer. getMediaPlayer prepares a player from a file in the app's files
 * folder, or from a bundled .mp3 asset, and records it with that pointer. onCompletion hands the
 * pointer back to the native doneHandler, and reset releases a player and drops it from every
 * list. setActivity must be called before getMediaPlayer or playTest, since both read mActivity.
 * Methods that touch the shared lists are synchronized on the singleton.
 */
package com.briderex.sys;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.pribeza.beat.BeatJNILib;
import com.pribeza.beat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XSysAudioStreamer implements MediaPlayer.OnCompletionListener {
	static private XSysAudioStreamer sStreamer = new XSysAudioStreamer();
	private Activity mActivity;

	private List<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>();
	/**
	 * Filled only for players that getMediaPlayer prepared successfully; reset removes the entry.
	 */
	private Map<MediaPlayer, Long> mStreamPointers = new HashMap<MediaPlayer, Long>();
	/**
	 * Holds players that pauseAll paused, until resumeAll runs.
	 */
	private List<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();

	private static final int PATCH_EXPANSION_VERSION = 1;
	private static final int MAIN_EXPANSION_VERSION = 0;

	private XSysAudioStreamer() {
	}

	public static XSysAudioStreamer getStreamer() {
		return sStreamer;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		System.out.println("setActivity set");
	}

	public static native void doneHandler(MediaPlayer mp, long streamPointer);

	public synchronized void onCompletion(MediaPlayer mp) {
		System.out.println("Stream onCompletion");
		// A player with no pointer, such as one made by playTest, only logs a warning.
		Long streamPointer = mStreamPointers.get(mp);
		if (streamPointer != null) {
			System.out.println("calling doneHandler");
			XSysAudioStreamer.doneHandler(mp, streamPointer);
			System.out.println("back from doneHandler");
		}
		else {
			System.out.println("WARNING, streamPointer is null for object " + mp);
		}
	}

	public synchronized MediaPlayer getMediaPlayer(String fileName, long streamPointer) {
		MediaPlayer mp = new MediaPlayer();
		
		try {
				// Trim everything up to and including the first '|' delimiter
				int f_index = fileName.indexOf("|");
				if (f_index < 0) {
					f_index = 0;
				} else {
					f_index++;  //don't include the delimiter in the new string
				}
				
				String songName = fileName.substring(f_index, fileName.length());
				Properties prop = new Properties();
				try (InputStream raw = mActivity.getResources().openRawResource(R.raw.beat)) {
					prop.load(raw);
				}
	
				AssetFileDescriptor descriptor = null;
				// A file with exactly songName is tried first; otherwise the asset name is
				// lowercased plus ".mp3", so "Song01" becomes "song01.mp3".
				String song_path = BeatJNILib.sActivity.getFilesDir().getAbsolutePath() + "/" + songName;
				File file = new File(song_path);
				if (file != null && file.isFile()) {
					// Found song file
					try (FileInputStream fis = new FileInputStream(song_path)) {
						mp.setDataSource(fis.getFD());
					}
				} else {
					// Song file not found, falling back to the bundled asset
					descriptor = mActivity.getAssets().openFd(songName.toLowerCase() + ".mp3");
						
					if (descriptor == null) {
						return null;
					}
				
					mp.setDataSource(descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getLength());
				}
				
				// Registering this routes every completion through onCompletion, where it is
				// matched to its stream pointer.
				mp.setOnCompletionListener(this);
				
				mp.prepare();
				if (descriptor != null) {
					descriptor.close();
				}
			// Only prepared players are tracked; on an IOException the player is released and null
			// is returned, so callers must check for null.
			mMediaPlayers.add(mp);
			mStreamPointers.put(mp, streamPointer);
		} catch (IOException e) {
			System.out.println("getMediaPlayer exception " + e);
			e.printStackTrace();
			mp.release();
			mp = null;
		}

		return mp;
	}

	public void playTest() {
		System.out.println("This is an audio test");
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = mActivity.getAssets().openFd(
					"World04.ogg");
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			descriptor.close();
			mp.prepare();
			mp.start();
			mMediaPlayers.add(mp);
			// Called right after start with pointer 0; this player has no entry in
			// mStreamPointers.
			doneHandler(mp, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void reset(MediaPlayer mp) {
		// Removing the player from all three collections keeps pauseAll, resumeAll and
		// onCompletion from reaching a released player.
		mp.release();
		mMediaPlayers.remove(mp);
		mStreamPointers.remove(mp);
		mPausedPlayers.remove(mp);
	}

	public synchronized void start(MediaPlayer mp, int playCount) {
		
		// A negative count loops until stopped; any other count plays once, so -1 loops and 3
		// plays once.
		boolean loop = playCount < 0;
		try {
		mp.setLooping(loop);
		mp.start();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized int getPlaybackPosition(MediaPlayer mp) {
		return mp.getCurrentPosition();
	}

	public synchronized void setVolume(MediaPlayer mp, float vol) {
		mp.setVolume(vol, vol);
	}

	public synchronized void stop(MediaPlayer mp) {
		// Dropping it from the paused list keeps a later resumeAll from restarting a stopped
		// player.
		mPausedPlayers.remove(mp);
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isPlaying(MediaPlayer mp) {
		return mp.isPlaying();
	}

	public synchronized void pause(MediaPlayer mp) {
		try {
			mp.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized void prepare(MediaPlayer mp) {
	}
	
	/**
	 * Pauses the tracked players that are playing; resumeAll starts only those again, so stopped,
	 * finished or never started players stay as they were.
	 */
	public synchronized void pauseAll() {
		for (MediaPlayer mp : mMediaPlayers) {
			if (mp.isPlaying()) {
				mp.pause();
				mPausedPlayers.add(mp);
			}
		}
	}
	
	public synchronized void resumeAll() {
		// Players paused one at a time through pause() are not in this list, so they stay paused.
		for (MediaPlayer mp : mPausedPlayers) {
			mp.start();	
		}
		mPausedPlayers.clear();
	}
}
