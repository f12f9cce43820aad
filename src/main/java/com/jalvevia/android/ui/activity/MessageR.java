package com.jalvevia.android.ui.activity;

/**
 * One row of the chat list: who sent it, its text, and whether it is one's own.
 */
public class MessageR {
	private final String fromName, message;
	private final boolean isSelf;

	public MessageR(String fromName, String message, boolean isSelf) {
		this.fromName = fromName;
		this.message = message;
		this.isSelf = isSelf;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSelf() {
		return isSelf;
	}
}
