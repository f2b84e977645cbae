/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * Told by a BatchMonitor each time a message joins the current batch.
 */
interface BatchListener {
    void onMessageBatched();
}
