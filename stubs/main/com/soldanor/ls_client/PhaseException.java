/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * The session was closed while a call on it was running.
 */
class PhaseException extends Exception {
    PhaseException() {
        super("Session closed");
    }
}
