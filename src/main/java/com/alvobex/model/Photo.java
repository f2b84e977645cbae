/*
 * Holds a photo's id and its full-size and thumbnail URLs parsed from JSON, plus a bitmap field
 * that these constructors do not fill.
 */
package com.alvobex.model;

import android.graphics.Bitmap;

import com.alvobex.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class Photo extends ApiResponse {

	public long id;

	public String photo = "";

	public String thumbnail = "";

	public Bitmap bitmap;

	public Photo() {
	}

	public Photo(JSONObject obj) {
		super(200, "");

		try {
			// The thumbnail comes from the tmb key. Missing keys keep id 0 and empty strings.
			if (obj.has("id")) id = obj.getLong("id");
			if (obj.has("photo")) photo = obj.getString("photo");
			if (obj.has("tmb")) thumbnail = obj.getString("tmb");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
