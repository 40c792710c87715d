package com.pribeza.beat;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/** Receives the ADM registration and push messages (Amazon builds). */
public class ADMMessageHandler extends ADMMessageHandlerBase {

	/**
	 * Null until onRegistered and again after onUnregistered; serverRegister sends nothing for
	 * null.
	 */
	private static String sRegistrationId = null;

	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}

	public static void setRegistrationId(String registrationId) {
		sRegistrationId = registrationId;
	}

	public static String getRegistrationId() {
		return sRegistrationId;
	}

	/** Sends the push registration id to the game's server; there is nothing to send without one. */
	public static void serverRegister(String registrationId) {
		if (registrationId != null) {
			BeatJNILib.registerPushToken(registrationId);
		}
	}

	@Override
	protected void onRegistered(String registrationId) {
		setRegistrationId(registrationId);
		serverRegister(registrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		// After this, serverRegister(getRegistrationId()) sends nothing until ADM registers again.
		setRegistrationId(null);
	}

	@Override
	protected void onMessage(Intent intent) {
		// Notifications go through the same code as GCM, so both stores show a push the same way.
		GCMIntentService.postNotification(this, intent.getStringExtra("message"));
	}

	@Override
	protected void onRegistrationError(String errorId) {
		System.out.println("ADM - registration error " + errorId);
	}
}
