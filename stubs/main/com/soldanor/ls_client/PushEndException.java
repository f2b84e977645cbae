/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * The server ended the session (an END line or answer), with an optional cause code (0 if none).
 */
public class PushEndException extends Exception {
    private final int endCause;

    public PushEndException() {
        this(0);
    }

    public PushEndException(int endCause) {
        super("Session ended by the server, cause " + endCause);
        this.endCause = endCause;
    }

    public int getEndCause() {
        return endCause;
    }
}
