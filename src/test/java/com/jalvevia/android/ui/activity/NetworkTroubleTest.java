/*
 * Checks that a send made while no chat server listens shows the network-error toast and clears
 * the input, and that the activity then reaches a server started afterwards on that same port.
 */
package com.jalvevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import chatserver.ChatServer;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkTroubleTest {

	@Test
	public void sendWhileNotConnectedShowsTheToastAndTheAppConnectsOnceTheServerIsUp() throws Exception {
		// Port 0 lets the system choose a free port, and the socket closes with the try block, so
		// the port is chosen but idle when the activity starts.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("chat.host", "127.0.0.1:" + free.getLocalPort());
		}
		Context context = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		assertNotNull(activity.listViewMessages);
		EditText input = activity.findViewById(R.id.inputMsg);
		input.setText("hello");
		activity.findViewById(R.id.btnSend).performClick();
		// Runs the main looper's pending work so that posted results, such as the toast, are in
		// place before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("主人，网络出现异常了！菲菲可能无法正常运行了！ ", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());

		// Each failed attempt's error connects again, so the app finds the server once it is up.
		ChatServer server = new ChatServer(Integer.parseInt(WsConfig.HOST.split(":")[1]));
		server.start();
		// Waits for a session id, which the server sends in its "self" frame once a connection
		// opens.
		ChatTest.until(() -> activity.utils.getSessionId() != null);
		server.stop();
	}
}
