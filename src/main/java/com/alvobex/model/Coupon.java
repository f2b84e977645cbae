/*
 * Parses one coupon from JSON and copies any error code and message into the inherited response
 * fields. Coupons order newest first by creation time.
 */
package com.alvobex.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvobex.network.ApiResponse;

public final class Coupon extends ApiResponse implements Comparable {

	public String code;

	public boolean disabled;

	public int count;

	public int remaining;

	public long expireDate;

	private long createdAt;

	public Coupon() {
	}

	public Coupon(JSONObject jObj) {

		statusCode = 200;

		try {
			if (jObj.has("error_code"))
				errCode = jObj.getInt("error_code");

			if (jObj.has("error_message"))
				errorMessage = jObj.getString("error_message");

			if (jObj.has("code"))
				this.code = jObj.getString("code");

			if (jObj.has("disabled"))
				this.disabled = jObj.getInt("disabled") == 1;

			if (jObj.has("count"))
				this.count = jObj.getInt("count");

			// Needs count to have been read first. With count 10 and used_count 3, remaining is 7;
			// without count it becomes -3.
			if (jObj.has("used_count"))
				this.remaining = this.count - jObj.getInt("used_count");

			// A literal "null" string means no expiry and is stored as 0, the same as an absent
			// key.
			if (jObj.has("expire_date")
					&& !jObj.getString("expire_date").equals("null"))
				this.expireDate = jObj.getLong("expire_date");
			else
				this.expireDate = 0;

			if (jObj.has("created_at"))
				this.createdAt = jObj.getLong("created_at");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(Object another) {
		// A larger createdAt sorts first, so Collections.sort puts 300 before 200.
		return this.createdAt > ((Coupon) another).createdAt ? -1
				: this.createdAt == ((Coupon) another).createdAt ? 0 : 1;
	}
}
