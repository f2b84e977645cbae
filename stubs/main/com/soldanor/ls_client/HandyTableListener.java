/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * Receives the updates of a table subscribed through LSClient.subscribeTable. Item positions start
 * at 1, in the order the items were given.
 */
public interface HandyTableListener {
    void onUpdate(int itemPos, String itemName, UpdateInfo update);

    void onSnapshotEnd(int itemPos, String itemName);

    void onRawUpdatesLost(int itemPos, String itemName, int lostUpdates);

    void onUnsubscr(int itemPos, String itemName);

    void onUnsubscrAll();
}
