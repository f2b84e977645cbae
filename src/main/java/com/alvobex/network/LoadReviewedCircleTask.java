/*
 * Loads the list from ApiUrls.S with get_all=true and marks each parsed circle with status 4. It
 * saves the list through CircleDao with the value 4 and broadcasts the CircleList. When the data
 * array is missing, the ApiResponse is broadcast instead and nothing is saved.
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

final class LoadReviewedCircleTask implements Runnable {
    private String callbackName;

    LoadReviewedCircleTask(String callbackName) {
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("get_all", "true"));
        // No ids are formatted in, so String.format returns ApiUrls.S with only %% and %n escapes
        // processed.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.S), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", false);
        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            CircleList circleList = new CircleList();
            // The value 4 matches the one LoadCircleInfoRunnable passes to saveCircleList, so both
            // write circles with the same value.
            circleList.parseCirclesWithStatus(dataArray, 4);

            CircleDao.getInstance(TBApplication.appContext);
            CircleDao.saveCircleList(circleList, 4);

            HttpConnection.sendResultBroadcast(circleList, this.callbackName);
        }
    }
}
