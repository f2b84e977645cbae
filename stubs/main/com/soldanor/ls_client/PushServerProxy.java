/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One session on the push server: creates it, reads its stream, rebinds it and sends its control
 * requests and messages through a PushServerTranslator. Once disposed, every call on it throws
 * PhaseException.
 */
class PushServerProxy {
    private static Logger sessionLogger = Logger.getLogger("com.soldanor.ls_client.session");

    private final ConnectionInfo info;
    private final PushServerTranslator translator;
    private PushServerProxyInfo serverInfo;
    private MyLineReader stream;
    private long pastBytes = 0;
    private int lastTableCode = 0;
    private boolean disposed = false;

    PushServerProxy(ConnectionInfo info) throws PushConnException {
        this.info = info;
        this.translator = new PushServerTranslator(info);
    }

    /**
     * What the server told of the session. controlAddress is the base URL of control requests
     * (the rebind address); controlLink the host the server named, if any.
     */
    static class PushServerProxyInfo {
        final String sessionId;
        final String rebindAddress;
        final String controlAddress;
        final String pushServerUrl;
        final String controlLink;
        final long keepaliveMillis;

        PushServerProxyInfo(String sessionId, String rebindAddress, String replacedPushUrl,
                String controlAddressHeader, long keepaliveMillis) {
            this.sessionId = sessionId;
            this.rebindAddress = rebindAddress;
            this.controlAddress = rebindAddress;
            this.pushServerUrl = replacedPushUrl;
            this.controlLink = controlAddressHeader;
            this.keepaliveMillis = keepaliveMillis;
        }

        @Override
        public String toString() {
            return "session " + sessionId + " at " + controlAddress + ", keepalive " + keepaliveMillis + " ms";
        }
    }

    private synchronized void check() throws PhaseException {
        if (disposed) {
            throw new PhaseException();
        }
    }

    private synchronized PushServerProxyInfo info() throws PhaseException {
        check();
        return serverInfo;
    }

    InputStream connectForSession() throws PushConnException, PushServerException, PushUserException, PhaseException {
        check();
        return translator.callSession();
    }

    /** Reads the answer heading the stream: OK, then the session headers up to a blank line. */
    void startSession(InputStream is) throws PushConnException, PushServerException, PushUserException, PhaseException {
        MyLineReader reader = new MyLineReader(is, 1024);
        try {
            translator.checkAnswer(reader);
        } catch (PushEndException e) {
            throw new PushServerException(7);
        }
        PushServerProxyInfo newInfo = translator.readSessionId(reader);
        synchronized (this) {
            check();
            serverInfo = newInfo;
            stream = reader;
        }
    }

    /** Opens a new stream on the same session after the server ended the current one. */
    void resyncSession() throws PushEndException, PushServerException, PushConnException, PhaseException {
        MyLineReader reader;
        PushServerProxyInfo newInfo;
        try {
            reader = new MyLineReader(translator.callResync(info(), null), 1024);
            translator.checkAnswer(reader);
            newInfo = translator.readSessionId(reader);
        } catch (PushUserException e) {
            throw new PushServerException(7, e);
        }
        MyLineReader old;
        synchronized (this) {
            check();
            old = stream;
            pastBytes += old.getReadBytes();
            serverInfo = newInfo;
            stream = reader;
        }
        close(old);
    }

    synchronized String getSessionId() {
        return serverInfo != null ? serverInfo.sessionId : null;
    }

    synchronized String getControlLink() {
        return serverInfo != null ? serverInfo.controlLink : null;
    }

    /** The keepalive the server announced, else the one asked for. */
    synchronized long getKeepaliveMillis() {
        return serverInfo != null && serverInfo.keepaliveMillis > 0 ? serverInfo.keepaliveMillis : info.keepaliveMillis;
    }

    synchronized long getTotalBytes() {
        return pastBytes + (stream != null ? stream.getReadBytes() : 0);
    }

    HttpProvider.AsyncStream getAsyncStream() {
        return null;
    }

