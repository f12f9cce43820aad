package com.jalvevia.android.ui.activity;

/**
 * A place to put your app configurations
 */

public class WsConfig {
	/** The chat server's host and port; the system property chat.host points them elsewhere. */
	public static final String HOST = System.getProperty("chat.host", "203.0.113.10:8080");
	public static final String URL_WEBSOCKET = "ws://" + HOST + "/Web_BastPartner/chat?name=";
}
