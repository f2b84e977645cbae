/*
 * Parses JSON arrays of circles into the public circles list. Both methods append, so repeated
 * calls accumulate entries.
 */
package com.alvobex.model;

import java.util.ArrayList;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CircleList extends ApiResponse {
	public CircleList() {
		super(200, "");
	}

	public ArrayList<Circle> circles = new ArrayList<Circle>();

	/**
	 * Same as parseCircles, but stamps each parsed circle with the given status. A null array adds
	 * nothing. An element that is not a JSON object is logged and skipped, and the loop continues.
	 */
	public void parseCirclesWithStatus(JSONArray jCircles, int status) {
		int i = 0;

		while (jCircles != null && i < jCircles.length()) {
			try {
				JSONObject jCircle = jCircles.getJSONObject(i);

				Circle circle = new Circle(jCircle);
				circle.status = status;		
				
				circles.add(circle);
			} catch (JSONException e) {
				Logger2.error("TBCircleList", e.getMessage());
			}

			++i;
		}
	}
	
	public void parseCircles(JSONArray jCircles){
		int i = 0;
		
		while (jCircles != null && i < jCircles.length()) {
			try {
				JSONObject jCircle = jCircles.getJSONObject(i);

				Circle circle = new Circle(jCircle);			
				
				this.circles.add(circle);
			} catch (JSONException e) {
				Logger2.error("TBCircleList", e.getMessage());
			}

			++i;
		}
	}	
}
