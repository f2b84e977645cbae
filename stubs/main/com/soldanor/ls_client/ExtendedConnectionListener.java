/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A ConnectionListener that is also given the control link when the session starts.
 */
public interface ExtendedConnectionListener extends ConnectionListener {
    void onSessionStarted(boolean isPolling, String controlLink);
}
