package com.jalvevia.android.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chat session id in the shared preferences and builds the frames sent to the server.
 */
public class Utils {
	private static final String KEY_SESSION_ID = "sessionId";
	private final SharedPreferences sharedPref;

	public Utils(Context context) {
		sharedPref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void storeSessionId(String sessionId) {
		sharedPref.edit().putString(KEY_SESSION_ID, sessionId).commit();
	}

	public String getSessionId() {
		return sharedPref.getString(KEY_SESSION_ID, null);
	}

	/**
	 * The JSON text frame that the chat server reads: flag "message", the session id and the text.
	 */
	public String getSendMessageJSON(String message) {
		try {
			return new JSONObject().put("flag", MainActivity.TAG_MESSAGE)
					.put(KEY_SESSION_ID, getSessionId()).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
