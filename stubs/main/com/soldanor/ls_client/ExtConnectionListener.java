/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A ConnectionListener that is also told of connection attempts and of the return to streaming.
 */
public interface ExtConnectionListener extends ConnectionListener {
    void onStreamingReturned();

    void onConnectTimeout(PushServerException e);

    void onConnectException(Exception e);
}
