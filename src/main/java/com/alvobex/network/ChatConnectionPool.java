package com.alvobex.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.Service.NetworkStatusReceiver;
import com.alvobex.TBTimer.TBTimer;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.ChatRoom;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;
import com.alvobex.util.NotifyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All activity that want to interact with chatroom SocketIO can
 * use this class to establish connection first.Only one instance.
 * 
 * This class obtains connection pool object,but a connection pool
 * may include one connection.
 *
 */
public final class ChatConnectionPool extends Thread implements SocketListener
{
	static String logTag = "TBChatConnPool";
	/**
	 * 1000 * 60 * 15 = 900000 ms, which is 15 minutes.
	 */
	private static long tokenTtlMillis = 1000 * 60 * 15;
	
	// Global variable
	static ChatConnectionPool instance = null;
	private static Handler messageHandler;
	private static ChatRoom statusListener = null;
	
	static ChatSocket socketClient = null;
	static String chatToken = null;
	/**
	 * Starts at 0 and is set only when fetchChatToken gets a token object. The handler checks it
	 * only once socketClient exists.
	 */
	static long tokenExpiryTime = 0;
	ChatListener listener = null;
	
	private ChatRoomDao chatRoomStore = ChatRoomDao.getInstance(TBApplication.appContext);
	private int maxRetries = 3;
	/**
	 * Reset on every connect request (220) and on status 2. It is lowered by one on each reconnect
	 * after status 0.
	 */
	int retriesLeft = maxRetries;
	Context context = TBApplication.appContext;
	
	private ChatConnectionPool() {}

	public static ChatConnectionPool getInstance() {
		if (instance != null) {
			Logger2.info(logTag, "mInstance is : " + instance.toString());
			if (instance.getState() == Thread.State.TERMINATED) {
				ChatConnectionPool pool = new ChatConnectionPool();
				pool.start();
				instance = pool;
			}
			return instance;
		}
		
		Logger2.info(logTag, "mInstance is null, create new TBChatConnPool");
		instance = new ChatConnectionPool();
		// start() runs run() on the new thread. messageHandler stays null until run creates it,
		// and the request methods do nothing while it is null.
		instance.start();	
		return instance;
	}
	
	/**
	 * Fire chat connection process on a new thread:
	 * 1. Fetch chat token until one is obtained or the network is gone
	 * 2. Ask the message loop to connect
	 */
	public final void startSocketIo() 
	{
		Logger2.info(logTag, "----------------------- init socekt io.... --------------------");
		new Thread(new Runnable() {
			public void run() {
				// Keeps fetching until a token arrives, telling the listener about each failure.
				// With the network down it returns without connecting and leaves chatToken null,
				// so the next call fetches again.
				while (null == chatToken) {
					chatToken = fetchChatToken();
					if (chatToken == null && listener != null) {
						listener.onError(TBApplication.appContext.getString(R.string.chat_server_connection_fail));
					}
					if (NetworkStatusReceiver.isNetworkConnected(context) == false) {
						Logger2.debug(logTag, "the network not ok, just waiting for the notify.");
						return;
					}
				}
				// Makes sure the looper thread exists before posting the connect request.
				getInstance();
				requestConnect();
			}
		}).start();
	}

	@Override
	public final void run() {
		Logger2.debug(logTag, "chatconnpool is running.");
		
		// Must come before new Handler(), which binds to this thread's Looper.
		Looper.prepare();

		synchronized (this) {
			Logger2.debug(logTag, "Looper has prepared");
			messageHandler = new Handler() {
				public void handleMessage(Message msg) {
					boolean doNext = true;
					
					// Checked before every message. When the token has expired and a socket
					// exists, the token is refreshed and the socket reconnected. The message
					// itself is then dropped; if the refresh failed it is handled as usual.
					if (System.currentTimeMillis() > tokenExpiryTime && socketClient != null) {
						Logger2.info(logTag, "Chat token has expire, re-get chat token...");
						String newToken = null;
						if (OAuthClient.getInstance().ensureToken() != null) {
							newToken = fetchChatToken();
						}
						if (newToken != null) {
							chatToken = newToken;
							Logger2.info(logTag, "Get new chat token successfully, reconnecting to chat server, token is : " + chatToken);
							socketClient.reconnect(ChatSocket.chatServerUrl + "?token=" + chatToken);
							doNext = false;
						}
					}
					if (doNext) {
						// 220: connect, 230: disconnect, 221: ensure connected
						if (msg.what == 220) {
							retriesLeft = maxRetries;
							socketClient = ChatSocket.getInstance();
							socketClient.connect(ChatSocket.chatServerUrl
									+ "?token=" + chatToken);
							// The pool receives socket events and status codes through this
							// listener.
							ChatSocket.setListener(instance);
						} else if (null != socketClient) {
							// Code 230 disconnects. Codes other than 221 are ignored, and every
							// code except 220 is ignored until a socket exists.
							if (msg.what == 230) {
								socketClient.disconnect();
								return;
							}
							switch (msg.what) {
								case 221:
									socketClient.ensureConnected();
								break;
								default:
								break;
							}
						}
					}
				}
			};
			Logger2.debug(logTag, "MsgQueueHandler is : " + messageHandler.toString());
		}
		// Blocks while the looper runs. The log line after it runs only once the loop quits.
		Looper.loop();
		Logger2.debug(logTag, "start loop");
	}