    /**
     * Ends the session; with destroy, the server is asked to close it too. Closing a stream waits
     * while its reader is blocked, so the ending runs on a thread of its own, after the destroy
     * request has made the server end the stream.
     */
    void dispose(final boolean destroy) {
        final PushServerProxyInfo endedInfo;
        final MyLineReader endedStream;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            endedInfo = serverInfo;
            endedStream = stream;
        }
        translator.abortBatches();
        Thread closing = new Thread("Soldanor closing thread") {
            @Override
            public void run() {
                if (destroy && endedInfo != null) {
                    try {
                        translator.callDestroyRequest(endedInfo);
                    } catch (Exception e) {
                        sessionLogger.log(Level.FINER, "Error destroying " + endedInfo, e);
                    }
                }
                if (endedStream != null) {
                    close(endedStream);
                }
            }
        };
        closing.setDaemon(true);
        closing.start();
    }

    private static void close(MyLineReader reader) {
        try {
            reader.close();
        } catch (Throwable t) {
            sessionLogger.log(Level.FINER, "Error closing stream connection", t);
        }
    }

    void sendMessage(String message) throws PhaseException, PushConnException, PushServerException, PushUserException {
        translator.callSendMessageRequest(info(), message);
    }

    void requestSendMessage(MessageManager message, int prog, BatchMonitor monitor)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        translator.callGuaranteedSendMessageRequest(info(), String.valueOf(prog), message, monitor);
    }

    void requestNewConstraints(ConnectionConstraints constraints) throws PhaseException, PushConnException, PushServerException {
        try {
            translator.callConstrainRequest(info(), constraints);
        } catch (PushUserException e) {
            throw new PushServerException(e.getErrorCode(), e.getMessage());
        }
    }

    synchronized SubscribedTableKey getTableCode() {
        return new SubscribedTableKey(++lastTableCode);
    }

    /** True for a code handed out before: late events of a removed table are then expected. */
    synchronized boolean isTableCodeConsumed(int code) {
        return code > 0 && code <= lastTableCode;
    }

    void requestSubscr(TableManager table, SubscribedTableKey key, BatchMonitor monitor)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        translator.callTableRequest(info(), key.toString(), table, monitor);
    }

    void requestItemsSubscr(VirtualTableManager table, SubscribedTableKey[] keys, BatchMonitor monitor)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        translator.callItemsRequest(info(), codes(keys), table, monitor);
    }

    void constrainSubscrs(SubscribedTableKey[] keys, SubscriptionConstraints constraints)
            throws PhaseException, PushConnException, PushServerException, SubscrException {
        try {
            translator.callReconf(info(), codes(keys), constraints);
        } catch (PushUserException e) {
            throw new SubscrException(e.getMessage());
        }
    }

    void delSubscrs(SubscribedTableKey[] keys, BatchMonitor monitor)
            throws PhaseException, PushConnException, PushServerException, SubscrException {
        try {
            translator.callDelete(info(), codes(keys), monitor);
        } catch (PushUserException e) {
            throw new SubscrException(e.getMessage());
        }
    }

    private static String[] codes(SubscribedTableKey[] keys) {
        String[] codes = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            codes[i] = keys[i].toString();
        }
        return codes;
    }

    void startBatch() throws PhaseException {
        translator.startControlBatch(info());
    }

    void startMessageBatch() throws PhaseException {
        translator.startMessageBatch(info());
    }

    void closeBatch() {
        translator.closeControlBatch();
    }

    void closeMessageBatch() {
        translator.closeMessageBatch();
    }

    /**
     * Reads the next event of the stream; null for a probe. Any line read counts as activity.
     */
    ServerUpdateEvent waitUpdate(ServerManager.ActivityController ac)
            throws PushConnException, PushServerException, PushEndException, PushLengthException, PhaseException {
        MyLineReader reader;
        synchronized (this) {
            check();
            reader = stream;
        }
        String line;
        try {
            line = translator.waitCommand(reader);
        } catch (PushConnException | PushEndException | PushLengthException e) {
            // once disposed, the end of the stream is the one asked for
            check();
            throw e;
        }
        check();
        ac.onActivity();
        return line != null ? translator.parsePushData(line) : null;
    }
}
