/*
 * Runs one push session and routes its traffic. connect opens the session stream, start arms the
 * activity timers and launches a listening thread, and close tears everything down, so the calls
 * must come in that order. Subscribed tables live in a map keyed by codes from the proxy, and
 * messages are numbered per sequence by SequencesHandler. Incoming events are routed to the
 * matching TableManager or MessageManager, and every result goes out through ServerListener
 * callbacks. Two BatchMonitors count batched subscription and message requests. ActivityController
 * runs phase-numbered timeouts on a shared daemon Timer, and SessionActivityManager runs the read
 * loop, rebinding when the stream asks for it.
 */
package com.soldanor.ls_client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the Push Server aspects of a session. It also supplies higher level
 * services such as: timers, message sequencing, update distribution, internal
 * notifications. 
 */
class ServerManager {

    // Loggers
    private static Logger streamLogger = Logger.getLogger("com.soldanor.ls_client.stream");
    static Logger sessionLogger = Logger.getLogger("com.soldanor.ls_client.session");
    static Logger actionsLogger = Logger.getLogger("com.soldanor.ls_client.actions");
    static Logger protLogger = Logger.getLogger("com.soldanor.ls_client.protocol");
    
    // Executors
    static Timer activityTimer;
    /**
     * One daemon thread shared by every ServerManager. Listener notifications posted by timers
     * therefore run one at a time, in the order they were submitted, and never keep the JVM alive.
     */
    static final Executor notificationsSender = createSingleThreadExecutor("Session events queue");
    
    // Tables
    private final HashMap<Integer, TableManager> tables = new HashMap<Integer, TableManager>();
    
    // Requests queue
    private final BatchMonitor batchMonitor = new BatchMonitor();
    /**
     * Counts batched message sends separately from batchMonitor, which covers subscribe and
     * unsubscribe requests, so the two kinds of batch open and close independently.
     */
    private final BatchMonitor mexBatchMonitor = new BatchMonitor();
    
    // Message queue
    private final SequencesHandler sequencesHandler = new SequencesHandler();
    /**
     * Created in the constructor rather than at the field because it needs both the message
     * monitor and this manager.
     */
    private final MessageParallelizer mexParallelizer;
    
    // Aggregated classes
    final ConnectionInfo connInfo;
    final PushServerProxy localPushServerProxy;
    final ActivityController activityController;
    final ServerListener serverListener;
    
    ServerManager(ConnectionInfo connInfo, ServerListener serverListener) throws PushConnException {
        mexParallelizer = new MessageParallelizer(mexBatchMonitor,this);
        this.connInfo = connInfo;
        localPushServerProxy = new PushServerProxy(connInfo);
        activityController = new ActivityController(this);
        this.serverListener = serverListener;
        
        // The timer is static, so this only replaces the shared Timer when it is missing or no
        // longer accepts tasks; live managers keep sharing the existing one.
        prepareTimers();
    }

