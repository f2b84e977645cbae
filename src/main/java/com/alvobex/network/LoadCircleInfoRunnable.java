/*
 * Fetches one circle's info and parses the data array into a CircleList. It stores the list
 * through CircleDao with the value 4 and broadcasts it. When the data array is missing, the
 * ApiResponse is broadcast and nothing is saved.
 */
package com.alvobex.network;

import com.alvobex.database.CircleDao;
import com.alvobex.model.CircleList;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoadCircleInfoRunnable implements Runnable {
    private String topicId;
    private String callbackName;

    LoadCircleInfoRunnable(String topicId, String callbackName) {
        this.topicId = topicId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List urlParams = HttpConnection.newParamList();

        // Unlike the other loaders, this builds the URL by concatenating topicId onto the base
        // with a trailing "?" instead of using String.format, and sends no query parameters.
        JSONObject rawResponseObject = HttpConnection.getForm(ApiUrls.aC + this.topicId + "?", urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);
        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            CircleList circleList = new CircleList();
            circleList.parseCircles(dataArray);
            // getInstance is called with the application context before the static saveCircleList
            // call, and its return value is discarded; keep that order when changing the save.
            CircleDao.getInstance(TBApplication.appContext);
            CircleDao.saveCircleList(circleList, 4);

            HttpConnection.sendResultBroadcast(circleList, this.callbackName);
        }
    }
}
