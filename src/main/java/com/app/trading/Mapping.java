/*
 * Wraps one element of a mapping list and keeps only its mappedID string. A key holding the wrong
 * type makes its getter throw JSONException, which propagates to MappingList and ends its loop.
 */
package com.app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class Mapping
{
  public String mappedId;
  
  public Mapping(MappingList list, JSONObject object)
    throws JSONException
  {
    if (object.has("associatedID")) {
      object.getString("associatedID");
    }
    if (object.has("channel")) {
      object.getString("channel");
    }
    if (object.has("mappedID")) {
      this.mappedId = object.getString("mappedID");
    }
    if (object.has("enabled")) {
      object.getBoolean("enabled");
    }
    if (object.has("createTime")) {
      object.getInt("createTime");
    }
  }
}
