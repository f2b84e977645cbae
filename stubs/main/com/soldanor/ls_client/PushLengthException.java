/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * The stream connection is over (a LOOP line): the session goes on after a rebind, held off for
 * the given time.
 */
class PushLengthException extends Exception {
    private final long holdingMillis;

    PushLengthException(long holdingMillis) {
        super("Stream connection ended; rebind in " + holdingMillis + " ms");
        this.holdingMillis = holdingMillis;
    }

    long getHoldingMillis() {
        return holdingMillis;
    }
}
