package com.soldanor.ls_client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one current batching provider, if needed.
 * 
 */
class BatchManager {
    
    static Logger protLogger= Logger.getLogger("com.soldanor.ls_client.protocol");
    
    /**
     * The batching provider of direct calls; null if none is in place.
     */
    private BatchingHttpProvider batchingProvider;
    
    /**
     * Passed to each BatchingHttpProvider as it is created, so a new value only affects batches
     * started afterwards.
     */
    private int limit= 0;
    
    public void setLimit(int limit) {
        this.limit= limit;
    }
    
    /**
     * Sends a control request, adding it to the current batch when one is open.
     */
    MyLineReader getAnswer(String url, HashMap<String, String> params, BatchMonitor monitor) throws SubscrException, PushConnException {
        
        BatchingHttpProvider previousProvider= null;
        boolean needNewBatch= false;
        BatchingHttpProvider.LineReaderMonitor batchedAnswer= null;
        
        // Lock order is always monitor, then this. No method here takes them the other way round.
        synchronized (monitor) {
            synchronized (this) {
                if (! monitor.isFilled()) {
                    // Consumes one expected call. Once isFilled() turns true, the open batch is
                    // detached below so that it gets sent.
                    monitor.useOne();
                    if (batchingProvider == null) {
                        // batching is not enabled
                    } else {
                        protLogger.fine("Batching control request");
                        if (protLogger.isLoggable(Level.FINER)) {
                            protLogger.finer("Control params: "+ params);
                        }
                        // delegate the calling to the batching provider
                        batchedAnswer= batchingProvider.addCall(params);
                        if (batchedAnswer == null) {
                            if (! batchingProvider.isEmpty()) {
                                // the call could not be added: send the current batch and retry on a new one
                                protLogger.fine("Batching failed; trying a new batch");
                                previousProvider= batchingProvider;
                                // Gives back the slot just consumed by useOne(), because the
                                // recursive retry will call useOne() again.
                                monitor.expand(1);
                                batchingProvider= new BatchingHttpProvider(url, limit);
                                // the call will be finally done right after
                                needNewBatch= true;
                            } else {
                                // nothing batched yet: send the call on its own
                                protLogger.fine("Batching failed; trying without batch");
                                // Nothing was batched, so dropping the provider sends nothing.
                                // Batching simply ends once no more calls are expected.
                                if (monitor.isFilled()) {
                                    batchingProvider= null;
                                }
                            }
                        } else {
                            // if the monitor is exhausted, detach the batching provider so that it can
                            //   be sent outside the synch block
                            if (monitor.isFilled()) {
                                previousProvider= batchingProvider;
                                batchingProvider= null;
                            }
                        }
                    }
                } else {
                    // the monitor is already exhausted: make any pending batch fail
                    if (batchingProvider != null) {
                        // Callers already waiting in getReader() wake with this exception.
                        batchingProvider.abort(new SubscrException("wrong requests batch"));
                        batchingProvider= null;
                    }
                }
            }
        }
        
        // The post runs outside both locks, on its own thread.
        if (previousProvider != null) {
            // we just ended a batch
            doAsyncPost(previousProvider);
        }
        
        // get the return value
        MyLineReader answer= null;
        if (batchedAnswer != null) {
            // getReader() blocks until the batch has been posted and every earlier caller in the
            // batch has closed its reader.
            monitor.batchedOne();
            answer= batchedAnswer.getReader();
        } else if (needNewBatch) {
            // The retry lands on a fresh, empty provider. If addCall fails again there, the call
            // goes unbatched, so this recurses at most once.
            answer= getAnswer(url, params, monitor);
        } else {
            answer= getNotBatchedAnswer(url, params);
        }
        return answer;
    }
    
    MyLineReader getNotBatchedAnswer(String url, HashMap<String, String> params) throws PushConnException {
        HttpProvider prov= new HttpProvider(url);
        protLogger.fine("Opening control connection");
        if (protLogger.isLoggable(Level.FINER)) {
            protLogger.finer("Control params: "+ params);
        }
        boolean keepalive= false;
        InputStream ans= prov.doPost(params, keepalive);
        return new MyLineReader(ans, 1024);
    }
    
    /**
     * Opening a batch while one is open discards the old one. Its callers receive a
     * SubscrException.
     */
    synchronized void startBatch(String url) {
        if (batchingProvider != null) {
            batchingProvider.abort(new SubscrException("requests batch discarded"));
        }
        batchingProvider= new BatchingHttpProvider(url, limit);
    }
    
    void closeBatch() {
        // if a batch call is open, end it and send
        BatchingHttpProvider prov;
        // Detached under the lock and posted outside it. When no batch is open, nothing happens.
        synchronized (this) {
            prov= batchingProvider;
            batchingProvider= null;
        }
        if (prov != null) {
            doAsyncPost(prov);
        }
    }
    
    /**
     * Runs on a new thread so the caller never blocks on the network. Any Throwable aborts every
     * caller, so none waits forever in getReader().
     */
    private static void doAsyncPost(final BatchingHttpProvider prov) {
        new Thread("Batch closing activity") {
            @Override
            public final void run() {
                try {
                    protLogger.fine("Opening control connection to send batched requests");
                    prov.doPosts();
                } catch (Throwable t) {
                    protLogger.severe("Error in batch operation: "+ t.getMessage());
                    // in case of error, notify all callers
                    prov.abort(t);
                }
            }
        }.start();
    }
    
    synchronized void abortBatch() {
        if (batchingProvider != null) {
            batchingProvider.abort(new SubscrException("requests batch aborted"));
            batchingProvider= null;
        }
    }
}
