/*
 * Response holding a list of users filled from JSON arrays; addStrangers works like addUsers but
 * marks each added user as not a friend.
 */
package com.alvobex.model;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserList extends ApiResponse {
	public List<UserInfo> users;
	
	public UserList() {
		super(200, "");
		
		this.users = new ArrayList<UserInfo>();
	}
	
	public final void addUsers(JSONArray jsons) {
		// A null array adds nothing; an element that is not an object is logged and skipped, and
		// the rest are still added.
		for (int i = 0; jsons != null && i < jsons.length(); i ++) {
			try {
				this.users.add(new UserInfo(jsons.getJSONObject(i)));
			} catch (JSONException e) {
				Logger2.error("TBUserList", e.getMessage());
			}
		}
	}
	
	public final void addStrangers(JSONArray jsons) {
		for (int i = 0; jsons != null && i < jsons.length(); i ++) {
			try {
				UserInfo userInfo = new UserInfo(jsons.getJSONObject(i));
				userInfo.isFriend = false;
				this.users.add(userInfo);
			} catch (JSONException e) {
				Logger2.error("TBUserList", e.getMessage());
			}
		}
	}
}
