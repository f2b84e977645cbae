/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * An error in what the push server sent (or failed to send); the code tells which.
 */
public class PushServerException extends Exception {
    private final int errorCode;

    public PushServerException(int errorCode) {
        super("Push server error " + errorCode);
        this.errorCode = errorCode;
    }

    public PushServerException(int errorCode, Throwable cause) {
        super("Push server error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public PushServerException(int errorCode, String detail) {
        super("Push server error " + errorCode + ": " + detail);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
