/*
 * AsyncTask that posts a list of form values through BaseApi.postForm off the main thread, wraps
 * the returned JSON in ApiResponse and passes it to AccountApi.notifyObservers with the request ID
 * held in requestID.
 */
package com.app.network;

import android.os.AsyncTask;

import com.app.trading.api.ApiResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class FormPostTask extends AsyncTask<List<NameValuePair>, Void, JSONObject> {

    private String url;
    private int requestID = 11;

    public FormPostTask(AccountApi accountApi, String url, int requestID) {
        this.url = url;
    }

    @Override
    protected final JSONObject doInBackground(List<NameValuePair>[] formValues) {
        // Only the first list passed to execute is posted.
        return BaseApi.postForm(this.url, formValues[0]);
    }

    @Override
    protected final void onPostExecute(JSONObject jsonObject) {
        ApiResponse response = new ApiResponse(jsonObject);
        AccountApi.notifyObservers(this.requestID, response);
    }
}
