/*
 * Collects SNS messages parsed from a JSON array, sorts the whole list by descending id, and
 * records the smallest and largest ids.
 */
package com.alvobex.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSMessageList extends ApiResponse {

	/**
	 * Both bounds stay -1 until a parse leaves the list non-empty.
	 */
	public long minId = -1L;

	public long maxId = -1L;

	public List<SNSMessage> messages;

	public SNSMessageList() {
		super(200, "");

		messages = new ArrayList<SNSMessage>();
	}

	public void parseMessages(JSONArray jArr)
	{
		int i = 0;

		while (jArr != null && i < jArr.length()) {

			try {
				messages.add(new SNSMessage((JSONObject) jArr.get(i)));
			} catch (JSONException e) {
				Logger2.error("TBSNSMessageList", e.getMessage());
			}
			++i;
		}

		// After sorting, the last element holds the smallest id and the first holds the largest:
		// ids 5, 9, 7 sort to 9, 7, 5, giving minId 5 and maxId 9. Messages accumulate across
		// calls, so the range covers all of them.
		if (messages.size() > 0) {
			Collections.sort(messages, new MessageComparator());
			minId = messages.get(messages.size() - 1).messageId;
			maxId = messages.get(0).messageId;
		}
	}

     /**
      * Same as parseMessages, but tags each message with the circle it belongs to before adding
      * it.
      */
     public void parseCircleMessages(JSONArray jArr, long circleId)
     {
     	int i = 0;

     	while (jArr != null && i < jArr.length()) {

     		try {
			SNSMessage message = new SNSMessage((JSONObject) jArr.get(i));

			message.belongCircleId = circleId;

     			messages.add(message);
     		} catch (JSONException e) {
     			Logger2.error("TBSNSMessageList", e.getMessage());
     		}
     		++i;
     	}

     	if (messages.size() > 0) {
     		Collections.sort(messages, new MessageComparator());
     		minId = messages.get(messages.size() - 1).messageId;
     		maxId = messages.get(0).messageId;
     	}
     }
}
