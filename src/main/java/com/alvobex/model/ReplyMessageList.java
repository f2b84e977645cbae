/*
 * Accumulates replies parsed from a JSON array into the list created in the constructor.
 */
package com.alvobex.model;

import java.util.ArrayList;
import java.util.List;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReplyMessageList extends ApiResponse {

	public int totalCount = -1;

	public List<ReplyMessage> replies;

	public ReplyMessageList() {
		super(200, "");

		replies = new ArrayList<ReplyMessage>();
	}


	public void parseReplies(JSONArray replyArray)
	{
		int i = 0;

		while (replyArray != null && i < replyArray.length()) {

			try {
				// Each element is cast to JSONObject. A JSONException from reading an index is
				// logged, and the loop moves to the next element.
				replies.add(new ReplyMessage((JSONObject) replyArray.get(i)));
			} catch (JSONException e) {
				Logger2.error("TBReplyMessageList", e.getMessage());
			}
			++i;
		}
	}
}
