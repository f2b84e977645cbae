/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * Receives the events of a connection opened by LSClient.openConnection.
 */
public interface ConnectionListener {
    void onConnectionEstablished();

    void onSessionStarted(boolean isPolling);

    void onNewBytes(long bytes);

    void onDataError(PushServerException e);

    void onActivityWarning(boolean warningOn);

    void onClose();

    void onEnd(int cause);

    void onFailure(PushServerException e);

    void onFailure(PushConnException e);
}
