package com.soldanor.ls_client;

/**
 * A monitor for batched requests: counts the calls still expected in the
 * current batch, or lets any number of them through once made unlimited.
 * isFilled() tells when no more calls are expected.
 * 
 */
class BatchMonitor {
    
    private boolean unlimitedBatch= false;
    
    private int pendingCalls= 0;
    /**
     * Turns false on the first useOne() and only clear() makes it true again.
     */
    private boolean empty= true;
    
    private BatchListener listener = null;
    
    /**
     * A value of zero or less makes the batch unlimited until clear(), and later positive
     * expansions are ignored. Example: after expand(2) and two useOne() calls, isFilled() is true.
     */
    synchronized void expand(int more) {
        if (more <= 0) {
            // batch without limit
            unlimitedBatch= true;
        } else if (! unlimitedBatch) {
            pendingCalls+= more;
        }
    }

    synchronized void useOne() {
        empty= false;
        // Never drives pendingCalls below 0.
        if ((! unlimitedBatch) && pendingCalls > 0) {
            --pendingCalls;
        }
    }

    synchronized void batchedOne() {
        if (listener != null) {
            listener.onMessageBatched();
        }
    }

    synchronized boolean isEmpty() {
        return empty;
    }
    
    synchronized boolean isUnlimited() {
        return unlimitedBatch;
    }

    synchronized boolean isFilled() {
        return (! unlimitedBatch) && pendingCalls == 0;
    }
    
    synchronized void clear() {
        unlimitedBatch= false;
        pendingCalls= 0;
        empty = true;
    }

    public synchronized void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public synchronized boolean hasListener() {
        return (listener != null);
    }

}
