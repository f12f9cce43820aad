/*
 * Tests MainActivity end to end against a ChatServer on a local port, plus a Peer WebSocket client
 * wherever a second user is needed. Before picks a free port unless chat.host is already set. It
 * subclasses the server to record every frame it receives in framesSent and to count down
 * listening once it starts, then waits up to ten seconds for that. Each test launches the activity
 * from its launcher intent and waits until a session id is stored. It then drives the UI with
 * performClick. until sleeps and advances the main looper in turn, so socket callbacks posted
 * there get to run. After stops the server.
 */
package com.jalvevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import chatserver.ChatServer;
import com.jalvevia.android.ui.util.MyTextView;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat screen started from its launcher: start, send, receive, voice messages and network
 * trouble, against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Server threads write this list while the test thread reads it, hence a copy-on-write list.
	 */
	private final List<String> framesSent = new CopyOnWriteArrayList<>();
	private final CountDownLatch listening = new CountDownLatch(1);
	private ChatServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void startServer() throws Exception {
		if (System.getProperty("chat.host") == null) {
			// Opening and closing a socket on port 0 finds a free port. The property stays set for
			// the rest of the JVM, so later tests reuse that port.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("chat.host", "127.0.0.1:" + free.getLocalPort());
			}
		}
		server = new ChatServer(Integer.parseInt(WsConfig.HOST.split(":")[1])) {
			@Override
			public void onMessage(WebSocket conn, String text) {
				// The frame is recorded before the server handles it, so framesSent keeps the
				// order in which frames arrived.
				framesSent.add(text);
				super.onMessage(conn, text);
			}

			@Override
			public void onStart() {
				listening.countDown();
			}
		};
		server.start();
		// Tests must not begin before the server accepts connections; a start that takes more than
		// ten seconds fails here.
		assertTrue(listening.await(10, TimeUnit.SECONDS));
		// The device's player takes any stream, the notification sound among them.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Starts MainActivity from its launcher intent and waits for the server's "self" reply. */
	private void launch() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		activity = controller.get();
		// Polled through until, which idles the main looper, so the reply that was posted there
		// gets handled.
		until(() -> activity.utils.getSessionId() != null);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void startConnectsUnderTheDefaultNameAndKeepsTheSelfSessionId() throws Exception {
		Peer bob = Peer.join("Bob");
		launch();
		// By the time the activity has joined, Bob holds two frames; the second announces the
		// activity under the default name, since the intent has no name extra.
		until(() -> bob.frames.size() == 2);
		JSONObject joined = new JSONObject(bob.frames.get(1));
		assertEquals("new", joined.getString("flag"));
		assertEquals(Constants.DEFAULT_MASTER_NAME, joined.getString("name"));

		send("ping");
		until(() -> bob.frames.size() == 3);
		// Bob's third frame is the relay of "ping" and carries the session id that the activity
		// stored.
		assertEquals(activity.utils.getSessionId(), new JSONObject(bob.frames.get(2)).getString("sessionId"));
		bob.close();
	}

	@Test
	public void sendShowsTheEchoAsARightRowAndCarriesTheSelection() throws Exception {
		launch();
		send("hello");
		until(() -> activity.listMessageRS.size() == 1);
		assertTrue(activity.listMessageRS.get(0).isSelf());
		assertEquals("hello", activity.listMessageRS.get(0).getMessage());
		assertEquals("", activity.inputMsg.getText().toString());

		// Sending "3" adds a row and also sets a selection that the next send carries: framesSent
		// holds hello, 3 and hi, and the third goes out as "hi##3" while its row shows plain "hi".
		send("3");
		send("hi");
		until(() -> activity.listMessageRS.size() == 3);
		JSONObject last = new JSONObject(framesSent.get(2));
		assertEquals("hi##3", last.getString("message"));
		assertEquals(activity.utils.getSessionId(), last.getString("sessionId"));
		assertEquals("hi", activity.listMessageRS.get(2).getMessage());
	}

	@Test
	public void anotherUsersMessageShowsAsALeftRow() throws Exception {
		// A device with its ringer on.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		launch();
		Peer bob = Peer.join("Bob");
		bob.say("hi there");
		until(() -> activity.listMessageRS.size() == 1);
		assertFalse(activity.listMessageRS.get(0).isSelf());
		until(() -> activity.listViewMessages.getChildCount() == 1);
		MyTextView text = row(0).findViewById(R.id.txtMsg);
		assertEquals("hi there", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		// The ring plays because the ringer volume was raised to 5 before launch.
		assertTrue(activity.ring.isPlaying());
		bob.close();
	}

	@Test
	public void voiceMessagesPlayOneAtATime() throws Exception {
		launch();
		Peer bob = Peer.join("Bob");
		bob.say("voice/a.mp3");
		bob.say("voice/b.m4a");
		until(() -> activity.listViewMessages.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			// For a voice path such as "voice/a.mp3", the row hides its text and shows the play
			// button.
			assertEquals(View.GONE, row(i).findViewById(R.id.txtMsg).getVisibility());
			assertEquals(View.VISIBLE, row(i).findViewById(R.id.imageButton).getVisibility());
		}
		MainActivity.MessagesListAdapter adapter = activity.adapter;

		row(0).findViewById(R.id.imageButton).performClick();
		assertEquals("正在加载...请稍后！", ShadowToast.getTextOfLatestToast());
		// Tapping shows a toast and the row's progress bar before playback begins.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBarSmall).getVisibility());
		assertEquals(DataSource.toDataSource("http://" + WsConfig.HOST + "/Web_BastPartner/voice/a.mp3"),
				shadowOf(adapter.mp3List.get(0).mediaPlayer).getDataSource());
		until(() -> adapter.mp3List.get(0).mediaPlayer.isPlaying());
		assertTrue(adapter.mp3List.get(0).isPlaying());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageButton).getVisibility());

		row(1).findViewById(R.id.imageButton).performClick();
		until(() -> adapter.mp3List.get(1).mediaPlayer.isPlaying());
		// Starting row 1 stops row 0: both its own flag and its MediaPlayer report that it is not
		// playing.
		assertFalse(adapter.mp3List.get(0).isPlaying());
		assertFalse(adapter.mp3List.get(0).mediaPlayer.isPlaying());

		shadowOf(adapter.mp3List.get(1).mediaPlayer).invokeErrorListener(1, 0);
		assertEquals("播放错误！", ShadowToast.getTextOfLatestToast());

		// Leaving the chat releases every player and closes the connection for good.
		assertEquals(2, server.getConnections().size());
		// Before destroy the server holds two connections, the activity's and Bob's.
		controller.pause().stop().destroy();
		for (GifAndMediaPlay player : adapter.mp3List.values()) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
		}
		// After destroy only Bob's connection remains, and the 1.5-second wait then shows that the
		// activity does not reconnect.
		until(() -> server.getConnections().size() == 1);
		Thread.sleep(1500);
		assertEquals(1, server.getConnections().size());
		bob.close();
	}

	@Test
	public void framesThatShowNothingAreTakenAndADisconnectClearsTheSession() throws Exception {
		launch();
		Peer bob = Peer.join("Bob");
		// Bob leaving and a broadcast that is not JSON both reach the activity, yet the only row
		// in the list is the later send.
		bob.closeBlocking();
		server.broadcast("not json");
		send("after");
		until(() -> activity.listMessageRS.size() == 1);
		assertEquals("after", activity.listMessageRS.get(0).getMessage());

		server.stop();
		// Stopping the server closes the activity's connection, and the stored session id becomes
		// null.
		until(() -> activity.utils.getSessionId() == null);
		assertNull(activity.utils.getSessionId());
	}

	private void send(String text) {
		activity.inputMsg.setText(text);
		activity.btnSend.performClick();
	}

	private View row(int position) {
		// A ListView has children only for its visible rows, so an adapter position is shifted by
		// the first visible position.
		return activity.listViewMessages.getChildAt(position - activity.listViewMessages.getFirstVisiblePosition());
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds. The sleep lets socket threads run, and
		// idleFor runs what they posted to the main looper.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// A final check after the loop lets a condition met in the last round still pass.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Another user of the chat: a plain Java-WebSocket client. */
	static class Peer extends WebSocketClient {
		final List<String> frames = new CopyOnWriteArrayList<>();

		Peer(String name) {
			// The peer's name is appended to the server URL.
			super(URI.create(WsConfig.URL_WEBSOCKET + name));
		}

		static Peer join(String name) throws InterruptedException {
			Peer peer = new Peer(name);
			// connectBlocking waits for the handshake and returns false if it fails.
			assertTrue(peer.connectBlocking());
			return peer;
		}

		void say(String text) throws Exception {
			// The same frame shape as Utils.getSendMessageJSON, but with no session id.
			send(new JSONObject().put("flag", "message").put("message", text).toString());
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			// Frames arrive on the client's own thread; tests poll this list through until.
			frames.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
