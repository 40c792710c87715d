// Stand-in for the Fuse SDK (ads and analytics): the session starts at once, no ad is available, events and push ids are printed.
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

	/** Answers at once: no ad available, no error. */
	public static void checkAdAvailable(FuseAdCallback callback) {
		callback.adAvailabilityResponse(0, 0);
	}

	/** With no ad to show, the ad closes at once. */
	public static void displayAd(FuseApiAdBrowser browser, FuseAdCallback callback) {
		callback.adWillClose();
	}

	/** There are no notifications to show. */
	public static void displayNotifications(AlertDialog.Builder builder) {
	}
}
