/*
 * Handles GCM registration callbacks and push messages. A new registration id is cached in a
 * static field, sent to the game's server and registered with FuseAPI. Each message becomes a
 * system notification that opens BeatShellActivity. postNotification is static, so
 * ADMMessageHandler reuses it for Amazon pushes.
 */
package com.pribeza.beat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fusepowered.fuseapi.FuseAPI;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/** Receives the GCM registration and push messages (builds other than Amazon's). */
public class GCMIntentService extends GCMBaseIntentService {

	public static BeatActivity sActivity = null;

	private static String sRegistrationId = "";

	public static void setRegistrationId(String registrationId) {
		sRegistrationId = registrationId;
	}

	/** The registration id, or "" when there is none yet. */
	public static String getRegistrationId(Context context) {
		// The cached id wins once set; until then the id is read from GCMRegistrar, e.g. after a
		// process restart before onRegistered runs again.
		return sRegistrationId.length() > 0 ? sRegistrationId : GCMRegistrar.getRegistrationId(context);
	}

	/** Sends the push registration id to the game's server; there is nothing to send without one. */
	public static void serverRegister(Context context, String registrationId) {
		// An empty id, as left by onUnregistered, sends nothing. registrationId must not be null
		// here.
		if (registrationId.length() > 0) {
			BeatJNILib.registerPushToken(registrationId);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		setRegistrationId(registrationId);
		serverRegister(context, registrationId);
		FuseAPI.registerGCM(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Cleared to "" rather than null, so the length() checks above stay valid.
		setRegistrationId("");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		postNotification(context, intent.getStringExtra("message"));
	}

	@Override
	protected void onError(Context context, String errorId) {
		System.out.println("GCM - registration error " + errorId);
	}

	/** Shows a push message as a notification that opens the game. */
	static void postNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating the "push" channel on every
		// message doesn't duplicate it, because a channel id that already exists is reused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("push",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, BeatShellActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// The fixed id 1 makes each new message replace the previous notification rather than
		// stack beside it.
		manager.notify(1, builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(message)
				.setContentIntent(open).setAutoCancel(true).build());
	}
}
