/*
 * Stand-in for the android-websockets client library, which no registry serves: only the members
 * that MainActivity calls, handing the connection on to org.java-websocket:Java-WebSocket.
 */
package com.codebutler.android_websockets;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {
	/** How long a new connection waits after the last one failed. */
	private static final long RETRY_PAUSE_MS = 1000;
	private static final Timer RETRIES = new Timer("websocket-retry", true);

	/** Called on the connection's own thread. */
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> extraHeaders;
	private Socket socket;
	private volatile long lastFailure;

	public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		this.extraHeaders = extraHeaders;
	}

	/** Opens a new connection unless one is open or opening. */
	public synchronized void connect() {
		if (socket != null && (socket.isOpen() || !socket.ended)) {
			return;
		}
		final Socket s = socket = new Socket(uri, extraHeaders);
		long pause = lastFailure + RETRY_PAUSE_MS - System.currentTimeMillis();
		if (pause <= 0) {
			s.connect();
		} else {
			RETRIES.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (WebSocketClient.this) {
						if (socket == s) {
							s.connect();
						}
					}
				}
			}, pause);
		}
	}

	/** Closes the connection, or drops one still waiting to open. */
	public synchronized void disconnect() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isOpen();
	}

	public void send(String message) {
		socket.send(message);
	}

	private class Socket extends org.java_websocket.client.WebSocketClient {
		volatile boolean ended;

		Socket(URI uri, Map<String, String> extraHeaders) {
			super(uri, extraHeaders);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			listener.onConnect();
		}

		@Override
		public void onMessage(String message) {
			listener.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			listener.onMessage(data);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			ended = true;
			listener.onDisconnect(code, reason);
		}

		@Override
		public void onError(Exception error) {
			ended = true;
			lastFailure = System.currentTimeMillis();
			listener.onError(error);
		}
	}
}
