/*
 * Loads the full list from ApiUrls.N with get_all=true and marks each parsed circle with status 1.
 * It saves the list through CircleDao with the same value 1 and broadcasts the CircleList. When
 * the response has no data array, the ApiResponse is broadcast and nothing is saved.
 */
package com.alvobex.network;

import com.alvobex.database.CircleDao;
import com.alvobex.model.CircleList;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoadMyCirclesRunnable implements Runnable {
    private String callbackName;

    LoadMyCirclesRunnable(String callbackName) {
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("get_all", "true"));
        // String.format with no arguments leaves the format string unchanged apart from %% and %n
        // escapes; no ids go into this URL.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.N), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);
        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            CircleList circleList = new CircleList();
            // The value passed to parseCirclesWithStatus and the one passed to saveCircleList are
            // kept equal (1 here), as in the sibling loaders that use 0, 2 and 4.
            circleList.parseCirclesWithStatus(dataArray, 1);

            CircleDao.getInstance(TBApplication.appContext);
            CircleDao.saveCircleList(circleList, 1);

            HttpConnection.sendResultBroadcast(circleList, this.callbackName);
        }
    }
}