    /**
     * Thread names come from the argument and threads are daemons. A single-thread executor runs
     * submitted tasks strictly in submission order.
     */
    static final ExecutorService createSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            public final Thread newThread(Runnable r) {
                final Thread t = new Thread(r,name);
                t.setDaemon(true);
                return t;
            }
        });
    }

    void connect() throws PushConnException, PushServerException, PushUserException {
        // Arms the first-connection timeout before the blocking open, so a hung open is reported
        // through onConnectTimeout; the finally block bumps the phase so that timer is ignored
        // once the attempt ends.
        activityController.startConnection(true);
        InputStream is = null;
        boolean started = false;
        try {
            // Autenticazione e creazione di una nuova sessione
            is = localPushServerProxy.connectForSession();

            // Notified as soon as a response stream exists, before startSession has read anything
            // from it.
            serverListener.onConnectionEstablished();
            
            // Se sono riuscito ad ottenere uno stream di risposta 
            // significa che probabilmente la sessione e' 
            // stata creata
            localPushServerProxy.startSession(is);
            
            // Sessione avviata, preparo il thread di ascolto 
            // e lo faccio partire
            serverListener.onSessionStarted(localPushServerProxy.getSessionId(), connInfo.isPolling, localPushServerProxy.getControlLink());
            // Set only after onSessionStarted returns, so if startSession or that callback throws,
            // the finally block still closes the stream. After success the stream is left open for
            // the session.
            started = true;

            // Uscita igienica (finally)
        } catch (final PhaseException ie) {
            // Interrotto dall'esterno: nessun errore da notificare
            return;
        } catch (final PushConnException ce) {
            // Each of the three checked failures is wrapped in a plain Exception for the listener
            // and then rethrown unchanged to the caller.
            actionsLogger.finer("Notifying an exception on the current connection");
            serverListener.onConnectException(new Exception(ce));
            throw ce;
        } catch (final PushServerException se) {
            actionsLogger.finer("Notifying an exception on the current connection");
            serverListener.onConnectException(new Exception(se));
            throw se;
        } catch (final PushUserException ue) {
            actionsLogger.finer("Notifying an exception on the current connection");
            serverListener.onConnectException(new Exception(ue));
            throw ue;
        } catch (final Throwable rte) {
            // Other errors reach the caller with no listener notification. Because the catch
            // parameter is final, precise rethrow lets only exceptions the throws clause allows,
            // or unchecked ones, arrive here.
            throw rte;
        } finally {
            // Runs on every exit path, including the quiet PhaseException return, so no connection
            // timeout from this attempt can fire later.
            activityController.stopConnection();
            
            // Lo stream viene chiuso solo se la sessione non e' partita
            if (!started) {
                streamLogger.finer("Closing create connection");
                if (is != null) {
                    try {
                        is.close();
                    } catch (final Throwable e) {
                        streamLogger.log(Level.FINER, "Error closing create connection", e);
                    }
                }
            }
        }
    }

    void start() {
        // SessionActivityManager.start arms the keepalive timer and spawns the listening thread;
        // it expects connect to have completed successfully.
        new SessionActivityManager(this).start();
    }

    TableManager[] close() {
        // Marked first so that the end-of-stream raised while the session is disposed is not
        // logged by waitEvent as a forced close by the Server.
        activityController.onCloseRequested();
        
        // Segnalo che ora tutte le singole tabelle sono a terra
        final TableManager[] subscrTables;
        synchronized (tables) {
            // Snapshot and clear happen under one lock, so update lookups after this point find no
            // table. The snapshot is returned to the caller as the discarded tables.
            subscrTables = tables.values().toArray(new TableManager[0]);
            tables.clear();
        }

        // Segnala lo stato di connessione
        abortPendingMessages();
        
        // Distutto la sessione (richiede la distruzione del listening)
        sessionLogger.fine("Terminating session " + localPushServerProxy.getSessionId());
        localPushServerProxy.dispose(true);

        // E' necessario sbloccare sempre sia i sends che gli unsubscribes
        closeBatch();
        // Both monitors are cleared, so any later batch call starts a fresh batch instead of
        // extending a stale one.
        closeMessageBatch();
        
        // The guard avoids building one log string per table when FINE is off.
        if (actionsLogger.isLoggable(Level.FINE)) {
            for (int i = 0; i < subscrTables.length; i++) {
                actionsLogger.fine("Discarded " + subscrTables[i] + " from session "+localPushServerProxy.getSessionId());
            }
        }
        
        return subscrTables;
    }
    
    void sendMessage(String message) throws PhaseException, PushConnException, PushServerException, PushUserException {
        // Raw messages skip sequences and progressives entirely, so no outcome is ever tracked for
        // them here.
        localPushServerProxy.sendMessage(message);
    }
    
    /**
     * Returns the progressive immediately. With autobatch the send is queued on the parallelizer
     * and its outcome arrives later through the listener; without it the request runs on the
     * caller's thread and failures are thrown.
     */
    int sendMessage(MessageManager tab, boolean autobatch) throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        final int messageProgressive;
        
        // Creazione dell'identificativo messaggio
        synchronized(sequencesHandler) {
            // The progressive is the key that messageUpdate later passes to getMessage to find
            // this MessageManager when the Server reports on it.
            messageProgressive = sequencesHandler.getSequence(tab.getSequence()).enqueue(tab);
        }
        if (autobatch) {
            if (!mexBatchMonitor.isUnlimited()) {
                // Opens or extends the message batch with capacity 0, which batchRequests logs as
                // unlimited; the isUnlimited check skips this when the batch is already of that
                // kind.
                batchMessageRequests(0);
            }

            // The send job is enqueued on the dedicated parallelizer
            mexParallelizer.enqueueMessage(tab,messageProgressive);
        }
        else {
            sendMessage(tab,messageProgressive);
        }
        return messageProgressive;
    }

    /**
     * A failed send still produces an outcome. The listener gets the exception for the five listed
     * types; for any other Throwable ex stays null, so the outcome carries neither event nor
     * exception, like abortPendingMessages does.
     */
    void sendMessage(MessageManager tab, int progressive) throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {        
        Exception ex = null;
        boolean sent = false;
        try {
            // Spedizione della richiesta
            localPushServerProxy.requestSendMessage(tab, progressive, mexBatchMonitor);
            // Set only after requestSendMessage returns normally; every throwing path leaves it
            // false, which triggers the outcome in finally.
            sent = true;
        } catch (final PhaseException e) {
            ex = e;
            throw e;
        } catch (final PushConnException e) {
            ex = e;
            throw e;
        } catch (final PushServerException e) {
            ex = e;
            throw e;
        } catch (final PushUserException e) {
            ex = e;
            throw e;
        } catch (final SubscrException e) {
            ex = e;
            throw e;
        } catch (final Throwable e) {
            throw e;
        } finally {
            if (!sent) {
                actionsLogger.fine("Undoing sending of "+tab+" to session "+localPushServerProxy.getSessionId());
                // Failed to send. Notify the outcome of the message. 
                synchronized(sequencesHandler) {
                    SequenceHandler myseq = sequencesHandler.getSequence(tab.getSequence());
                    if (tab != null) {
                        serverListener.onMessageOutcome(tab, myseq, null, ex);
                    }
                }
            }
        }
    }

    void changeConstraints(ConnectionConstraints cm) throws PhaseException, PushConnException, PushServerException {
        // Delegates directly; no local state changes with new constraints.
        localPushServerProxy.requestNewConstraints(cm);
    }

    SubscribedTableKey subscrTable(TableManager tab, boolean autobatch) throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        actionsLogger.fine("Adding " + tab + " to session " + localPushServerProxy.getSessionId());
        SubscribedTableKey tk;
        // The key is reserved and the table registered before the request goes out, so an update
        // for the new code arriving right after the request already finds its table.
        synchronized (tables) {
            // Ottengo una nuova chiave per la tabella
            tk = localPushServerProxy.getTableCode();

            // Aggiorno le tabelle sottoscritte
            tables.put(tk.getKeyValue(),tab);
        }
        try {
            // Spedizione della richiesta
            localPushServerProxy.requestSubscr(tab,tk,autobatch?batchMonitor:null);
        } catch (final Throwable t) {
            actionsLogger.fine("Undoing add of "+tab+" to session "+localPushServerProxy.getSessionId());
            // Rollback removes the entry so updates for a code whose subscription never went out
            // are not routed to the table.
            synchronized (tables) {
                tables.remove(tk.getKeyValue());
            }
            // Precise rethrow of a final catch parameter keeps the declared throws clause valid
            // while rethrowing whatever failed.
            throw t;
        }
        
        return tk;
    }

    SubscribedTableKey[] subscrItems(VirtualTableManager tab, boolean autobatch) throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        SubscribedTableKey[] TK = null;

        // Se nn ha item, torno.
        if (0 == tab.getNumItems()) {
            
            // Eventuale soluzione di continuità per l'autobatch.
            if (autobatch) unbatchRequest();
            
            return new SubscribedTableKey[0];
        }
        
        // One key per item; each item's own manager is registered under its key, so updates are
        // routed per item, not to the virtual table.
        TK = new SubscribedTableKey[tab.getNumItems()];
        
        actionsLogger.fine("Adding " + tab + " to session " + localPushServerProxy.getSessionId());
        synchronized (tables) {
            for(int i=0; i<tab.getNumItems(); i++) {
                // Ottengo una nuova chiave per l'item
                TK[i] = localPushServerProxy.getTableCode();

                // Aggiorno le tabelle sottoscritte
                tables.put(TK[i].getKeyValue(),tab.getItemManager(i));
            }
        }
        
        try {
            // Spedizione della richiesta
            localPushServerProxy.requestItemsSubscr(tab,TK,autobatch?batchMonitor:null);
        } catch (final Throwable t) {
            actionsLogger.fine("Undoing add of "+tab+" to session "+localPushServerProxy.getSessionId());
            synchronized (tables) {
                // Every key reserved above is rolled back, since all were registered before the
                // single request was sent.
                for(int i=0; i<TK.length; i++) {
                    tables.remove(TK[i].getKeyValue());
                }
            }
            throw t;
        }
        return TK;
    }

    /**
     * Read-only lookup. The result is parallel to tableKeys, with null for keys whose value is
     * null or which are not registered. The local array shadows the field, hence this.tables.
     */
    TableManager[] findTables(SubscribedTableKey[] tableKeys) {
        TableManager[] tables = new TableManager[tableKeys.length];
        synchronized (this.tables) {
            for(int i=0; i<tableKeys.length; i++) {
                if (tableKeys[i].getKeyValue() != null) {
                    tables[i] = this.tables.get(tableKeys[i].getKeyValue());
                }
                else {
                    tables[i] = null;
                }
            }
        }
        return tables;
    }

    void constrainTables(SubscribedTableKey[] tableKeys, SubscriptionConstraints cm) throws PhaseException, PushConnException, PushServerException, SubscrException {
        // An empty key set sends nothing.
        if (tableKeys.length==0) return;
        localPushServerProxy.constrainSubscrs(tableKeys, cm);
    }

    /**
     * Same shape as findTables but removes the entries, so later updates for these codes no longer
     * reach the tables. Null slots mark keys that were not registered.
     */
    TableManager[] detachTables(SubscribedTableKey[] tableKeys) {
        TableManager[] tables = new TableManager[tableKeys.length];
        synchronized(this.tables) {
            for(int i=0; i<tableKeys.length; i++) {
                if (tableKeys[i].getKeyValue() != null) {
                    tables[i] = this.tables.remove(tableKeys[i].getKeyValue());
                }
                else {
                    tables[i] = null;
                }
            }
        }
        if (actionsLogger.isLoggable(Level.FINE)){
            for(int i=0; i<tableKeys.length; i++) {
                if (tables[i] != null) {
                    actionsLogger.fine("Removed "+tables[i]+" from session "+localPushServerProxy.getSessionId());
                }
            }
        }
        return tables;
    }

    /**
     * Mirrors subscrItems: an empty unsubscribe still consumes its batch slot when autobatch is
     * on, so the batch is not left waiting for it.
     */
    void unsubscrTables(SubscribedTableKey[] keys, boolean autobatch) throws PhaseException, PushConnException, PushServerException, SubscrException {
        if (keys.length == 0) {
            // Eventuale soluzione di continuità per l'autobatch
            if (autobatch) {
                unbatchRequest();
            }
            return;
        }

        // Spedizione della richiesta
        localPushServerProxy.delSubscrs(keys, autobatch?batchMonitor:null);
    }
    
    void batchRequests(int capacity) throws PhaseException {
        // Subscription batches use batchMonitor; message batches below use mexBatchMonitor with
        // the message-specific proxy calls.
        batchRequests(capacity,batchMonitor,false);
    }
    
    void batchMessageRequests(int capacity) throws PhaseException {
        batchRequests(capacity,mexBatchMonitor,true);
    }
    
    private void batchRequests(int capacity, BatchMonitor monitor, boolean isMessage) throws PhaseException {
        synchronized(monitor) {
            // A filled monitor means no batch is open, so the proxy starts one; otherwise the open
            // batch is only extended. In both cases expand adds the capacity, and a capacity of 0
            // or less is logged as unlimited.
            if (monitor.isFilled()) {
                if (isMessage) {
                    localPushServerProxy.startMessageBatch();
                }
                else {
                    localPushServerProxy.startBatch();
                }
                if (capacity <= 0) {
                    actionsLogger.finer("Starting a new batch for unlimited requests in session "+localPushServerProxy.getSessionId());
                }
                else {
                    actionsLogger.finer("Starting a new batch for "+capacity+" requests in session "+localPushServerProxy.getSessionId());
                }
            }
            else {
                if (capacity <= 0) {
                    actionsLogger.finer("Extending the current batch with unlimited requests in session "+localPushServerProxy.getSessionId());
                }
                else {
                    actionsLogger.finer("Extending the current batch with "+capacity+" requests in session "+localPushServerProxy.getSessionId());
                }
            }
            monitor.expand(capacity);
        }
    }
    
    /**
     * Acts only while a batch is open. It consumes one slot, and if that fills the batch the
     * proxy's closeBatch runs to execute it. Only the subscription monitor is affected.
     */
    void unbatchRequest() {
        synchronized (batchMonitor) {
            if (!batchMonitor.isFilled()) {
                batchMonitor.useOne();

                if (batchMonitor.isFilled()) {
                    actionsLogger.finer("Shrinking and executing the current batch in session "+localPushServerProxy.getSessionId());
                    localPushServerProxy.closeBatch();
                }
                else {
                    actionsLogger.finer("Shrinking the current batch in session "+localPushServerProxy.getSessionId());
                }
            }
        }
    }
    
    void closeMessageBatch() {
        closeBatch(mexBatchMonitor,true);
    }
    
    void closeBatch() {
        closeBatch(batchMonitor,false);
    }
    
    /**
     * Unconditional: the proxy batch is closed and the monitor cleared even if no batch was open,
     * so later calls start a new batch.
     */
    private void closeBatch(BatchMonitor monitor, boolean isMessage) {
        synchronized (monitor) {
            actionsLogger.finer("Executing the current batch in session "+localPushServerProxy.getSessionId());
            if (isMessage) {
                localPushServerProxy.closeMessageBatch();
            }
            else {
                localPushServerProxy.closeBatch();
            }
            monitor.clear();
        }
    }
    
    private TableManager getUpdatedTable(ServerUpdateEvent se) {
        synchronized (tables) {
            // The event's table code is the key given out by getTableCode at subscription time.
            return tables.get(se.getTableCode());
        }
    }
    
    private void abortPendingMessages() {
        synchronized(sequencesHandler) {
            // reset hands back the sequences it held. Each message still lacking an outcome is
            // reported with no event and no exception, and onEndMessages follows exactly once.
            // Holding the lock throughout keeps sendMessage from assigning new progressives
            // meanwhile.
            Iterator<Map.Entry<String,SequenceHandler>> sequencesEntries = sequencesHandler.reset();
            while(sequencesEntries.hasNext()) {
                SequenceHandler seq = sequencesEntries.next().getValue();
                for (Iterator messages = seq.iterator(); messages.hasNext();) {
                    Map.Entry messageEntry = (Map.Entry) messages.next();
                    MessageManager tab = (MessageManager) messageEntry.getValue();
                    if (!tab.hasOutcome()) { 
                        serverListener.onMessageOutcome(tab, seq, null, null);
                    }
                }
            }
            
            serverListener.onEndMessages();
        }
    }
    
    // Gestione del timer di attività
    private static synchronized void prepareTimers() {
        // A cancelled Timer rejects new tasks, which checkTimer detects by scheduling a probe.
        if (checkTimer(activityTimer) == false) activityTimer = new Timer(true);
    }
    
    /**
     * Attempts to schedule a task on the given timer, in order to verify whether it is still
     * active.<BR>
     *
     * @param t the timer to check.
     *
     * @return specifies whether the timer can be used or not.
     */
    private static boolean checkTimer(final Timer t) {
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled
        // or its thread has ended. The probe is an empty task scheduled 1000 ms ahead, so success
        // has no side effect besides that run.
        boolean ret = false;
        
        if (t != null) {
            final TimerTask tt;

            tt = new TimerTask() {
                public final void run() {
                    // Do nothing; just execute
                }
            };

            try {
                t.schedule(tt,1000);

                ret = true;
            }
            catch (final IllegalStateException ise) {
            }
        }
        return ret;
    }
    
    private void tableUpdate(ServerUpdateEvent se) {
        TableManager tab = getUpdatedTable(se);
        
        // An unknown code is reported only if the proxy says it was never consumed; codes it
        // reports as consumed are dropped silently.
        if (tab == null) {
            if (!localPushServerProxy.isTableCodeConsumed(se.getTableCode())) {
                serverListener.onDataError(new PushServerException(1));
            }
        }
        else {
            serverListener.onUpdate(tab,se);
        }
    }
    
    private void messageUpdate(ServerUpdateEvent se) {
        // Code 39 carries a count in its message and stands for a run of progressives; every other
        // code refers to a single message.
        if (se.getErrorCode() == 39) {
            expandMultipleMessageUpdate(se);
        }
        else {
            synchronized(sequencesHandler) {
                SequenceHandler seq = sequencesHandler.getSequence(se.getMessageSequence());
                // The message is found by its sequence name and the progressive assigned in
                // sendMessage.
                MessageManager tab = seq.getMessage(se.getMessageProg());
                // Non ci dovrebbero essere casi.
                if (tab == null) {
                    serverListener.onDataError(new PushServerException(13));
                }
                else {
                    serverListener.onMessageOutcome(tab, seq, se, null);
                }
            }
        }
    }
    
    private void expandMultipleMessageUpdate(ServerUpdateEvent se) {
        int exps=0;
        boolean parsed = false;
        
        try {
            // A message that does not parse as an integer is reported as a data error and nothing
            // is expanded; a count of 0 or less also expands nothing.
            exps = Integer.parseInt(se.getErrorMessage());
            parsed = true;
        }
        catch(NumberFormatException nfe) {
            serverListener.onDataError(new PushServerException(7));
        }
        if (parsed && exps>0) {
            // Covers the exps progressives ending at the reported one. For example, progressive 10
            // with message "3" gives start 8 and events for 8, 9 and 10.
            int start = se.getMessageProg() - exps + 1;
            for(int i = start; i<=se.getMessageProg(); i++) {
                // Each synthesized event carries code 38, so it goes down the single-message path
                // and cannot expand again.
                messageUpdate(new ServerUpdateEvent(se.getMessageSequence(),i,38,"Message discarded"));
            }
        }
    }
    
    /**
     * Returns true to keep reading and false to stop. PushLengthException is not caught here; it
     * propagates to runEvent and then runSession, which rebinds.
     */
    boolean waitEvent(ActivityController ac) throws PushLengthException {
        ServerUpdateEvent se;
        long notifiedBytes;
        boolean retries = true;

        try {
            try {
                se = localPushServerProxy.waitUpdate(ac);
            } catch (final PushServerException pse) {
                protLogger.log(Level.FINER, "Error in received data", pse);
                sessionLogger.severe("Error while listening for data in session "+localPushServerProxy.getSessionId());
                
                serverListener.onDataError(pse);
                // A bad event is reported but reading continues; byte accounting is skipped for
                // this round.
                return true;
            }
            if (se == null) {
                // = Keepalive
                return true;
            }
            else if (se.isTableUpdate()) {
                tableUpdate(se);
            }
            else {
                // Evento per un messaggio.
                messageUpdate(se);
            }
            
            // Bytes
            notifiedBytes = localPushServerProxy.getTotalBytes();
            // Reports only bytes read since the previous report. For example, a total of 5000 with
            // giaLetti 4200 reports 800 and stores 5000.
            serverListener.onNewBytes(notifiedBytes-ac.giaLetti);
            ac.giaLetti = notifiedBytes;
            
        } catch (final PushConnException ce) {
            streamLogger.log(Level.FINER, "Error in connection", ce);
            sessionLogger.severe("Error while listening for data in session "+localPushServerProxy.getSessionId());
 
            serverListener.onFailure(ce);
            // Error with connection
            retries = false;
        } catch (final PushEndException ee) {
            streamLogger.log(Level.FINER, "Forced connection end", ee);
            // Only closes not announced by onCloseRequested are logged as forced by the Server;
            // the listener gets onEnd either way.
            if (ac.isCloseUnexpected()) {
                sessionLogger.severe("Connection forcibly closed by the Server in session "+localPushServerProxy.getSessionId());
            }
            
            serverListener.onEnd(ee.getEndCause());
            retries = false;
        } catch (final PhaseException pe) {
            sessionLogger.fine("Listening loop closed for session "+localPushServerProxy.getSessionId());

            // Aborted from outside
            retries = false;
        }
        
        return retries;
    }
    
    boolean rebind(ActivityController ac) {
        boolean statusCode = false;
        // Arms the reconnection timeout for this attempt; the finally block makes it stale
        // whatever the outcome.
        ac.startConnection(false);
        try {
            // Each failure is reported to the listener and yields false, which makes the caller
            // terminate the session; PhaseException yields false with no notification.
            localPushServerProxy.resyncSession();
            
            statusCode = true;
        } catch (final PushEndException ee) {
            streamLogger.log(Level.FINER, "Forced connection end", ee);
            sessionLogger.severe("Connection forcibly closed by the Server while trying to rebind to session "+localPushServerProxy.getSessionId());
            
            serverListener.onEnd(ee.getEndCause());
        } catch (final PushServerException pse) {
            protLogger.log(Level.FINER, "Error in rebinding to the session", pse);
            sessionLogger.severe("Error while trying to rebind to session "+localPushServerProxy.getSessionId());

            serverListener.onFailure(pse);
        } catch (final PushConnException ce) {
            streamLogger.log(Level.FINER, "Error in connection", ce);
            sessionLogger.severe("Error while trying to rebind to session "+localPushServerProxy.getSessionId());
            
            serverListener.onFailure(ce);
        } catch (final PhaseException pe) {
            sessionLogger.fine("Listening loop closed for session "+localPushServerProxy.getSessionId());
        } finally {
            ac.stopConnection();
        }
        return statusCode;
    }

    /**
     * Callbacks through which the session reports everything. Of the boolean results, this class
     * acts only on onFailure for the no-activity timeout and on onReconnectTimeout, where true
     * disposes the session, and on onActivityWarning, which only gates logging.
     */
    interface ServerListener {
        void onConnectException(final Exception exc);
        
        void onConnectTimeout();
        
        boolean onReconnectTimeout();
        
        boolean onActivityWarning(boolean warningOn);
        boolean onNewBytes(long bytes);
        
        boolean onFailure(final PushServerException ex);
        boolean onFailure(final PushConnException ex);
        boolean onEnd(final int cause);
        boolean onClose();
        
        boolean onDataError(PushServerException e);
        
        boolean onMessageOutcome(MessageManager tab,
                                SequenceHandler seq,
                                ServerUpdateEvent eve,
                                Exception ex);
        void onEndMessages();
        
        boolean onUpdate(TableManager tab, ServerUpdateEvent eve);
        
        void onStreamingReturned();
        
        void onConnectionEstablished();
        void onSessionStarted(String sessionId, boolean poll, String controlLink);
    }

    /*
     * Manages the timers set for checking the activity of a session. Each timer is
     * associated with a phase; the phase is incremented at every timer reset and at
     * every event that makes the pending timer stale, so that a stale timer is
     * ignored when it fires.
     */
    static class ActivityController {

        /**
         * Total bytes already reported through onNewBytes; waitEvent reads and updates it after
         * each event.
         */
        long giaLetti;
        final ServerManager serverManager;

        /*
        * Set once a streaming connection has been confirmed; streamingNotified
        * avoids notifying the streaming return more than once.
        */
        private boolean streamingConfirmed;
        private boolean streamingNotified;

        /**
         * Only onCloseRequested sets it and nothing here resets it, so once a close was requested,
         * every later end of stream counts as expected.
         */
        private boolean expectingInterruptedConnection;

        /**
         * connectionCheck stays true from startConnection until startKeepalives, so onTimeout
         * reports a connection timeout first; isFirstConn picks which one. warningPending marks a
         * stall warning already sent.
         */
        private boolean connectionCheck, isFirstConn, warningPending;

        /**
         * Zero means no activity since the timer was last armed; otherwise it holds the time of
         * the latest activity, used to push the deadline back.
         */
        private long lastActivity;

        public ActivityController(final ServerManager serverManager) {
            this.serverManager = serverManager;
            streamingNotified = false;
            expectingInterruptedConnection = false;
            phase = 1;

            giaLetti = 0;  // Bytes read

            // In polling mode streaming counts as confirmed from the start, so startConnection
            // never arms a streaming timeout for a first polling connection.
            streamingConfirmed = serverManager.connInfo.isPolling;
        }

        /**
         * Timer tasks capture the phase current at launch; any increment makes them no-ops.
         */
        private int phase;

        public synchronized void onConnectionReturned() {
            // The streaming return is notified at most once, only in streaming mode and only after
            // a connection attempt confirmed streaming.
            if (!serverManager.connInfo.isPolling && streamingConfirmed && !streamingNotified) {
                onStreamingResponse();
                streamingNotified = true;
            }
            startKeepalives();
        }

        public synchronized void startKeepalives() {
            warningPending = false;
            connectionCheck = false;
            lastActivity = 0;
            phase++;
            // The deadline is keepalive plus warning margin. For example, a 5000 ms keepalive and
            // a 2000 ms margin arm a 7000 ms timer.
            launch(serverManager.localPushServerProxy.getKeepaliveMillis()+serverManager.connInfo.probeWarningMillis,phase);
        }

        public synchronized void onActivity() {
            // During a stall the warning is cleared and a full timer armed; otherwise only the
            // time is noted, and the running timer moves its own deadline when it fires, so events
            // never reschedule timers.
            if (warningPending) {
                onActivityWarning(false);
                warningPending = false;
                lastActivity = 0;
                phase++;
                launch(serverManager.localPushServerProxy.getKeepaliveMillis()+serverManager.connInfo.probeWarningMillis,phase);
            } else {
                lastActivity = System.currentTimeMillis();
            }
        }

        public synchronized void onCloseRequested() {
            expectingInterruptedConnection = true;
        }

        public synchronized boolean isCloseUnexpected() {
            return !expectingInterruptedConnection;
        }

        public synchronized void stopKeepalives() {
            // Records activity, then bumps the phase so the running keepalive timer is ignored.
            onActivity();
            phase++;
        }

        public synchronized void startConnection(boolean isFirstConn) {
            connectionCheck = true;
            this.isFirstConn = isFirstConn;
            // Bumping the phase first makes any keepalive timer stale even when no connection
            // timer is armed below.
            phase++;

            long time;
            // On a rebind the reconnection timeout applies, plus the idle time in polling; in
            // unconfirmed streaming, the streaming timeout replaces it. For example, 3000 ms plus
            // 19000 ms of polling idle arms 22000 ms.
            if (!isFirstConn) {
                time = serverManager.connInfo.reconnectionTimeoutMillis;
                if (serverManager.connInfo.isPolling) {
                    time += serverManager.connInfo.pollingIdleMillis;
                }
                else if (!streamingConfirmed) {
                    time = serverManager.connInfo.streamingTimeoutMillis;
                }
            } else {
                // A first connection is timed only in streaming mode before streaming is
                // confirmed.
                if (serverManager.connInfo.isPolling || streamingConfirmed) return;
                time = serverManager.connInfo.streamingTimeoutMillis;
            }

            launch(time,phase);
        }

        public synchronized void stopConnection() {
            if (!isFirstConn) {
                // After any connection attempt ends, streaming mode counts as confirmed, which
                // turns on onConnectionReturned's one-time notification and stops further
                // streaming timeouts.
                if (!serverManager.connInfo.isPolling && !streamingConfirmed) {
                    streamingConfirmed = true;
                }
            } else {
                if (!serverManager.connInfo.isPolling && !streamingConfirmed) {
                    streamingConfirmed = true;
                }
            }
            phase++;
        }

        public synchronized void onTimeout(final int phase) {
            // Checks run in priority order: connection timeout, then expiry of a pending warning,
            // then a new warning, then a deadline pushed back by activity.
            if (phase == this.phase) {
                if (connectionCheck) {
                    onConnectionTimeout(isFirstConn);
                    this.phase++;
                }
                else if (warningPending) {
                    onNoActivity();
                    this.phase++;
                }
                else if (lastActivity == 0) {
                    // The phase is not bumped, so the probe timer launched with this same phase
                    // stays current and, if still no activity, ends in onNoActivity.
                    onActivityWarning(true);
                    warningPending = true;
                    launch(serverManager.connInfo.probeTimeoutMillis,phase);
                }
                else {
                    // Recomputes the deadline from the last activity. For example, with a 7000 ms
                    // sum, activity at 10000 and firing at 12000, the timer is relaunched for 5000
                    // ms; a zero or negative value rechecks at once, now taking the warning
                    // branch.
                    long time = serverManager.localPushServerProxy.getKeepaliveMillis()+serverManager.connInfo.probeWarningMillis + lastActivity - System.currentTimeMillis();
                    lastActivity = 0;
                    if (time > 0) {
                        launch(time,phase);
                    }
                    else {
                        onTimeout(phase);
                    }
                }
            }
        }

        private void launch(long time, final int phase) {
            // Every controller shares the static timer, so prepareTimers must have run, which the
            // ServerManager constructor does.
            ServerManager.activityTimer.schedule(new TimerTask() {
                public void run() {
                    onTimeout(phase);
                }
            },time);
        }

        private void onStreamingResponse() {
            // Listener code runs on the notifications thread, outside this controller's lock and
            // off the Timer thread, so a slow listener cannot delay other timeouts.
            ServerManager.notificationsSender.execute(new Runnable() {
                public void run() {
                    ServerManager.actionsLogger.finer("Notifying return on the current connection");
                    serverManager.serverListener.onStreamingReturned();
                }
            });
        }

        private void onNoActivity() {
            ServerManager.notificationsSender.execute(new Runnable() {
                public void run() {
                    PushServerException t = new PushServerException(10);
                    // A true result disposes the session from the notifications thread.
                    boolean abort = serverManager.serverListener.onFailure(t);
                    if (abort) {
                        ServerManager.sessionLogger.fine("Terminating session "+serverManager.localPushServerProxy.getSessionId()+" because of an activity timeout");
                        serverManager.localPushServerProxy.dispose(true);
                    }
                }
            });
        }

        private void onConnectionTimeout(final boolean isFirstConn) {
            ServerManager.notificationsSender.execute(new Runnable() {
                public void run() {
                    // A first-connection timeout is only notified; a reconnection timeout lets the
                    // listener choose to dispose the session.
                    if (isFirstConn) {
                        ServerManager.actionsLogger.finer("Notifying a timeout check on the current connection");
                        serverManager.serverListener.onConnectTimeout();
                    }
                    else {
                        boolean abort = serverManager.serverListener.onReconnectTimeout();
                        if (abort) {
                            ServerManager.sessionLogger.fine("Terminating session "+serverManager.localPushServerProxy.getSessionId()+" because of a reconnection timeout");
                            serverManager.localPushServerProxy.dispose(true);
                        }
                    }
                }
            });
        }

        private void onActivityWarning(final boolean warningOn) {
            ServerManager.notificationsSender.execute(new Runnable() {
                public void run() {
                    // The result only decides whether the stall change is logged.
                    boolean isTimeout = serverManager.serverListener.onActivityWarning(warningOn);
                    if (isTimeout) {
                        if (warningOn) {
                            ServerManager.sessionLogger.fine("Session "+serverManager.localPushServerProxy.getSessionId()+" stalled");
                        }
                        else {
                            ServerManager.sessionLogger.fine("Session "+serverManager.localPushServerProxy.getSessionId()+" no longer stalled");
                        }
                    }
                }
            });
        }
    }

    static class SessionActivityManager {

        final ServerManager serverManager;

        /**
         * Once set, runEvent and resumeSession do nothing and return false.
         */
        private boolean terminated;

        SessionActivityManager(ServerManager serverManager) {
            this.serverManager = serverManager;
            terminated = false;
        }

        void start() {
            // First startup
            serverManager.activityController.onConnectionReturned();

            ServerManager.sessionLogger.fine("Listening for updates on session "+serverManager.localPushServerProxy.getSessionId());

            // ListeningLoop
            new Thread("Soldanor listening thread") {
                public final void run() {
                    SessionActivityManager.this.runSession();
                }
            }.start();
        }

        /**
         * Notice: the return value indicates whether there are new events to be picked up, NOT
         * whether the loop needs to be terminated.
         *
         * @return a flag indicating whether there are new events or not. 
         */
        final boolean runEvent() throws PushLengthException {
            // True means keep reading. onClose runs only in the call that sets terminated, and
            // later calls skip everything, so it fires at most once.
            boolean close = false;
            
            if (!terminated) {
                try {
                    if (!serverManager.waitEvent(serverManager.activityController)) {
                        terminated = true;
                    }
                    else {
                        close = true;
                    }
                }
                catch (final PushLengthException pe) {
                    // Not a termination: it is passed to runSession, which rebinds after the
                    // requested hold.
                    throw pe;
                }
                catch (final Throwable t) {
                    terminated = true;

                    // Any unexpected error ends listening and is reported as a failure wrapping
                    // the cause.
                    final PushServerException pse = new PushServerException(12,t);

                    ServerManager.protLogger.log(Level.FINER, "Error in received data", t);
                    ServerManager.sessionLogger.severe("Unrecoverable error while listening to data in session "+serverManager.localPushServerProxy.getSessionId());

                    serverManager.serverListener.onFailure(pse);
                }
                finally {
                    if (terminated) {
                        serverManager.serverListener.onClose();
                    }
                }
            }
            
            return close;
        }
        
        /**
         * Attempts to resume the listening activity, after a sleep of "retryDelay" milliseconds.
         *
         * @param retryDelay the retry delay in milliseconds.
         *
         * @return a flag indicating if the attempt succeeded or not.
         */
        final boolean resumeSession(long retryDelay) {
            // An interrupted sleep is ignored and the rebind simply starts early.
            boolean rebound = false;
            
                if (!terminated) {
                    if (retryDelay > 0) {
                        try {
                            Thread.sleep(retryDelay);
                        }
                        catch (final InterruptedException ie) {
                        }
                    }
                    try {
                        if (serverManager.rebind(serverManager.activityController)) {
                            // Rearms the keepalive timer for the new connection before reading
                            // resumes.
                            serverManager.activityController.onConnectionReturned();
                            rebound = true;
                        }
                        else {
                            // rebind already notified the listener, so only onClose remains, run
                            // in finally.
                            terminated = true;
                        }
                    }
                    catch (final Throwable t) {
                        terminated = true;

                        final PushServerException pse = new PushServerException(12,t);

                        ServerManager.protLogger.log(Level.FINER, "Error in received data", t);
                        ServerManager.sessionLogger.severe("Unrecoverable error while trying to rebind to session "+serverManager.localPushServerProxy.getSessionId());

                        serverManager.serverListener.onFailure(pse);
                    }
                    finally {
                        if (terminated) {
                            serverManager.serverListener.onClose();
                        }
                    }
                }
                return rebound;
        }
        
        /**
         * Runs the session loop, either in this thread or through the asynchronous stream,
         * if available. Automatically handles rebinding.
         */
        final void runSession() {
            // Without an asynchronous stream the events are read in this thread,
            // rebinding when needed; otherwise they are consumed by the stream.
            HttpProvider.AsyncStream inUse = serverManager.localPushServerProxy.getAsyncStream();
            // With no asynchronous stream, events are read on this thread until runEvent returns
            // false; each PushLengthException triggers a rebind and reading restarts, and a failed
            // rebind ends the loop.
            if (inUse == null) {
                while(true) {
                    try {
                        while (runEvent()) { }
                        break;
                    }
                    catch (final PushLengthException ple) {
                        if (!resumeSession(ple.getHoldingMillis())) {
                            break;
                        }
                    }
                }
            }
            else {
                // The stream calls consume for each event and stops when it returns false.
                inUse.startAsync(new HttpProvider.LineConsumer() {
                    public boolean consume() {
                        boolean status;
                        try {
                            status = runEvent();
                        }
                        catch (final PushLengthException ple) {
                            // Rebinding runs on a new thread, keeping the sleep and rebind out of
                            // the stream callback; on success runSession fetches the stream again
                            // and resumes.
                            new Thread("Soldanor rebinding thread") {
                                public final void run() {
                                    if (resumeSession(ple.getHoldingMillis())) {
                                        SessionActivityManager.this.runSession();
                                    }
                                }
                            }.start();
                            // Returns false so the current asynchronous stream stops while the
                            // rebind proceeds.
                            status = false;
                        }
                        return status;
                    }
                });
            }
        }
    }
}
