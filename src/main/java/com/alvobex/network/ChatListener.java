package com.alvobex.network;

import org.json.JSONObject;

/**
 * All activity that intersted in chat connection message should implement this interface.
 *
 */
public interface ChatListener {
	
	/**
	 * Will be call when an event fired.
	 * 
	 * @param eventName The event name.
	 * @param payload Data carried along with this event.
	 */
	void onEvent(String eventName, JSONObject payload);
	
	/**
	 * Chat connection pool has some notification messages need show to 
	 * peopel here.
	 * 
	 * @param message Some states information.
	 */
	void onError(String message);
}
