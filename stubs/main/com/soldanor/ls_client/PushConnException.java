/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A failure of the connection to the push server.
 */
public class PushConnException extends Exception {
    public PushConnException(String message) {
        super(message);
    }

    public PushConnException(String message, Throwable cause) {
        super(message, cause);
    }

    public PushConnException(Throwable cause) {
        super(cause);
    }
}
