/*
 * Static helpers that send HTTP requests to a server through Apache HttpClient and turn each reply
 * into a JSONObject that carries an outcome code under "network_Status". Most request methods
 * first call ensureSession so that OAuthClient refreshes its token. They then attach the token,
 * either as an access_token form, query or multipart field or as an "Authorization: token ..."
 * header. Each request runs on a freshly built client, and the reply goes to parseResponse or
 * parseResponseAs, which map HTTP codes onto the status entry. Send failures are folded into the
 * same shape, with the exception stored under "network_err_Msg". The methods share only the
 * constant keys, the 30-second timeout and the log tag.
 */
package com.alvobex.network;

import android.content.Intent;
import android.net.Proxy;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.Activity.LoginActivity;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpConnection {

    /**
     * Key under which every JSON result built here records its outcome: 200, 401, 404 or 500 from
     * the server, 1000 for a timeout in getForm, and 1002 for any other failure.
     */
    private static String statusKey = "network_Status";
    /**
     * Key that holds the caught exception object whenever a result is built from a failure rather
     * than from a server reply.
     */
    private static String errorKey = "network_err_Msg";
    /**
     * Multiplied by 1000 wherever it is used, so the limits are 30000 ms; only postForm and
     * createSslClient apply it.
     */
    private static int timeoutSeconds = 30;
    private static String logTag = "TBConnection";

    // function to make a new param list with a fresh object
    protected static List<NameValuePair> newParamList() {
        // Callers need a fresh list for each request because the helpers append access_token and
        // _method entries into the list they receive, so reusing a list would repeat those fields.
        return new ArrayList<NameValuePair>();
    }

    protected static MultipartEntityBuilder newMultipartBuilder() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // The string returned here is sent as the access_token part below.
        String accessToken = android.support.v4.app.c.f(TBApplication.appContext);
        try {
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // If StringBody throws, the builder is still returned without the access_token part.
            builder.addPart("access_token", new StringBody(accessToken));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return builder;
    }

    // function used to send Broadcast when network request finishing
    protected static void sendResultBroadcast(ApiResponse apiResponse, String action) {
        // The broadcast is implicit, so any receiver registered for this action gets it; the
        // result travels under the extra key "TBNetConnectionResult".
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("TBNetConnectionResult", apiResponse);
        TBApplication.appContext.sendBroadcast(intent);
    }

    // function to send post request and receive response from TBServer
    protected static JSONObject postForm(String path, List<NameValuePair> paraList_) {
        // Stays null if anything throws, so callers of postForm get null rather than a 1002 status
        // object as the other helpers return.
        JSONObject res = null;
        try {

            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (paraList_ != null) {
                // No ensureSession call and no token are added here, so the list is sent exactly
                // as given.
                request.setEntity(new UrlEncodedFormEntity(paraList_, "UTF-8"));
                Logger2.d(logTag, "post request: " + paraList_.toString());
            }
            HttpClient client = new DefaultHttpClient();

            // Both limits are 30000 ms: one for opening the connection and one for waiting on
            // socket reads.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutSeconds * 1000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds * 1000);

            // When the device is on a proxy network, the system default proxy host and port become
            // the route for this client; no other helper sets a proxy.
            if (NetworkState.isProxyNetwork(TBApplication.appContext)) {
                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();

                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static JSONObject getForm(String path, List<NameValuePair> paraList_) {
        JSONObject res = null;
        try {

            // Refreshes the token before it is read again on the next step.
            ensureSession();

            if (paraList_ != null) {
                // The token is appended to the caller's list, so the list is changed; with a null
                // list no token is sent and the path is used unchanged.
                paraList_.add(new BasicNameValuePair("access_token", OAuthClient.getInstance().ensureToken().accessToken));
                // The encoded pairs are appended directly, so the path must already end with its
                // separator, e.g. ".../items?" plus "page=2&access_token=t" gives
                // ".../items?page=2&access_token=t".
                path += URLEncodedUtils.format(paraList_, "UTF-8");
            }
            HttpGet httpget = new HttpGet(path);
            httpget.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // maskToken hides the token value, so the logged URL shows access_token=*** instead.
            Logger2.i(logTag, "post https get request: " + maskToken(path));

            HttpClient httpClient = new DefaultHttpClient();

            res = parseResponse(httpClient.execute(httpget));

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // set error status code
            try {
                res = new JSONObject();
                res.put(statusKey, 1000);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                Logger2.i("TBConnection", "JSON Error in httpClient execute");
                res = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                Logger2.i("TBConnection", "JSON Error in httpClient execute");
                res = null;
            }
        }

        return res;
    }

    public static JSONObject postFormWithToken(String path, List<NameValuePair> paraList_) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "post https pos request: " + path);

            ensureSession();

            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (paraList_ != null) {

                // When ensureToken returns null the token field is skipped and the form is posted
                // without it rather than failing.
                if (OAuthClient.getInstance().ensureToken() != null)
                    paraList_.add(new BasicNameValuePair("access_token", OAuthClient.getInstance().ensureToken().accessToken));

                request.setEntity(new UrlEncodedFormEntity(paraList_, HTTP.UTF_8));
                // Logged through maskToken because the list now holds the token.
                Logger2.d(logTag, "post request: " + maskToken(paraList_.toString()));
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    public static JSONObject postFormNoToken(String path, List<NameValuePair> paraList_) {
        JSONObject res = null;
        // Neither ensureSession nor a token is involved here, so the list is posted and logged
        // exactly as given.
        try {

            Logger2.i(logTag, "post https pos request: " + path);

            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (paraList_ != null) {
                request.setEntity(new UrlEncodedFormEntity(paraList_, HTTP.UTF_8));
                Logger2.d(logTag, "post request: " + paraList_.toString());
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    // function to upload photo to TBServer
    public static JSONObject postMultipart(String path, MultipartEntityBuilder builder) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "post https post img request: " + path);

            // Refreshes the token before it is read in the next step.
            ensureSession();

            HttpPost request = new HttpPost(path);
            // With a null builder the POST is sent with no body at all.
            if (builder != null) {

                // The token is added as a plain text field of the multipart body rather than as a
                // header.
                builder.addTextBody("access_token", OAuthClient.getInstance().ensureToken().accessToken);

                request.setEntity(builder.build());
                Logger2.d(logTag, "post request: " + builder.toString());
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    // function to send put request as a POST carrying the "_method" override
    public static JSONObject putForm(String path, List<NameValuePair> paraList_) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "post https put request: " + path);

            // Refreshes the token before it is added to the form.
            ensureSession();

            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (paraList_ != null) {

                if (OAuthClient.getInstance().ensureToken() != null)
                    paraList_.add(new BasicNameValuePair("access_token", OAuthClient.getInstance().ensureToken().accessToken));
                // The request still goes out as POST; PUT is expressed only through this form
                // field.
                paraList_.add(new BasicNameValuePair("_method", "PUT"));

                request.setEntity(new UrlEncodedFormEntity(paraList_, HTTP.UTF_8));
                Logger2.d(logTag, "post request: " + maskToken(paraList_.toString()));
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();

                res = null;
            }
        }
        return res;
    }

    public static JSONObject deleteForm(String path, List<NameValuePair> paraList_) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "post https put request: " + path);

            ensureSession();

            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (paraList_ != null) {
                // Unlike putForm there is no null check, so a null token raises
                // NullPointerException here, which is caught below and returned as 1002.
                paraList_.add(new BasicNameValuePair("access_token", OAuthClient.getInstance().ensureToken().accessToken));
                // The request stays a POST; DELETE is carried only as this form field.
                paraList_.add(new BasicNameValuePair("_method", "DELETE"));

                request.setEntity(new UrlEncodedFormEntity(paraList_, HTTP.UTF_8));
                Logger2.d(logTag, "post request: " + maskToken(paraList_.toString()));
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    // returns the response stream, or null when the server does not answer 200
    public static InputStream downloadStream(String urlStr) throws Exception {
        URL url_ = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Only 200 yields a stream; the caller must read and close it, and the connection is left
        // open for that. Any other code disconnects and returns null, while I/O failures propagate
        // to the caller.
        if (conn.getResponseCode() == 200) {
            InputStream inStream = conn.getInputStream();
            return inStream;
        }
        conn.disconnect();
        return null;
    }

    private static HttpClient createSslClient() {

        try {
            // Uses HttpClient's default socket factory for the https scheme registered below.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // ConnManagerParams bounds the wait for a pooled connection; the two
            // HttpConnectionParams calls bound connecting and reading, each 30000 ms.
            ConnManagerParams.setTimeout(params, timeoutSeconds * 1000);
            HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
            HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager pools connections for the two registered schemes, http on 80
            // and https on 443.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            HttpClient httpClient = new DefaultHttpClient(ccm, params);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutSeconds * 1000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds * 1000);
            return httpClient;
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure, a plain client without these timeouts is returned so the
            // caller can still send.
            return new DefaultHttpClient();
        }
    }

    // function to parse response object to JSONObject to harness parsed
    // result
    // JSONException will be warped up in JSONObject
    private static JSONObject parseResponse(HttpResponse response) {
        JSONObject jsonObject = null;
        try {
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            // The body is read and parsed before the status is checked, so even error replies must
            // be a JSON object.
            String dataStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Logger2.d(logTag, "get request result from server: " + dataStr);
            JSONTokener jsonParser = new JSONTokener(dataStr);
            // A body that is an array, plain text or empty fails here, e.g. a 401 with an empty
            // body throws in nextValue and ends as 1002 without starting the login screen.
            jsonObject = (JSONObject) jsonParser.nextValue();

            // 201 is normalised to 200, so callers test a single success value.
            if (statusCode == 200 || statusCode == 201) {
                jsonObject.put(statusKey, 200);
            } else if (statusCode == 401) {

                Intent relogin_intent = new Intent(TBApplication.appContext, LoginActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity; CLEAR_TOP drops activities stacked above
                // an existing LoginActivity.
                relogin_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                TBApplication.appContext.startActivity(relogin_intent);
                jsonObject.put(statusKey, 401);
            } else if (statusCode == 500) {
                jsonObject.put(statusKey, 500);
            } else {
                // Other codes, including 404, discard the parsed body and keep only code 1002.
                jsonObject = new JSONObject();
                jsonObject.put(statusKey, 1002);
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
                jsonObject = new JSONObject();
                jsonObject.put(statusKey, 1002);
                jsonObject.put(errorKey, e);

            } catch (JSONException e1) {
                e.printStackTrace();
                // If even the error object cannot be filled, the caller receives null.
                jsonObject = null;
            }
        }
        return jsonObject;
    }

    /**
     * Parses the response into a JSONObject. With paraResType 2 the body itself is returned, with 3 or 5 the body is
     * stored under the key "array".
     * 
     * @param response
     * @return
     */
    private static JSONObject parseResponseAs(HttpResponse response, int paraResType) {
        // Starts empty, so a success with a responseType other than 2, 3 or 5 returns only the
        // status entry.
        JSONObject jsonObject = new JSONObject();
        try {
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            String dataStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Logger2.d(logTag, "get request result from server,error code:" + statusCode + ", content: " + dataStr);

            // The body is parsed only on success; for error codes it is logged and dropped.
            if (statusCode == 200 || statusCode == 201) {

                JSONTokener JsonParser = new JSONTokener(dataStr);
                if (2 == paraResType) {
                    // responseType 2 is JSONObject
                    jsonObject = (JSONObject) JsonParser.nextValue();
                } else if (3 == paraResType) {
                    // Type 3 accepts any JSON value, object or array, without a cast.
                    jsonObject.put("array", JsonParser.nextValue());
                } else if (5 == paraResType) {
                    // responseType 5 is JSONArray
                    JSONArray innerData = (JSONArray) JsonParser.nextValue();
                    // For example, body "[1,2]" gives {"array":[1,2],"network_Status":200}; a
                    // non-array body throws ClassCastException and ends as 1002.
                    jsonObject.put("array", innerData);// store into a
                                                       // JSONObject with key
                                                       // to unify the return
                                                       // value of this method
                }
                jsonObject.put(statusKey, 200);
            } else if (statusCode == 401) {
                // Unlike parseResponse, a 401 here only sets the code and does not start
                // LoginActivity.
                jsonObject.put(statusKey, 401);
            } else if (statusCode == 404) {
                // 404 keeps its own code here, whereas parseResponse maps it to 1002.
                jsonObject.put(statusKey, 404);
            } else if (statusCode == 500) {
                jsonObject.put(statusKey, 500);
            } else {
                jsonObject.put(statusKey, 1002);
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
                jsonObject = new JSONObject();
                jsonObject.put(statusKey, 1002);
                jsonObject.put(errorKey, e);

            } catch (JSONException e1) {
                e.printStackTrace();
                jsonObject = null;
            }
        }
        return jsonObject;
    }

    // function to send get request and receive response from TBServer
    public static JSONObject getWithAuth(String path, List<NameValuePair> paraList_, String accessToken, int responseType) {
        JSONObject res = null;
        try {
            // The session is refreshed, but the token actually sent is the caller's accessToken in
            // the header.
            ensureSession();

            if (paraList_ != null) {
                path += URLEncodedUtils.format(paraList_, HTTP.UTF_8);
            }
            HttpGet httpget = new HttpGet(path);
            // The Authorization header replaces the access_token parameter that the other helpers
            // add.
            httpget.setHeader("Authorization", "token " + accessToken);

            Logger2.i(logTag, "post https get request: " + path);

            HttpClient httpClient = new DefaultHttpClient();

            res = parseResponseAs(httpClient.execute(httpget), responseType);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    public static JSONObject postWithAuth(String path, List<NameValuePair> para, String token, int responseType) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "send https post request: " + path);

            ensureSession();

            HttpPost request = new HttpPost(path);
            // The caller's token goes in the header and the list is left untouched, unlike the
            // form helpers that append to it.
            request.setHeader("Authorization", "token " + token);
            if (para != null) {
                request.setEntity(new UrlEncodedFormEntity(para, HTTP.UTF_8));
                Logger2.d(logTag, "post request: " + para.toString());
            }
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            res = parseResponseAs(response, responseType);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();

                res = null;
            }
        }
        return res;
    }

    public static JSONObject patchJson(String path, StringEntity jsonObject, String token) {
        JSONObject res = null;
        try {

            Logger2.i(logTag, "post https patch request: " + path);

            ensureSession();

            HttpPatch request = new HttpPatch(path);
            request.setHeader("Authorization", "token " + token);
            // The caller supplies the JSON text already wrapped in a StringEntity.
            request.setHeader("Content-type", "application/json");
            if (jsonObject != null) {
                request.setEntity(jsonObject);
                Logger2.d(logTag, "post request: " + jsonObject.toString());

            }
            // createSslClient is used only here, so this is the only request with the 30-second
            // limits and the pooled connection manager.
            HttpClient client = createSslClient();
            HttpResponse response = client.execute(request);
            // The response type is fixed at 2, so the reply must be a JSON object or the result
            // becomes 1002.
            res = parseResponseAs(response, 2);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                res = new JSONObject();
                res.put(statusKey, 1002);
                res.put(errorKey, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    // hides the access token value before a request is written to the log
    private static String maskToken(String text) {
        // Replaces everything up to the next '&', ',' or ']', e.g. "[a=1, access_token=xyz, b=2]"
        // becomes "[a=1, access_token=***, b=2]".
        return text.replaceAll("access_token=[^&,\\]]*", "access_token=***");
    }

    /**
     * Synchronized on the class, so concurrent requests call ensureToken one at a time; its result
     * is discarded and callers fetch the token again afterwards.
     */
    private static synchronized void ensureSession() {
        OAuthClient.getInstance().ensureToken();
    }

}
