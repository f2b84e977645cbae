/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A subscription that could not be made or removed.
 */
public class SubscrException extends Exception {
    public SubscrException(String message) {
        super(message);
    }
}
