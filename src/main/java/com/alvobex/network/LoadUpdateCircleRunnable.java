/*
 * Loads the list from ApiUrls.aa without query parameters and marks each parsed circle with status
 * 2. It saves the list through CircleDao with the value 2 and broadcasts the CircleList. When the
 * data array is missing, the ApiResponse is broadcast and nothing is saved.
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

final class LoadUpdateCircleRunnable implements Runnable {
    private String callbackName;

    LoadUpdateCircleRunnable(String callbackName) {
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();

        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.aa), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);

        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            CircleList circleList = new CircleList();
            // The value 2 is used for both parsing and saving; keep the two calls in step.
            circleList.parseCirclesWithStatus(dataArray, 2);

            CircleDao.getInstance(TBApplication.appContext);
            // As in the sibling loaders, getInstance runs with the application context before the
            // static save.
            CircleDao.saveCircleList(circleList, 2);

            HttpConnection.sendResultBroadcast(circleList, this.callbackName);
        }
    }
}
