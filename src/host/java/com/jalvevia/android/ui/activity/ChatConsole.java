package com.jalvevia.android.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import chatserver.ChatServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

/**
 * The app's start here, where Robolectric plays the device (run.sh chat [NAME]). It starts the
 * stand-in chat server at the setting chat.host unless one listens there, launches MainActivity
 * from its launcher intent, with NAME as its "name" extra, and plays the user: each line of
 * standard input is typed into the box and sent with Send ("play N" taps row N's play button, an
 * empty line only waits), and then it prints the rows that the list shows and any new toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConsole {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("chat.name", args[0]);
		}
		Result result = JUnitCore.runClasses(ChatConsole.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String[] host = WsConfig.HOST.split(":");
		int port = Integer.parseInt(host[1]);
		try (Socket probe = new Socket(host[0], port)) {
			System.out.println("chat server already at " + WsConfig.HOST);
		} catch (java.io.IOException nothingListens) {
			new ChatServer(port).start();
			System.out.println("started the stand-in chat server at " + WsConfig.HOST);
		}
		// The device's player takes any stream: a minute of sound, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (System.getProperty("chat.name") != null) {
			intent.putExtra("name", System.getProperty("chat.name"));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		int toasts = 0;
		for (String line = ""; line != null; line = in.readLine()) {
			if (line.startsWith("play ")) {
				int row = Integer.parseInt(line.substring(5).trim()) - activity.listViewMessages.getFirstVisiblePosition();
				activity.listViewMessages.getChildAt(row).findViewById(R.id.imageButton).performClick();
			} else if (!line.isEmpty()) {
				activity.inputMsg.setText(line);
				activity.btnSend.performClick();
			}
			settle();
			printRows(activity);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		controller.pause().stop().destroy();
	}

	/** Lets the main looper run what the socket posts for about half a second. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void printRows(MainActivity activity) {
		System.out.println("--");
		for (int i = 0; i < activity.listViewMessages.getChildCount(); i++) {
			View row = activity.listViewMessages.getChildAt(i);
			View play = row.findViewById(R.id.imageButton);
			TextView txtMsg = row.findViewById(R.id.txtMsg);
			String text = txtMsg.getText().toString();
			if (play != null && txtMsg.getVisibility() != View.VISIBLE) {
				GifDrawable gif = (GifDrawable) ((GifImageButton) play).getDrawable();
				text = "[play] " + (play.getVisibility() == View.VISIBLE ? "button" : "")
						+ (row.findViewById(R.id.progressBarSmall).getVisibility() == View.VISIBLE ? "progress" : "")
						+ (gif.isPlaying() ? ", GIF running" : ", GIF still");
			}
			System.out.println((activity.listViewMessages.getFirstVisiblePosition() + i)
					+ (play == null ? " right: " : " left: ") + text);
		}
	}
}
