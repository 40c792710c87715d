// Stand-in for the GCM client library's registrar: the registration id is stored here; register reaches no push service.
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar {

	/** Every device here has the push service. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not checked here. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// Unlike the GCM library, an app version change does not clear this id.
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).commit();
	}

	/** There is no push service here to answer: no registration intent follows. */
	public static void register(Context context, String senderId) {
		System.out.println("gcm: register(" + senderId + ")");
	}

	public static void onDestroy(Context context) {
	}
}
