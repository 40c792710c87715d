// Stand-in for the Facebook SDK's sign-in session: signs in at once, with a token valid for a day.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.TreeSet;
import java.util.UUID;

public class Facebook {
	static final long DAY_MS = 24L * 60 * 60 * 1000;

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/**
	 * The app id is ignored here; the SDK's constructor throws IllegalArgumentException on a null
	 * id.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + DAY_MS;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** The sign-in here ends in authorize itself, so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Renews a valid token for another day. */
	public void extendAccessTokenIfNeeded(Context context, DialogListener listener) {
		if (isSessionValid()) {
			mAccessExpires = System.currentTimeMillis() + DAY_MS;
			if (listener != null) listener.onComplete(new Bundle());
		}
	}

	/** Prints "facebook: dialog <action> key=value ..." (keys in order) and completes. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder sb = new StringBuilder("facebook: dialog ").append(action);
		for (String key : new TreeSet<String>(parameters.keySet())) {
			sb.append(' ').append(key).append('=').append(parameters.getString(key));
		}
		System.out.println(sb);
		listener.onComplete(new Bundle());
	}

	/** A token that has not expired; an expiry of 0 means none. */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
