package com.jalvevia.android.ui.activity;

/**
 * A place to put your app configurations
 */

public class WsConfig {
	public static final String URL_WEBSOCKET = "ws://203.0.113.10:8080/Web_BastPartner/chat?name=";
}
