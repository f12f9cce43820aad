/*
 * Stand-in for the chat server behind ws://HOST/Web_BastPartner/chat?name=NAME, which can't be
 * had: a small relay on org.java-websocket:Java-WebSocket, listening on 127.0.0.1.
 * On open it tells the client its session id ("self") and the others that it came ("new"); a text
 * frame from Utils.getSendMessageJSON goes to everyone as "message", without the "##..." selection
 * that MainActivity appends; on close the others get "exit".
 * Run: java chatserver.ChatServer PORT (org.json comes from the Android classes).
 */
package chatserver;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer extends WebSocketServer {
	private static final String PATH = "/Web_BastPartner/chat?name=";

	/** A client's name and session id, kept on its connection. */
	private static final class Member {
		final String name, sessionId = UUID.randomUUID().toString();

		Member(String name) {
			this.name = name;
		}
	}

	public ChatServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	public static void main(String[] args) {
		new ChatServer(Integer.parseInt(args[0])).start();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String path = handshake.getResourceDescriptor();
		if (!path.startsWith(PATH)) {
			conn.close(1008, "unknown path");
			return;
		}
		Member member = new Member(URLDecoder.decode(path.substring(PATH.length()), StandardCharsets.UTF_8));
		conn.setAttachment(member);
		conn.send(frame("self", member).toString());
		broadcastFrom(conn, "new", member, member.name + " joined");
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		Member member = conn.getAttachment();
		try {
			String message = new JSONObject(text).getString("message");
			int selection = message.lastIndexOf("##");
			if (selection >= 0) {
				message = message.substring(0, selection);
			}
			broadcast(frame("message", member).put("name", member.name).put("message", message).toString());
		} catch (JSONException e) {
			conn.close(1007, "not a chat frame");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Member member = conn.getAttachment();
		if (member != null) {
			broadcastFrom(conn, "exit", member, member.name + " left");
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
	}

	/** Tells the others that a member came or left, with the number of members online. */
	private void broadcastFrom(WebSocket conn, String flag, Member member, String message) {
		int online = 0;
		for (WebSocket c : getConnections()) {
			if (c.getAttachment() != null && c.isOpen()) {
				online++;
			}
		}
		try {
			String text = new JSONObject().put("flag", flag).put("name", member.name)
					.put("message", message).put("onlineCount", online).toString();
			for (WebSocket c : getConnections()) {
				if (c != conn && c.getAttachment() != null && c.isOpen()) {
					c.send(text);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject frame(String flag, Member member) {
		try {
			return new JSONObject().put("flag", flag).put("sessionId", member.sessionId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
