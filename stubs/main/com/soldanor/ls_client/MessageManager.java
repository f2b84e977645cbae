/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.logging.Logger;

/**
 * A message sent to the server within a sequence, with the outcome the server reports for it
 * (or the reason it was given up).
 */
class MessageManager {
    private static Logger actionsLogger = Logger.getLogger("com.soldanor.ls_client.actions");

    private final String message;
    private final String sequence;
    private final int delayTimeout;
    private int prog;
    private boolean done;
    private ServerUpdateEvent outcome;
    private Exception abortCause;

    MessageManager(String message, String sequence, int delayTimeout) {
        this.message = message;
        this.sequence = sequence;
        this.delayTimeout = delayTimeout;
    }

    String getMessage() {
        return message;
    }

    String getSequence() {
        return sequence;
    }

    int getDelayTimeout() {
        return delayTimeout;
    }

    synchronized int getProg() {
        return prog;
    }

    synchronized void setProg(int prog) {
        this.prog = prog;
    }

    synchronized boolean hasOutcome() {
        return done;
    }

    /** False when an outcome was already set. */
    synchronized boolean setOutcome(ServerUpdateEvent outcome) {
        if (done) {
            return false;
        }
        done = true;
        this.outcome = outcome;
        return true;
    }

    /** False when an outcome was already set. */
    synchronized boolean setAbort(Exception cause) {
        if (done) {
            return false;
        }
        done = true;
        this.abortCause = cause;
        return true;
    }

    void notifyListener() throws PushServerException {
        if (outcome != null) {
            actionsLogger.fine("Message " + sequence + "," + prog + ": " + outcome);
        } else {
            actionsLogger.fine("Message " + sequence + "," + prog + " aborted: " + abortCause);
        }
    }

    @Override
    public String toString() {
        return "message " + sequence + "," + prog;
    }
}
