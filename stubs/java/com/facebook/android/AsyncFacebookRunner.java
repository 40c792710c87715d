// Stand-in for the Facebook SDK's Graph request runner: answers from JSON files on this machine.
package com.facebook.android;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A request for a Graph path is answered, on its own thread, with the file named after the path in
 * the folder that the system property facebook.graph.dir names: each character outside
 * [A-Za-z0-9._-] becomes '_' and ".json" is appended, so "me/friends" reads me_friends.json.
 */
public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	private static File graphFile(String path) {
		return new File(System.getProperty("facebook.graph.dir", "."), path.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
	}

	public void request(final String path, final RequestListener listener) {
		new Thread() {
			public void run() {
				File file = graphFile(path);
				if (!file.isFile()) {
					listener.onFileNotFoundException(new FileNotFoundException(file.getPath()), null);
					return;
				}
				String response;
				try {
					response = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				} catch (IOException e) {
					listener.onIOException(e, null);
					return;
				}
				listener.onComplete(response, null);
			}
		}.start();
	}

	/** Ends the session at once: the token is cleared. */
	public void logout(Context context, RequestListener listener) {
		// The SDK's logout also clears cookies and expires the session on the server; here only
		// the token is dropped.
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		listener.onComplete("true", null);
	}
}
