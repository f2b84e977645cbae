/*
 * Holds a category's id and name, read once from a JSON object and then only read through the
 * getters.
 */
package com.alvobex.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvobex.network.ApiResponse;

public final class Category extends ApiResponse {
    private int id;

    private String name;

    /**
     * Reads id before name, so when id is missing or not an int, name stays null and id stays 0.
     */
    public Category(JSONObject jObj) {
        try {
            this.id = jObj.getInt("id");
            this.name = jObj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
