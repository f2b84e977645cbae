/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts requests to one URL of the push server: each request is one form-encoded line of the body,
 * so several can share a connection (a batch). The answer is returned as a stream; for the
 * session stream it stays open.
 */
class HttpProvider {
    /** Reading streams asynchronously is not available here; sessions read on their own thread. */
    static boolean asyncEnabled = false;

    interface LineConsumer {
        boolean consume();
    }

    interface AsyncStream {
        void startAsync(LineConsumer consumer);
    }

    private final String url;
    private final StringBuilder body = new StringBuilder();

    HttpProvider(String url) {
        this.url = url;
    }

    /** Posts a single request; keepalive tells the session stream (true) from a control call. */
    InputStream doPost(HashMap<String, String> params, boolean keepalive) throws PushConnException {
        addLine(params, 0);
        return connectAndGetAnswer(keepalive);
    }

    /** Adds a request to the body; false if the body would pass limit bytes (0: no limit). */
    boolean addLine(HashMap<String, String> params, int limit) throws PushConnException {
        StringBuilder line = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (line.length() > 0) {
                    line.append('&');
                }
                line.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new PushConnException(e);
        }
        if (limit > 0 && body.length() + line.length() + 2 > limit) {
            return false;
        }
        body.append(line).append("\r\n");
        return true;
    }

    InputStream connectAndGetAnswer(boolean keepalive) throws PushConnException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            byte[] data = body.toString().getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new PushConnException("HTTP " + status + " from " + url);
            }
            return conn.getInputStream();
        } catch (IOException e) {
            throw new PushConnException("Cannot reach " + url, e);
        }
    }
}
