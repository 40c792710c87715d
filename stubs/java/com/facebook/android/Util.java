// Stand-in for the Facebook SDK's Util: parses a Graph answer.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/** Parses a Graph answer; one with an "error" member throws FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException {
		// A bare "true" answer throws JSONException here; the SDK turns it into an object first.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
