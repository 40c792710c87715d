// Stand-in for the Fuse SDK (ads and analytics): the session starts at once, no ad is available unless a test
// says so; the ad shown, events and push ids are printed.
package com.fusepowered.fuseapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseMessageCallback;

import java.util.HashMap;

public class FuseAPI {

	public static void startSession(String key, Activity activity, Context context, FuseMessageCallback callback) {
		callback.sessionStartReceived();
	}

	public static void resumeSession(Activity activity, FuseMessageCallback callback) {
	}

	public static void suspendSession() {
	}

	public static void endSession() {
	}

	public static void registerGCM(String registrationId) {
		System.out.println("fuse: registerGCM(" + registrationId + ")");
	}

	public static void registerEvent(String event, String paramName, String paramValue, HashMap<String, Number> parameters) {
		System.out.println("fuse: registerEvent(" + event + ", " + paramName + ", " + paramValue + ", " + parameters + ")");
	}

	/** No game configuration values here. */
	public static String getGameConfigurationValue(String key) {
		return null;
	}

	private static boolean sAdAvailable = false;
	private static boolean sAdClicked = false;

	/** Set by a test: whether an ad is available, and whether the player clicks it once it shows. */
	public static void setAdAvailable(boolean available, boolean clicked) {
		sAdAvailable = available;
		sAdClicked = clicked;
	}

	/** Answers at once, with no error: no ad available unless a test has said so. */
	public static void checkAdAvailable(FuseAdCallback callback) {
		callback.adAvailabilityResponse(sAdAvailable ? 1 : 0, 0);
	}

	/** Shows the ad: it is displayed, clicked if a test said so, then closed. */
	public static void displayAd(FuseApiAdBrowser browser, FuseAdCallback callback) {
		System.out.println("fuse: displayAd()");
		callback.adDisplayed();
		if (sAdClicked) callback.adClicked();
		callback.adWillClose();
	}

	/** There are no notifications to show. */
	public static void displayNotifications(AlertDialog.Builder builder) {
	}
}
