/*
 * Turns the data array of an API response into Mapping objects, keeping array order. A
 * JSONException from any element is caught and printed, and the list keeps only the entries built
 * before it. For example, if element 2 of 5 fails, only elements 0 and 1 remain.
 */
package com.app.trading;

import com.app.trading.api.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class MappingList
{
  private ArrayList<Mapping> mappings = new ArrayList<>();
  
  public MappingList(ApiResponse response)
  {
    try
    {
      // A response without a data key yields an empty list, not an error.
      if (response.json.has("data"))
      {
        JSONArray array = response.getJsonArray("data");
        for (int i = 0; i < array.length(); i++) {
          this.mappings.add(new Mapping(this, array.getJSONObject(i)));
        }
      }
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the internal list itself, so a caller's changes to it are seen by this object.
   */
  public final ArrayList<Mapping> getMappings()
  {
    return this.mappings;
  }
}
