// Stand-in for Amazon Device Messaging: the registration id is stored here; startRegister reaches no push service.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
	private final Context mContext;

	public ADM(Context context) {
		mContext = context;
	}

	/** The stored registration id, or null when the app is not registered. */
	public String getRegistrationId() {
		return mContext.getSharedPreferences("adm", Context.MODE_PRIVATE).getString("registration_id", null);
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences("adm", Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).commit();
	}

	/** There is no push service here to answer: no registration intent follows. */
	public void startRegister() {
		System.out.println("adm: startRegister()");
	}
}
