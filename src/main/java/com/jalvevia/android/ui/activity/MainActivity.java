/*
 * Runs a chat screen that connects to a WebSocket server, sends typed text as JSON and shows
 * incoming messages in a list. initView wires the send button, builds the adapter, then creates
 * and connects the client. The client's listener passes each text or binary frame to parseMessage,
 * which appends chat messages through appendMessage on the UI thread and plays a notification
 * sound. The adapter turns messages from others whose text ends in .mp3 or .m4a into play buttons,
 * keeping one GifAndMediaPlay per list position in mp3List. onDestroy stops the last used player,
 * releases all of them and disconnects the client.
 */
package com.jalvevia.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.codebutler.android_websockets.WebSocketClient;
import com.jalvevia.android.ui.util.MyTextView;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class MainActivity extends Activity {

	/**
	 * Values of the JSON "flag" field, which parseMessage compares case-insensitively.
	 */
	protected static final String TAG_SELF = "self",TAG_NEW = "new",
			TAG_MESSAGE = "message", TAG_EXIT = "exit";
	protected String name = null;
	protected EditText inputMsg;
	protected Button btnSend;
	// Chat messages list adapter
	protected MessagesListAdapter adapter;
	protected List<MessageR> listMessageRS;
	protected ListView listViewMessages;
	/**
	 * "##" with nothing after it means no choice has been made yet; the send handler detects this
	 * by the length being exactly 2.
	 */
	protected String selectID = "##";

	protected Utils utils;

	protected WebSocketClient client;
	/**
	 * Avatar id from the launching intent, 0 when the extra is absent, handed to the adapter.
	 */
	protected int touxiang_id = 0;


	
	private Context context;

	/**
	 * Notification sound that playBeep plays for each appended message; it is created in onCreate
	 * after initView.
	 */
	Ringtone ring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be assigned before initView, because Utils is constructed from it and the adapter's
		// MediaPlayer data source uses it.
		context=getApplicationContext();
		initView();
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 ring = RingtoneManager.getRingtone(context, notification);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The client is created during onCreate, so it is non-null here; connecting only when
		// disconnected avoids a second connect on an open socket.
		if (!client.isConnected())
			client.connect();
	}

	protected void initView() {
		Log.e("datas", "MainActivity  initView");
		btnSend = findViewById(R.id.btnSend);
		inputMsg = findViewById(R.id.inputMsg);
		listViewMessages = findViewById(R.id.list_view_messages);

		utils = new Utils(context);
		// Getting the person name from the launching intent
		Intent i = getIntent();
		name = i.getStringExtra("name");
		// A missing "name" extra falls back to the default name; name is later URL-encoded into
		// the socket address, so it must not be null there.
		if (name == null) name = Constants.DEFAULT_MASTER_NAME;
		touxiang_id = i.getIntExtra(Constants.touxiang_id, 0);
		// Click event for send button
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending message to web socket server
				String mes =	inputMsg.getText().toString();
						
				// A single-digit input replaces the selection, e.g. typing "3" makes selectID
				// "##3".
				switch(mes){
				case "1":case "2":case "3":case "4":case "5":
				case "0":case "6":case "7":case "8":case "9":
					selectID =  "##"+mes;
					break;
				}
	
				// Still "##" means no digit was ever sent, so the first message text itself
				// becomes the suffix: typing "hi" first gives "##hi".
				if(selectID.length()==2){
					selectID+=mes;
				}
				
				// The text and the selection are concatenated: after "3", typing "hello" sends
				// "hello##3", and the first "hi" sends "hi##hi".
				sendMessageToServer(utils.getSendMessageJSON(mes+selectID));

				// Clearing the input filed once message was sent
				inputMsg.setText("");
			}
		});

		// The same list object is given to the adapter, so appendMessage's additions show after
		// notifyDataSetChanged.
		listMessageRS = new ArrayList<MessageR>();

		adapter = new MessagesListAdapter(this, listMessageRS,
				touxiang_id);
		listViewMessages.setAdapter(adapter);

		/**
		 * Creating web socket client. This will have callback methods
		 * */
		Log.v("MainActivity",
				WsConfig.URL_WEBSOCKET + URLEncoder.encode(name));
		// The name is URL-encoded and appended after "name=", so spaces or non-ASCII characters
		// fit into the query string.
		client = new WebSocketClient(URI.create(WsConfig.URL_WEBSOCKET
				+ URLEncoder.encode(name)), new WebSocketClient.Listener() {

			@Override
			public void onConnect() {

			}

			/**
			 * On receiving the message from web socket server
			 * */
			@Override
			public void onMessage(String message) {
				Log.d("MainActivity",
						String.format("Got string message! %s", message));
				parseMessage(message);

			}

			@Override
			public void onMessage(byte[] data) {
				Log.d("MainActivity",
						String.format("Got binary message! %s",
								bytesToHex(data)));

				// Message will be in JSON format
				parseMessage(new String(data, StandardCharsets.UTF_8));
			}

			/**
			 * Called when the connection is terminated
			 * */
			@Override
			public void onDisconnect(int code, String reason) {

				String message = String.format(Locale.US,
						"Disconnected! Code: %d Reason: %s", code, reason);

				Log.e("MainActivity", "Error! : " + reason);

				// clear the session id from shared preferences
				utils.storeSessionId(null);
			}

			@Override
			public void onError(Exception error) {
				Log.e("MainActivity", "Error! : " + error);
				// Each error triggers another connect attempt if the socket is closed, with no
				// delay or retry limit.
				if (client != null && !client.isConnected()) {
					client.connect();
				}

			}

		}, null);

		client.connect();
	}

	/**
	 * Sending the message to server
	 * 
	 * @param message
	 */

	private void sendMessageToServer(String message) {
		// Messages are sent only over an open socket; otherwise the user is warned and a reconnect
		// is started, but this message is not queued, and the click handler still clears the
		// input.
		if (client != null && client.isConnected()) {
			client.send(message);
		} else {
			showToast("主人，网络出现异常了！菲菲可能无法正常运行了！ ");
			if (client != null && !client.isConnected()) {
				client.connect();
			}
		}

	}

	/**
	 * Showing a toast message on the UI thread
	 * 
	 * @param message
	 */

	private void showToast(final String message) {
		// Toasts must be shown on the UI thread, and this is also called from socket callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Parsing the JSON message received from server The intent of message will
	 * be identified by JSON node 'flag'. flag = self, message belongs to the
	 * person. flag = new, a new person joined the conversation. flag = message,
	 * a new message received from server. flag = exit, somebody left the
	 * conversation.
	 * 
	 * @param msg
	 */
	private void parseMessage(String msg) {
		try {
			// Text that isn't JSON, or lacks "flag", throws JSONException here and the frame is
			// dropped by the catch below.
			JSONObject jObj = new JSONObject(msg);

			// JSON node 'flag'
			String flag = jObj.getString("flag");

			// If flag is 'self'
			if (flag.equalsIgnoreCase(TAG_SELF)) {

				// The id stored here is what later "message" frames compare against to decide
				// whether they were sent by this client.
				String sessionId = jObj.getString("sessionId");

				// Save the session id in shared preferences
				utils.storeSessionId(sessionId);

				Log.e("MainActivity", "Your session id: "+utils.getSessionId());

			} else if (flag.equalsIgnoreCase(TAG_NEW)) {
				// If the flag is 'new', new person joined the room
				String name = jObj.getString("name");
				String message = jObj.getString("message");

				// number of people online
				String onlineCount = jObj.getString("onlineCount");

			} else if (flag.equalsIgnoreCase(TAG_MESSAGE)) {
				// if the flag is 'message', new message received

				String fromName = name;
				String message = jObj.getString("message");
				String sessionId = jObj.getString("sessionId");
				// The defaults assume an own message: when the frame's sessionId equals the stored
				// one, the local name and the right-hand layout are used; otherwise the sender's
				// "name" is read and isSelf becomes false.
				boolean isSelf = true;

				// Checking if the message was sent by you
				if (!sessionId.equals(utils.getSessionId())) {
					fromName = jObj.getString("name");
					isSelf = false;
					
				}

				MessageR m = new MessageR(fromName, message, isSelf);
				// Appending the message to chat list
				appendMessage(m);

			} else if (flag.equalsIgnoreCase(TAG_EXIT)) {
				// If the flag is 'exit', somebody left the conversation
			}

		} catch (JSONException e) {
			// Any missing key in any branch ends parsing here, so a partly formed frame adds
			// nothing to the list.
			e.printStackTrace();
		}

	}

	/**
	 * Appending message to list view
	 * 
	 * @param m
	 */
	private void appendMessage(final MessageR m) {
		// The list is changed and the adapter notified in the same UI-thread task, so the ListView
		// never sees a count that differs from the data.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listMessageRS.add(m);

				adapter.notifyDataSetChanged();

				// Playing device's notification
				playBeep();
			}
		});
	}

	public void playBeep() {

		try {
			// Any failure to play the sound is printed and ignored, so message display never
			// depends on the ringtone.
			ring.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates a right- or left-aligned row per message and, for audio messages from others,
	 * replaces the text with a play button backed by a stored GifAndMediaPlay.
	 */
	public class MessagesListAdapter extends BaseAdapter {
		private List<MessageR> messagesItems;
		SharedPreferences shared;
		SharedPreferences.Editor editor;
		LayoutInflater mInflater;

		public MessagesListAdapter(Context context,
				List<MessageR> messagesItems, int touxiang_id) {
			this.messagesItems = messagesItems;
			shared = context.getSharedPreferences(Constants.PREFS_NAME,
					Context.MODE_PRIVATE);
			editor = shared.edit();
			mInflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return messagesItems.size();
		}

		@Override
		public Object getItem(int position) {
			return messagesItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions.
			return position;
		}

		/**
		 * These fields hold the views of the row bound most recently; players created or rebound
		 * in getView receive them at bind time.
		 */
		String message;
		MyTextView txtMsg;
		GifImageButton button;
		/**
		 * The text of an audio message is treated as a path relative to this base URL.
		 */
		String urlPath="http://"+WsConfig.HOST+"/Web_BastPartner/";
		/**
		 * One player per list position, kept for the adapter's lifetime and released in onDestroy.
		 */
		Map<Integer,GifAndMediaPlay> mp3List=new HashMap<Integer, GifAndMediaPlay>();
		ProgressBar pb;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convertView is never reused; a fresh row is inflated on every call, so player state
			// is rebound from mp3List each time.
			MessageR m = messagesItems.get(position);

			message=m.getMessage();
			Log.e("getView datas","position: "+position+"; "+message);

			// Identifying the message owner
			if (messagesItems.get(position).isSelf()) {
				// message belongs to you, so load the right aligned layout
				 convertView = mInflater.inflate(R.layout.list_item_message_right,
						null);
			} else {
				// message belongs to other person, load the left aligned layout
				 convertView = mInflater
						.inflate(R.layout.list_item_message_left, null);
				 
				 // The play button and progress bar are looked up only in the left layout and stay
				 // hidden until an audio extension is found.
				 button = convertView.findViewById(R.id.imageButton);
				 button.setVisibility(View.GONE);

				 pb=convertView.findViewById(R.id.progressBarSmall);
				 pb.setVisibility(View.GONE);
			}

			txtMsg = convertView.findViewById(R.id.txtMsg);
			txtMsg.setAutoLinkMask(Linkify.ALL);
			txtMsg.setText(message);
			if(!messagesItems.get(position).isSelf()){
			Log.e("datas", message);
					String[] tem=message.split("/");
			// The last path segment must have at least 5 characters, e.g. "voice/a.mp3" gives
			// segment "a.mp3", whose last 4 characters ".mp3" are compared below.
			if(tem[tem.length-1].length()>=5){
				String datas=tem[tem.length-1].substring(tem[tem.length-1].length()-4);
			Log.e("datas", datas);
				switch(datas.trim()){
				case ".mp3":case ".m4a":
					txtMsg.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					   
					GifDrawable gifFromResource = null;
					try {
						gifFromResource = new GifDrawable(convertView.getResources(), R.drawable.plays);
						button.setImageDrawable(gifFromResource);	
						// A re-inflated row hands its new animation, progress bar and button to
						// the player already stored for this position, and stops it if that
						// animation reports playing.
						gmp=mp3List.get(position);
						
						if(gmp!=null){
							Log.e("MyTextView", "gmp not null ,playClickVoice: "+position);
							gmp.setGifFromResource(gifFromResource);
							gmp.setProgressBar(pb);
							gmp.setButton(button);
							if(gmp.isPlaying()){
								Log.e("MyTextView:", "gifFromResource.isPlaying");
								gmp.stop();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				    // The click stops every other playing row, then toggles this one; a missing
				    // player throws and is caught below.
				    button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								
								Log.e("MyTextView", "playClickVoice: "+position);
								gmp=mp3List.get(position);
								for(GifAndMediaPlay player:mp3List.values()){
									if(player.getId()!=position){
										if(player.isPlaying()){
											Log.e("MyTextView", "stop id: "+player.getId());
											player.stop();
										}
									}
								}
								if(gmp.isPlaying()){
									Log.e("MyTextView", "stopPlay");
									gmp.stop();
								}else{
									Log.e("MyTextView", "startPlay");
									showToast("正在加载...请稍后！");
									// prepareAsync shows the progress bar; audio and animation
									// start only in GifAndMediaPlay's prepared listener.
									gmp.prepareAsync();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
				    try{
				    	gmp=mp3List.get(position);
				    	// Leaving the switch here means a player is created only once per
				    	// position, on that row's first bind.
				    	if(gmp!=null){
				    		break;
				    	}
				    }catch (Exception e){
				    	Log.e("MyTextView:",e.getLocalizedMessage());
				    }
				    Log.e("file", tem[tem.length-1]);
				
					// The new animation is stopped so the icon stays idle until playback begins.
					gifFromResource.stop();
							
		    		String fpath = urlPath+message;
					Log.e("file path:", fpath);
					Uri uri = Uri.parse(fpath);
	    			MediaPlayer mediaPlayer;
	    			try {
	    				mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(context,uri);
		    			// Looping keeps the clip playing until the user taps again or another row
		    			// starts.
		    			mediaPlayer.setLooping(true);  //设置循环播放
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
		    			// Returning true marks the error as handled, so MediaPlayer does not go on
		    			// to call a completion listener.
		    			mediaPlayer
		    					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

		    						@Override
		    						public boolean onError(
		    								MediaPlayer mp, int what,
		    								int extra) {
		    							showToast("播放错误！");
		    							return true;
		    						}
		    					});
						
						// The new player is bound to this row's current views and stored under its
						// position for later clicks and rebinds.
						gmp = new GifAndMediaPlay(position, mediaPlayer);
						gmp.setGifFromResource(gifFromResource);
						gmp.setProgressBar(pb);
						gmp.setButton(button);

		    			mp3List.put(position, gmp);
	    			} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		}
			// Always a newly inflated row, with its views configured above.
			return convertView;
		}
	}



	/**
	 * Converting the bytes to HexString.
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToHex(byte[] bytes) {
		// Two hex digits per byte, high nibble first: byte 0xAF gives v = 175, 175 >>> 4 = 10
		// gives 'A', and 175 & 0x0F = 15 gives 'F'.
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Lookup table indexed by nibble values 0 to 15.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * The player last touched by getView or by a click; onDestroy stops only this one before
	 * releasing all the others.
	 */
	GifAndMediaPlay gmp;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(gmp!=null){
			gmp.stop();
		}
		// Every stored MediaPlayer is released; the adapter was created in initView, so it exists
		// by now.
		for(GifAndMediaPlay player:adapter.mp3List.values()){
			player.mediaPlayer.release();
		}
		// Closes the socket last, after the players are released.
		client.disconnect();

	}

}
