/*
 * Turns a JSON array into a coupon list, then sorts it newest first using the coupon ordering.
 */
package com.alvobex.model;

import java.util.ArrayList;
import java.util.Collections;

import com.alvobex.network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponList extends ApiResponse {

	public ArrayList<Coupon> coupons;

	public CouponList() {
	}
	
	public void parseCoupons(JSONArray jArr){
		// The list is replaced on each call. If an element fails, the coupons read so far are kept
		// and still sorted.
		coupons = new ArrayList<Coupon>();
		try {
		for(int i = 0;i < jArr.length();i++){
			JSONObject jObj = jArr.getJSONObject(i);		
			Coupon coupon = new Coupon(jObj);
			this.coupons.add(coupon);
		}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Collections.sort(this.coupons);
	}
}
