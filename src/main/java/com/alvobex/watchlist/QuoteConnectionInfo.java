/*
 * Connection settings for the quote stream: the push server URL, the adapter name from resources,
 * and the session id QuoteClient uses to select provider rows.
 */
package com.alvobex.watchlist;

import android.content.Context;

import com.soldanor.ls_client.ConnectionInfo;
import com.alvobex.alvobex.R;

public final class QuoteConnectionInfo extends ConnectionInfo {

    private String sessionId;

    public QuoteConnectionInfo (Context context, String serverUrl, String sessionId) {
        this.sessionId = sessionId;
        pushServerUrl = serverUrl;
        adapter = context.getString(R.string.light_streamer_adapter_name);

    }

    public String getSessionId () {
        return sessionId;
    }
}
