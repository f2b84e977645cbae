/*
 * Receives ChatSocket's named server events with parsed JSON payloads and its numeric
 * connection-state updates.
 */
package com.alvobex.network;

import org.json.JSONObject;

/**
 * 与SOCKET相关联类所必须实现的方法类
 */
public interface SocketListener {
	void onEvent(String message, JSONObject args);
	void applyStatusMessage(int state);
}
