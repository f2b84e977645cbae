/*
 * Keeps one Socket.IO chat connection over TLS and relays its lifecycle and server events to a
 * single registered SocketListener. Callers set the listener, then call connect or
 * ensureConnected; connect builds a fresh socket through initSocket, whose handlers update the
 * shared static connectionState and forward each event's first argument, parsed as JSON, under an
 * event name. The library's own reconnection is off, so recovery relies on ensureConnected
 * reconnecting to the last URL.
 */
package com.alvobex.network;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.alvobex.Service.NetworkStatusReceiver;
import com.alvobex.TBTimer.TBTimer;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatSocket {
	// lazily created singleton
	private static ChatSocket instance = null;

	/**
	 * Read from app resources when the class loads, so TBApplication.appContext must already be
	 * set by then.
	 */
	public  static final String  chatServerUrl = TBApplication.appContext.getString(R.string.chat_server_url);
	/**
	 * Last URL passed to connect; ensureConnected reuses it when it reconnects.
	 */
	private static String serverUrl = chatServerUrl;
	/**
	 * Shared state code written here and by socket callbacks: 0 after a disconnect, 1 while a
	 * connect is starting, 2 once connected, 5 after a connect or socket error.
	 */
	static  int    connectionState = 0;
	Socket socket;
	static  String LOG_TAG = "TBSocketIO 2.0";
	/**
	 * Several event handlers call this without a null check, so it must be set before the socket
	 * receives events.
	 */
	static  SocketListener listener = null;
	
	private ChatSocket() {
		// connection state
		connectionState = 0;
	}
	
	public static ChatSocket getInstance() {
		if (instance == null)
			instance = new ChatSocket();
		return instance;
	}

	public static void setListener(SocketListener inListener) {
		listener = inListener;
	}

	/**
	 * Connects only when the state is neither 1 nor 2, the device reports a network and a user is
	 * present; otherwise it just logs. The state becomes 1 before the socket is built, so a
	 * reconnect that overlaps it is turned away.
	 */
	public final void connect(String inUrl) {
		Logger2.debug(LOG_TAG, "Connecting to chat server, url is :" + inUrl);
		if ((connectionState != 1) && (connectionState != 2) &&
			NetworkStatusReceiver.isNetworkConnected(TBApplication.appContext) &&
			TBApplication.hasCurrentUser()) {

			connectionState 	= 1;
			serverUrl 			= inUrl;
			initSocket(inUrl);
			socket.connect();
			
		} else {
			Logger2.debug(LOG_TAG, "already connected or network not active, ignore this connection request");
		}
	}

	/**
	 * Synchronized so two reconnects do not tear down and rebuild the socket at once. It runs from
	 * any state but 1, including 2, so a live connection is dropped and rebuilt.
	 */
	public final synchronized void reconnect(String inUrl) {
		if (connectionState != 1) {
			Logger2.debug(LOG_TAG, "Reconnecting to SocketIO");
			disconnect();
			connectionState = 0;
			connect(inUrl);
		} else {
			Logger2.debug(LOG_TAG, "SocketIO is reconnecting, ignore this reconnect");
		}
	}

	/**
	 * off() removes every handler, so late callbacks from the old socket cannot change the state;
	 * the state becomes 0 even when no socket exists.
	 */
	public final void disconnect() {
		// disconnet	
		if (socket != null) {
			socket.disconnect();	
			socket.off();
		}
		connectionState = 0;
	}
	
	/**
	 * States 2, 0 and 5 are reported to the listener, and 0 or 5 also trigger a reconnect; state 1
	 * does nothing. Example: after a connect error the state is 5, so the listener hears 5 and a
	 * new attempt starts.
	 */
	public final void ensureConnected() {
		switch (connectionState) {
		case 2:
			listener.applyStatusMessage(connectionState);
			break;
		case 0:
		case 5:
			listener.applyStatusMessage(connectionState);
			if (serverUrl != null)
				reconnect(serverUrl);
			break;
		default:
			break;
		}
	}
	
	private synchronized void initSocket(String chatserver) {
		try {
			Logger2.debug(LOG_TAG, " ------------Init SocketIO ------------");
			SSLContext sslContext = SSLContext.getInstance("TLS");
			
			// Null key and trust managers make the TLS context use the platform defaults; the
			// context also becomes the library-wide default.
			sslContext.init(null, null, new SecureRandom());
			IO.setDefaultSSLContext(sslContext);
			
			IO.Options opts = new IO.Options();
			// forceNew builds a new underlying connection instead of reusing a cached one.
			opts.forceNew = true;
			opts.reconnection = false;
			opts.secure = true;			
			opts.sslContext = sslContext;
			
			socket = null;
			socket = IO.socket(chatserver, opts);
		} catch (URISyntaxException e) {
			Logger2.error(LOG_TAG, "init socektIO error : " + e.toString());
		    e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, " ------------SocketIO connected ------------");
				
				connectionState = 2;
				if (listener != null)
					listener.applyStatusMessage(connectionState);

				TBTimer.schedule(0);
			}
		}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, " ------------SocketIO DISCONNECT ------------");
				
				// A drop schedules TBTimer tasks and sets the state to 0, which ensureConnected
				// treats as reconnectable.
				TBTimer.schedule(0); TBTimer.schedule(2); TBTimer.schedule(1);
				connectionState = 0;
				
				if (listener != null)
					listener.applyStatusMessage(connectionState);
			}
		}).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// State 5 lets ensureConnected retry; unlike the other lifecycle handlers, this
				// one does not notify the listener.
				connectionState = 5;
				Logger2.debug(LOG_TAG, " ------------SocketIO CONNECT ERROR ------------, msg is: " + args[0].toString());

				TBTimer.schedule(0); TBTimer.schedule(2); TBTimer.schedule(1);
			}
		}).on(Socket.EVENT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, " ------------SocketIO EVENT ERROR ------------, msg is: " + args[0].toString());

				connectionState = 5;
				TBTimer.schedule(0); TBTimer.schedule(2); TBTimer.schedule(1);

				if (listener != null)
					listener.onEvent("network_error", null);
				
				// An error text of Expired or Not Authorized, compared ignoring case, closes and
				// unhooks the socket, resets the state to 0 and reports 4 to the listener.
				if (args[0].toString().equalsIgnoreCase("Expired") ||
					args[0].toString().equalsIgnoreCase("Not Authorized")) {
					// TOKEN过期时客户端主动断开连接
					Logger2.error(LOG_TAG, "chat token has expire");
					socket.disconnect();
					socket.off();

					connectionState = 0;
					listener.applyStatusMessage(4);
				}
			}
		}).on("failToDo", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, " ------------SocketIO FAIL TO DO ------------, msg is: " + args[0].toString());
				
				TBTimer.schedule(0); TBTimer.schedule(2); TBTimer.schedule(1);
				// Forwarded under the name failToDO_error rather than the event's own name.
				listener.onEvent("failToDO_error", parseJson(args[0]));
			}
		}).on("friends", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				TBTimer.schedule(0); TBTimer.schedule(2); TBTimer.schedule(1);
			}
		}).on("PersonalMsg", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// The chat events from here on are forwarded under their own names with the first
				// argument parsed as JSON; some first schedule TBTimer tasks.
				Logger2.debug(LOG_TAG, "recv personal msg via socketIO");
				listener.onEvent("PersonalMsg", parseJson(args[0]));
			}
		}).on("ChatRoomEdited", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				TBTimer.schedule(2);
				listener.onEvent("ChatRoomEdited", parseJson(args[0]));
			}
		}).on("ChatRoomMsg", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, "recv chatroom msg via socketIO");
				listener.onEvent("ChatRoomMsg", parseJson(args[0]));
			}
		}).on("GuruAskMsgReceived", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Logger2.debug(LOG_TAG, "recv guru msg via socketIO");
				listener.onEvent("GuruAskMsgReceived", parseJson(args[0]));
			}
		}).on("UsersInvited", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				TBTimer.schedule(1);
				listener.onEvent("UsersInvited", parseJson(args[0]));  
			}
		}).on("UserRevoked", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				TBTimer.schedule(1);
				listener.onEvent("UserRevoked", parseJson(args[0]));
			}
		}).on("UserKicked", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("UserKicked", parseJson(args[0]));
			}
		}).on("ChatRoomClosed", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("ChatRoomClosed", parseJson(args[0]));
			}
		}).on("attendingChatRooms", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("attendingChatRooms", parseJson(args[0]));
			}
		}).on("ChatRoomCreated", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("ChatRoomCreated", parseJson(args[0]));
			}
		}).on("UserEntering", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("UserEntering", parseJson(args[0]));
			}
		}).on("UserLeaving", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("UserLeaving", parseJson(args[0]));
			}
		}).on("UserEmpowered", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				listener.onEvent("UserEmpowered", parseJson(args[0]));
			}
		});
    }
	
	/**
	 * Parses the argument's string form; on malformed text it prints the stack trace and returns
	 * null, so listeners can receive a null payload.
	 */
	private static JSONObject parseJson(Object args) {
		JSONObject json = null;
		
		String msg = args.toString();
		try {
			json = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}		

		return json;
	}
}