	public static void setStatusListener(ChatRoom l) {
		statusListener = l;
	}
	public final void setListener(ChatListener l) {
		this.listener = l;
	}

	/**
	 * Add task to message loop.
	 */
	public static void requestConnect() {
		if (messageHandler != null) {
			messageHandler.obtainMessage(220).sendToTarget();
		}
	}
	
	public static void getDataObject() {
		if (messageHandler != null) {
			messageHandler.obtainMessage(221).sendToTarget();
		}
	}

	public static void getDataArray() {
		if (messageHandler != null) {
			messageHandler.obtainMessage(230).sendToTarget();
		}
	}

	/**
	 * Forgets the chat token (e.g. on logout), so the next start fetches one for the new user. The
	 * expiry time stays, so a disconnect queued just before is not taken for an expired token.
	 */
	public static void clearData() {
		chatToken = null;
	}
	
	// Forward an event to the listener
	private void notifyListener(String eventName, JSONObject payload) {
		if (listener != null) {
			listener.onEvent(eventName, payload);
		}
	}
	
	/**
	 * If app connect to chat server for the first time run,you must
	 * fetch a token from self server.
	 * @return The fetched token.
	 */
	static String fetchChatToken() {
		JSONObject tokenObject;
		String token = null;
		Logger2.info(logTag, "Get chat token");
		
		if (!NetworkStatusReceiver.isNetworkConnected(TBApplication.appContext)) {
			Logger2.info(logTag, "Network not available, skip get chat token");
			return token;
		}	
		// Without an OAuth token, no chat token is requested and null is returned.
		if (OAuthClient.getInstance().ensureToken() == null) {
			tokenObject = null;
		} else {
			tokenObject = ChatApi.createSslClient();
		}
		if (tokenObject != null) {
			try {
				// The expiry moves forward before "key" is read, so a reply missing the key still
				// advances it. On JSONException the calling thread sleeps 10 seconds and null is
				// returned.
				tokenExpiryTime = System.currentTimeMillis() + tokenTtlMillis;
				token = tokenObject.getString( "key");
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		return token;
	}

	@Override
	public final void onEvent(String eventName, JSONObject data){
		try {
			
			// A chat room has been edited
			if (eventName.equals("ChatRoomEdited")) {
				notifyListener(eventName, data);
			}
			
			// Get all TBChatRoom list that current user attend
			else if (eventName.equals("attendingChatRooms")) {
				Logger2.info(logTag, "TBChatRoom list: " + data.toString());
				JSONArray rooms = data.getJSONArray("rooms");
				ArrayList<GroupRoom> list = new ArrayList<GroupRoom>();
				for (int i = 0; i < rooms.length(); i++) {
					JSONObject room = rooms.getJSONObject(i);	
					GroupRoom tbr = new GroupRoom(room);
					list.add(tbr);
				}
				// Save all room together
				ChatRoomDao.getInstance(context).saveRooms(list);
			}
			
			// Someone has created a new TBChatRoom
			else if(eventName.equals("ChatRoomCreated")){	
				Logger2.info(logTag, "Create ChatRoom success, info: " + data.toString());
			}
			
			// Someone has entered a room
			else if(eventName.equals("UserEntering")) {
				Logger2.info(logTag, "Someone enter this room: " + data.toString());
				
				JSONObject room = data.getJSONObject("room");
				GroupRoom groupRoom = new GroupRoom(room);
				
				// The parsed room takes the local roomId so that updateRoom targets the stored
				// row. Broadcast 173 carries the room _id.
				GroupRoom channelRoom = chatRoomStore.findOrCreateGroupRoom(room.getString("_id"),"");
				if (null != channelRoom) {
					groupRoom.roomId = channelRoom.roomId;
					ChatRoomDao.updateRoom(groupRoom);
					broadcastResult(new ApiResponse(200,room.getString("_id")),"173");
				}
			}
			
			// When current account be invited to join other room
			else if (eventName.equals("UsersInvited")) {
				Logger2.info(logTag, "A ChatRoom invite me: " + data.toString());
				broadcastResult(new ApiResponse(200, data.toString()),"179");
			}
			
			// When an error info return from chat server
			else if(eventName.equals("failToDO_error")) {
				Logger2.info(logTag, "Fail to do: " + data.toString());
				String eventTitle = data.toString();
				if (listener != null) {
					listener.onError(eventTitle);
				}
			}
			
			// Someone has left a room
			else if (eventName.equals("UserLeaving")) {
				Logger2.info(logTag, "Has left room: " + data.toString());
			}
			
			// Some one send a IM message to current user
			else if (eventName.equals("PersonalMsg")) {
				JSONArray messages = data.getJSONArray("msgs");
				// Array may be empty
				if (messages.length() > 0) {
					// Only the last entry of msgs is processed.
					JSONObject messageObject = messages.getJSONObject(messages.length() - 1);
					IMMessage message = new IMMessage(messageObject);
					String otherUserId = message.userId;
					
					// If current user open this chat room 
					// or it`s a buzness chat(hidden), no need to notify user
					if (isMessageHidden(message) || isSameMessage(statusListener, message)) {
						notifyListener(eventName, data);
					} else {
						// Retrieve user info from local db
						DataStore.getInstance(context);
						UserInfo chatUser = DataStore.getFriend(otherUserId);
						if (chatUser != null) {
							// Get chat room with other user :
							// chat can be normal chat or business chat(hidden)
							ChatRoomDao store = ChatRoomDao.getInstance(context);
							ChatRoom activeRoom = store.findOrCreateUserRoom(chatUser);
							// Set message info
							message.channelId = activeRoom.channelId;
							message.senderId = activeRoom.roomId;
							// 0 marks a message from the current user, 1 a message from someone
							// else.
							message.type = TBApplication.getCurrentUser().getUserId().equals(message.userId) ? 0 : 1;
							ChatRoomDao.getInstance(context);
							ChatRoomDao.updateRoomSnippet(activeRoom, message);
							broadcastResult(new ApiResponse(), "247");
							// Show a notification when received a new IM with other user
							if (!chatUser.getUserId().equals(TBApplication.getCurrentUser().getUserId())) {
								NotifyUtils.showChatNotification(chatUser.fullName, message.words, message.userId, 1);
							}
						} else {
							// Sender not in friends_tab: the message is saved in a room made for the
							// sender, and the raw userId serves as the notification title.
							UserInfo messageSender = message.getSender();
							// Insert message
							message.senderId = ChatRoomDao.getInstance(context).findOrCreateUserRoom(messageSender).roomId;
							ChatRoomDao.getInstance(context).saveMessage(message);
							NotifyUtils.showChatNotification(message.userId, message.words, message.userId, 1);
						}
					}
					
				} else {
					notifyListener(eventName, data);
				}
			}
			
			// Some one send a message to current user in chat room
			else if (eventName.equals("ChatRoomMsg")) {
				JSONArray messages = data.getJSONArray("msgs");
				String roomId;
				// "room" may arrive as an object or as a plain id string.
				JSONObject roomObject = data.optJSONObject("room");
				if (roomObject == null ) {
					roomId = data.getString("room");
				} else {
					roomId = roomObject.getString("_id");
				}
				// Array may be empty
				if (messages.length() > 0) {
					JSONObject messageObject = messages.getJSONObject(messages.length() - 1);
					IMMessage message = new IMMessage(messageObject);
					// If current user open this chat room or it`s a buzness chat,
					//no need to notify user
					if (isMessageHidden(message) || isSameMessage(statusListener, message)) {
						notifyListener(eventName, data);
					} else {
						ChatRoomDao store = ChatRoomDao.getInstance(context);
						ChatRoom chatRoom = store.findOrCreateGroupRoom(roomId,"");
						
						// Set message info
						message.channelId = chatRoom.channelId;
						message.senderId = chatRoom.roomId;
						message.type = TBApplication.getCurrentUser().getUserId().equals(message.userId) ? 0 : 1;
						ChatRoomDao.getInstance(context);
						ChatRoomDao.updateRoomSnippet(chatRoom, message);
						broadcastResult(new ApiResponse(), "247");
						// Show a notification when received a new IM with other user
						NotifyUtils.showChatNotification(chatRoom.title, message.words, chatRoom.channelId, 2);

					}
				} else {
					notifyListener(eventName, data);
				}
			}
			
			// When receive message from guru
			else if (eventName.equals("GuruAskMsgReceived")) {
				JSONObject messageObject = data.getJSONObject("msg");
				IMMessage message = new IMMessage(messageObject);
				
				// If current user open this chat room or it`s a buzness chat,
				//no need to notify user
				if (isMessageHidden(message) || isSameMessage(statusListener, message)) {
					notifyListener(eventName, data);
				} else {
					ChatRoomDao store = ChatRoomDao.getInstance(context);
					ChatRoom chatRoom = store.findOrCreateSpecialRoom(message.channelId, message.getSender().fullName);
					
					// Set message info
					message.channelId = chatRoom.channelId;
					message.senderId = chatRoom.roomId;
					message.type = TBApplication.getCurrentUser().getUserId().equals(message.userId) ? 0 : 1;
					ChatRoomDao.getInstance(context);
					ChatRoomDao.updateRoomSnippet(chatRoom, message);
					broadcastResult(new ApiResponse(), "247");
					// Show a notification when received a new IM with other user
					NotifyUtils.showChatNotification(chatRoom.title, message.words, chatRoom.channelId, 3);
				}
			}
			
			else if(eventName.equals("UserKicked")){
				UserInfo user = new UserInfo(data.getJSONObject("user"));
				// The local room is deleted only when the current user is the one kicked. The
				// listener is notified in every case.
				if(user.getUserId().equals(TBApplication.getCurrentUser().getUserId())){
					GroupRoom room = new  GroupRoom(data.getJSONObject("room"));
					chatRoomStore.deleteRoom(room.channelId);
				}
				notifyListener(eventName, data);
			}
			
			else {
				notifyListener(eventName, data);
			}
		} catch (JSONException e) {
			// JSON errors are swallowed; work done before the exception is kept.
			e.printStackTrace();
		}
	}
	
	@Override
	public final synchronized void applyStatusMessage(int resultCode) {
		switch (resultCode) {
			// Connected
			case 2:
				broadcastResult( new ApiResponse(), "178");
				retriesLeft = maxRetries;
				break;
				
			// Disconnected: retry while retries are left
			case 0:
				broadcastResult( new ApiResponse(), "177");
				// Make sure network has works
				if (retriesLeft <= 0 || NetworkStatusReceiver.isNetworkConnected(TBApplication.appContext) == false) {
					Logger2.info(logTag, "Has retry " + maxRetries
							+ " times but still can't connect, stop connecting");
					break;
				}
				OAuthClient.getInstance().ensureToken();
				TBTimer.schedule(0, 15L);
				// Reconnects with the token already held; no new chat token is fetched here.
				socketClient.reconnect(ChatSocket.chatServerUrl
							+ "?token=" + chatToken);
				retriesLeft--;
				break;
				
			// Chat token expired
			case 4:
				if (NetworkStatusReceiver.isNetworkConnected(TBApplication.appContext)) {
					Logger2.info(logTag, "STATUS_CHAT_TOKEN_EXPIRE, Re-getting chat token...");
					OAuthClient.getInstance().ensureToken();
					// startSocketIo fetches only while chatToken is null, so the expired one is
					// dropped first.
					chatToken = null;
					startSocketIo();
				} else {
					Logger2.debug(logTag, "No network connect, ignore try to reconnect");
				}
				break;
			default:
				break;
		}
		// Every code, handled or not, reaches statusListener.
		if (statusListener != null) {
			statusListener.onTick(resultCode);
		}
	}
	
	private static void broadcastResult(ApiResponse result,String action){
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("TBNetConnectionResult", result);
		TBApplication.appContext.sendBroadcast(intent);
	}
	
	private static boolean isMessageHidden(IMMessage message) {
		// Type 0 counts as hidden.
		return (message.type == 0);
	}

	private static boolean isSameMessage(ChatRoom room, IMMessage message) {
		// A non-null room must have a non-null channelId.
		return (room != null && room.channelId.equals(message.channelId));
	}
}
