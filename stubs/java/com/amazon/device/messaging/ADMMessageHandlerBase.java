// Stand-in for Amazon Device Messaging's base service: hands the push service's intents to the app's callbacks.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	/** A registration's answer: extra "registration_id", or "error", or "unregistered". */
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	/** A message; its data are the intent's extras. */
	public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

	protected ADMMessageHandlerBase(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (intent.getStringExtra("error") != null) {
				onRegistrationError(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = new ADM(this).getRegistrationId();
				ADM.setRegistrationId(this, null);
				onUnregistered(old);
			} else {
				ADM.setRegistrationId(this, registrationId);
				onRegistered(registrationId);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(intent);
		}
	}

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);
}
