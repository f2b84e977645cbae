package com.soldanor.ls_client;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Sends several control requests in a single connection and hands
 * the shared answer to each caller in turn.
 * 
 */
class BatchingHttpProvider extends HttpProvider {

    static Logger streamLogger= Logger.getLogger("com.soldanor.ls_client.stream");

    /**
     * Set by doPosts() or abort(). After that, addCall throws and doPosts() does nothing.
     */
    private boolean consumed= false;

    // a monitor for a single call, defined only after its execution starts
    public static class LineReaderMonitor {
        private LineReaderMonitor next;
        private BatchedLineReader answer;
        private Throwable error;

        final void setNext(LineReaderMonitor next) {
            this.next= next;
        }

        /**
         * Wakes the caller waiting in getReader(). It also makes this monitor the reader's master,
         * so closing the reader passes it along the chain.
         */
        final synchronized void setReader(BatchedLineReader answer) {
            this.answer= answer;
            answer.setMaster(this);
            notify();
        }

        /**
         * Sets the error in the calling monitor and all the chained ones.
         */
        final void setError(Throwable err) {
            // Locks one monitor at a time along the chain, so every blocked caller wakes with the
            // same error.
            LineReaderMonitor m= this;
            while (true) {
                synchronized (m) {
                    m.error= err;
                    m.notify();
                }
                if (m.next == null) break;
                m= m.next;
            }
        }

        public synchronized MyLineReader getReader() throws PushConnException, SubscrException {
            // An interrupt is swallowed and the wait resumes. The loop also absorbs spurious
            // wakeups.
            while (true) {
                if (answer == null && error == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                } else break;
            }
            // The error is checked before the answer, so it wins even if a reader was set.
            // PushConnException and SubscrException are rethrown as they are. Anything else is
            // wrapped in a PushConnException.
            if (error != null) {
                if (error instanceof PushConnException) {
                    throw (PushConnException) error;
                } else if (error instanceof SubscrException) {
                    throw (SubscrException) error;
                } else {
                    throw new PushConnException("Unexpected error", error);
                }
            }
            return answer;
        }

        /**
         * Called by a MyLineReader when it closes.
         * 
         * @return true if an underlying reader has been reused; false in case of termination.
         */
        final boolean onReaderClose() {
            boolean reused;
            // One connection serves the whole chain. Each caller reads its part, and closing hands
            // the same reader to the next monitor in add order.
            if (next != null) {
                // hand the reader to the next monitor
                next.setReader(answer);
                reused= true;
            } else {
                // last monitor in the chain
                reused= false;
            }
            return reused;
        }
    }
    
    // the first monitor, defined only after the initial call
    private LineReaderMonitor first;
    // the last monitor, defined only after the initial call
    private LineReaderMonitor last;

    private final int limit;

    public BatchingHttpProvider(String url, int limit) {
        super(url);
        this.limit= limit;
    }

    /**
     * Once doPosts() is called, no new calls are allowed.
     * Returns null if the call could not be added.
     */
    public synchronized LineReaderMonitor addCall(HashMap<String, String> params) throws PushConnException, SubscrException {
        if (consumed) {
            throw new SubscrException("Illegal use of a batch");
        }

        // When addLine refuses the line under the limit, null tells the caller to send this batch
        // and retry on a new one.
        if (! addLine(params, this.limit)) {
            return null;
        }

        LineReaderMonitor monitor= new LineReaderMonitor();
        // Monitors are chained in the order the calls were added. The shared answer is handed
        // along in that same order.
        if (this.last == null) {
            this.first= monitor;
        } else {
            this.last.setNext(monitor);
        }
        this.last= monitor;
            
        return monitor;
    }
    
    public synchronized boolean isEmpty() {
        return first == null;
    }
    
    public void doPosts() {
        LineReaderMonitor first;
        synchronized (this) {
            // Only the first call posts. A batch with no calls is marked consumed without opening
            // a connection.
            if (! consumed) {
                consumed= true;
            } else {
                return;
            }
            first= this.first;
        }
        if (first == null) return;
        InputStream answ;
        try {
            answ= connectAndGetAnswer(false);
        } catch (PushConnException e) {
            streamLogger.severe("Error in batch operation: "+ e.getMessage());
            // in case of error, notify all callers
            abort(e); 
            return;
        }
        // Only the first monitor receives the reader. The others get it through onReaderClose().
        first.setReader(new BatchedLineReader(new InputStreamReader(answ), 1024));
    }
    
    public void abort(Throwable t) {
        LineReaderMonitor first;
        synchronized (this) {
            // Marking the batch consumed makes later addCall fail and later doPosts return at
            // once.
            consumed= true;
            first= this.first;
        }
        if (first != null) {
            first.setError(t);
        }
    }

    static class BatchedLineReader extends MyLineReader {

        private LineReaderMonitor master;

        public BatchedLineReader(InputStreamReader reader, int initialCapacity) {
            super(reader, initialCapacity);
        }

        public void setMaster(LineReaderMonitor master) {
            this.master= master;
        }

        /**
         * When this method is called, a caller has finished consuming its part of the answer;
         * since there may be subsequent callers waiting, we close the underlying 
         * connection only when we are at the last one.
         */
        @Override
        public void close() throws Throwable {
            // Only the last caller in the chain actually closes the connection.
            if (! master.onReaderClose()) {
                streamLogger.finer("Closing control connection");
                super.close();
            }
        }
    }
}
