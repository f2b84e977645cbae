/*
 * Loads the list from ApiUrls.X and marks each parsed circle with status 0. It saves the list
 * through CircleDao with the value 0 and broadcasts the CircleList. Without a data array, only the
 * ApiResponse is broadcast and nothing is saved.
 */
package com.alvobex.network;

import com.alvobex.database.CircleDao;
import com.alvobex.model.CircleList;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoadRecommendedCirclesRunnable implements Runnable {
    private String callbackName;

    LoadRecommendedCirclesRunnable(String callbackName) {
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();

        // No query parameters are sent, unlike the loaders that add get_all=true.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.X), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);

        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            CircleList circleList = new CircleList();
            // The value 0 is used for both parsing and saving; change both together.
            circleList.parseCirclesWithStatus(dataArray, 0);

            CircleDao.getInstance(TBApplication.appContext);
            CircleDao.saveCircleList(circleList, 0);

            HttpConnection.sendResultBroadcast(circleList, this.callbackName);
        }
    }
}
