/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A client of the push server, one session at a time: openConnection creates the session over HTTP
 * and starts reading its stream, subscribeTable/unsubscribeTable add and remove tables whose
 * updates reach a HandyTableListener, closeConnection ends the session.
 * <p>Each session has its own phase number: a MyServerListener only reaches the ConnectionListener
 * while the phase it was made for is the current one.
 */
public class LSClient {
    private int phase = 0;
    private ServerManager manager;
    private MyServerListener serverListener;
    private final Object opening = new Object();

    public LSClient() {
    }

    /**
     * Closes any session still open, then creates a new one and starts reading it. Returns once
     * the server has accepted the session.
     */
    public void openConnection(ConnectionInfo info, ConnectionListener listener)
            throws PushConnException, PushServerException, PushUserException {
        // tables asked for on other threads meanwhile wait for the session
        synchronized (opening) {
            open(info, listener);
        }
    }

    private void open(ConnectionInfo info, ConnectionListener listener)
            throws PushConnException, PushServerException, PushUserException {
        closeConnection();
        ServerManager newManager;
        MyServerListener newListener;
        synchronized (this) {
            phase++;
            newListener = new MyServerListener(this, listener, phase);
            newManager = new ServerManager(info, newListener);
            manager = newManager;
            serverListener = newListener;
        }
        try {
            newManager.connect();
        } catch (PushConnException | PushServerException | PushUserException | RuntimeException e) {
            synchronized (this) {
                if (manager == newManager) {
                    dropSession();
                }
            }
            newListener.onClosed(null);
            throw e;
        }
        synchronized (this) {
            // closed while connecting: nothing to read
            if (manager != newManager) {
                return;
            }
        }
        newManager.start();
    }

    private void dropSession() {
        phase++;
        manager = null;
        serverListener = null;
    }

    /** The listener of the session of the given phase, or null once that session is over. */
    synchronized ConnectionListener getActiveListener(int phase) {
        return phase == this.phase && serverListener != null ? serverListener.initialListener : null;
    }

    private synchronized ServerManager currentManager() throws SubscrException {
        if (manager == null) {
            throw new SubscrException("Connection closed");
        }
        return manager;
    }

    /**
     * Subscribes the table on the current session; its snapshot (if asked) and updates go to the
     * listener. The last argument is not used: tables are plain ones.
     */
    public SubscribedTableKey subscribeTable(SimpleTableInfo table, HandyTableListener listener, boolean commandLogic)
            throws SubscrException, PushServerException, PushUserException, PushConnException {
        try {
            synchronized (opening) {
                return currentManager().subscrTable(new TableManager(table, listener), false);
            }
        } catch (PhaseException e) {
            throw new SubscrException("Connection closed");
        }
    }

    /**
     * Removes the table: its listener hears onUnsubscr for each item and onUnsubscrAll, and gets
     * no update after this call.
     */
    public void unsubscribeTable(SubscribedTableKey key) throws SubscrException, PushServerException, PushConnException {
        ServerManager current = currentManager();
        SubscribedTableKey[] keys = { key };
        TableManager table = current.detachTables(keys)[0];
        if (table == null) {
            throw new SubscrException("Table " + key + " is not subscribed");
        }
        table.onUnsubscr();
        try {
            current.unsubscrTables(keys, false);
        } catch (PhaseException e) {
            throw new SubscrException("Connection closed");
        }
    }

    /**
     * Ends the current session, if any: its tables are told they are gone and its listener gets
     * onClose.
     */
    public void closeConnection() {
        ServerManager closed;
        MyServerListener closedListener;
        synchronized (this) {
            if (manager == null) {
                return;
            }
            closed = manager;
            closedListener = serverListener;
            dropSession();
        }
        TableManager[] tables = closed.close();
        for (TableManager table : tables) {
            table.onUnsubscr();
        }
        closedListener.onClosed(closedListener.initialListener);
    }
}
