package com.soldanor.ls_client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A server listener implemented to send events to a client. 
 */
class MyServerListener implements ServerManager.ServerListener {
    private static String NO_EXT_ONSESSION = "Couldn't find the expected \"onSessionStartedExt\" method; using \"onSessionStarted\"";
    private static String NO_NEW_ONSESSION = "Couldn't find the new public \"onSessionStarted\" implementation, falling back to the old version";
    private static String NO_ANY_ONSESSION = "Couldn't find any onSessionStarted implementation";

    private static Logger actionsLogger = Logger.getLogger("com.soldanor.ls_client.actions");

    // shared notification queues, only available when asynchronous mode is enabled
    private static final ExecutorService mySharedCallbackSender = HttpProvider.asyncEnabled
            ? ServerManager.createSingleThreadExecutor("Shared notifications queue") : null;
    private static final ExecutorService mySharedMessageCallbackSender = HttpProvider.asyncEnabled
            ? ServerManager.createSingleThreadExecutor("Shared messages notifications queue") : null;

    /**
     * When async mode is off, the shared executors are null and each instance makes its own. Only
     * these per-instance executors are shut down, in onEndMessages and onClosed, compared by
     * identity.
     */
    private final ExecutorService myCallbackSender = mySharedCallbackSender != null
            ? mySharedCallbackSender : ServerManager.createSingleThreadExecutor("Notifications queue");
    private final ExecutorService myMessageCallbackSender = mySharedMessageCallbackSender != null
            ? mySharedMessageCallbackSender
            : ServerManager.createSingleThreadExecutor("Messages notifications queue");

    /**
     * The LSClient owning the connection.
     */
    private final LSClient owner;
    final ConnectionListener initialListener;
    final private int initialPhase;
    final boolean extendedSessionInfo;

    /**
     * Standard constructor.
     * 
     * @param owner the LSClient owning the connection
     * @param initialListener specifies a ConnectionListener that will receive events from a server.
     * @param initialPhase LSClient phase number
     */
    MyServerListener(LSClient owner, ConnectionListener initialListener, int initialPhase) {
        this.owner = owner;
        this.initialListener = initialListener;
        this.initialPhase = initialPhase;
        String extSessionInfoProp = null;
        // getProperty can throw AccessControlException under a security manager; that case leaves
        // the mode off.
        try {
            extSessionInfoProp = System.getProperty("soldanor.extended_session_info");
        } catch (AccessControlException e) {
            // considered not enabled
        }
        if (extSessionInfoProp != null) {
            // Only a case-insensitive "true" enables the mode; any other value leaves it off.
            extendedSessionInfo = extSessionInfoProp.equalsIgnoreCase("true");
            if (extendedSessionInfo) {
                actionsLogger.log(Level.FINER, "Extended session info enabled");
            }
        }
        else {
            extendedSessionInfo = false;
        }
    }

    /**
     * 
     * Called when a new connection has been established toward the server.
     */
    public void onConnectionEstablished() {
        // Unlike the notifications below, this method and onSessionStarted do not check failed,
        // and they notify initialListener rather than the active listener.
        myCallbackSender.execute(new Runnable(){
            public void run() {
                try {
                    initialListener.onConnectionEstablished();
                } catch (Throwable e) {
                    //ignored
                }
            }
        });
    }
    
    /**
     * 
     * Called when a connection has been established to the server and the session has been accepted.
     * 
     * @param sessionId the new session ID assigned by the server
     * @param isPolling false if streaming is requested, true if polling is requested
     * @param controlLink the address to use for further control requests.  Null if none is supplied
     * and the main address should be used
     */
    public void onSessionStarted(final String sessionId, final boolean isPolling, final String controlLink) {
        myCallbackSender.execute(new Runnable(){
            public void run() {
                try {
                    if (extendedSessionInfo) {
                        sendExtendedSessionInfo(initialListener, sessionId, isPolling, controlLink);
                    } else {
                        sendSessionInfo(initialListener, isPolling, controlLink);
                    }
                } catch (Throwable e) {
                    //ignored
                }
            }
        });
    }

    /**
     * Called when an item has been updated by the server.
     * 
     * @param manager the table the update belongs to
     * @param update the update received from the server
     * 
     * @return false when there is no active listener any longer
     */
    public boolean onUpdate(final TableManager manager,final ServerUpdateEvent update) {

        // False tells the caller there is no active listener any longer. A data error in the
        // update is still reported and returns true.
        if (owner.getActiveListener(initialPhase) != null) {
            try{
                manager.doUpdate(update);
            }catch(PushServerException se){
                actionsLogger.log(Level.FINER, "Error in received values", se);
                onDataError(se);
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Called when the outcome of a message has been received, or the message has been aborted.
     * 
     * @param msg the message
     * @param sequence the sequence the message belongs to
     * @param outcome the outcome received from the server; null if the message was aborted
     * @param problem the cause of the abort
     * 
     * @return false if the outcome could not be applied to the message
     */
    public boolean onMessageOutcome(final MessageManager msg, final SequenceHandler sequence,
                              ServerUpdateEvent outcome, Exception problem) {
        // A null outcome means the message was aborted. If the message refuses either the outcome
        // or the abort, error 13 is sent as a data error and nothing is queued.
        if (outcome != null) {
            if (!msg.setOutcome(outcome)){
                onDataError(new PushServerException(13));
                return false;
            }
        } else {
            if (!msg.setAbort(problem)){
                onDataError(new PushServerException(13));
                return false;
            }
        }
            
        // getSequence must not return null here. Unordered messages are notified singly, looked up
        // by their own prog.
        if (msg.getSequence().equals("UNORDERED_MESSAGES")) {
            final int prog = msg.getProg();
            myMessageCallbackSender.execute(new Runnable(){
                public void run() {
                    MessageManager firstMsg = sequence.ifHasOutcomeExtractIt(prog);
                    if (firstMsg != null) {
                        try {
                            firstMsg.notifyListener();
                        } catch (PushServerException pse) {
                            onDataError(pse);
                        } catch (Throwable t) {
                            // ignored by definition; the user can signal errors through the client provided callback
                        }
                    }
                }
            });
        } else {
            // Ordered sequences are drained in a loop until ifFirstHasOutcomeExtractIt returns
            // null, so one outcome can release several waiting messages, all on this executor.
            myMessageCallbackSender.execute(new Runnable(){
                public void run() {
                    for (;;) {
                        MessageManager firstMsg = sequence.ifFirstHasOutcomeExtractIt();
                        if (firstMsg != null) {
                            try {
                                firstMsg.notifyListener();
                            } catch (PushServerException pse) {
                                onDataError(pse);
                            } catch (Throwable t) {
                                // ignored by definition; the user can signal errors through the client provided callback
                            }
                        } else {
                            // sequence is over
                            break;
                        }
                    }
                }
            });
        }

        return true;
    }
    

    /**
     * Once set, every guarded notification is dropped and returns false. This gives at most one
     * callback among onEnd, onReconnectTimeout and onFailure. Read and written only under this
     * object's lock.
     */
    private boolean failed = false;

    /**
     * Called when no more message notifications are expected.
     */
    public void onEndMessages() {
        // The shared executor serves every instance and is never shut down here.
        if (myMessageCallbackSender != mySharedMessageCallbackSender) {
            myMessageCallbackSender.shutdown();
        }
    }
        
    /**
     * Called when some bytes are received from the server.
     * 
     * @param bytes number of received bytes
     */
    synchronized public boolean onNewBytes(final long bytes) {
        // The listener is looked up under the lock and captured, so the queued task notifies the
        // listener that was active at call time.
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if (activeListener != null && !failed) {
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try {
                        activeListener.onNewBytes(bytes);
                    } catch (Throwable e) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when an error in the received data has been detected.
     * 
     * @param pe the PushServerException describing the error
     */
    synchronized public boolean onDataError(final PushServerException pe) {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if (activeListener != null && !failed) {
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try {
                        activeListener.onDataError(pe);
                    } catch (Throwable e) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when returning to streaming. 
     * This notification is sent only for an extended implementation of the ConnectionListener interface.
     */
    synchronized public void onStreamingReturned() {
        // A no-op for plain listeners. The check uses initialListener, not the active one.
        if (initialListener instanceof ExtConnectionListener && !failed) {
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    ((ExtConnectionListener) initialListener).onStreamingReturned();
                }
            });
        }
    }

    /**
     * Called when the connection has been ended by the server. 
     * 
     * @param cause the code of the cause that forced the end of the connection.
     */
    synchronized public boolean onEnd(final int cause) {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);

        if(activeListener != null && !failed) {
            // Set before queuing, so any later notification, even from another thread, sees failed
            // and is dropped.
            failed = true;
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try {
                        activeListener.onEnd(cause);
                    } catch (Throwable e) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when an activity warning situation has been turned on or off. 
     * 
     * @param warningOn true if the warning has been just turned on, false if it has been just turned off.
     */
    synchronized public boolean onActivityWarning(final boolean warningOn) {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if (activeListener != null && !failed) {
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try {
                        activeListener.onActivityWarning(warningOn);
                    } catch (Throwable e) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when the reconnection timeout has expired; the listener is notified of the failure.
     */
    synchronized public boolean onReconnectTimeout() {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if(activeListener != null && !failed) {
            failed = true;
            final PushServerException pe = new PushServerException(11);
            // Extended listeners get onConnectTimeout instead of onFailure. Both paths carry the
            // same exception, code 11.
            if (activeListener instanceof ExtConnectionListener){
                myCallbackSender.execute(new Runnable(){
                    public void run() {
                        ((ExtConnectionListener)activeListener).onConnectTimeout(pe);
                    }
                });
            }else{
                myCallbackSender.execute(new Runnable(){
                    public void run() {
                        try{
                            activeListener.onFailure(pe);
                        } catch (Throwable e) {
                            // ignored by definition; the user can signal errors through the client provided callback
                        }
                        
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Called when a connection attempt has timed out; only notified to an extended listener.
     */
    synchronized public void onConnectTimeout() {
            // Does not set failed, so a terminal notification can still follow this one.
            if (initialListener instanceof ExtConnectionListener && !failed) {
                final PushServerException pe = new PushServerException(11);
                myCallbackSender.execute(new Runnable(){
                    public void run() {
                        ((ExtConnectionListener) initialListener).onConnectTimeout(pe);
                    }
                });
            }
    }

    /**
     * Called when a connection attempt fails; only notified to an extended listener.
     * 
     * @param ce the exception that caused the failure 
     */
    synchronized public void onConnectException(final Exception ce) {
        // Does not set failed, so a terminal notification can still follow this one.
        if (initialListener instanceof ExtConnectionListener && !failed) {
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try{
                        ((ExtConnectionListener) initialListener).onConnectException(ce);
                    } catch (Throwable e) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
        }
    }
    
    /**
     * Called upon a failure; the notification is sent at most once.
     */
    synchronized public boolean onFailure(final PushServerException e) {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if (activeListener != null && !failed) {
            failed = true;	    	    
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try{
                        activeListener.onFailure(e);
                    } catch (Throwable t) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called upon a failure; the notification is sent at most once.
     */
    synchronized public boolean onFailure(final PushConnException e) {
        final ConnectionListener activeListener = owner.getActiveListener(initialPhase);
        if (activeListener != null && !failed) {
            failed = true;
            myCallbackSender.execute(new Runnable(){
                public void run() {
                    try{
                        activeListener.onFailure(e);
                    } catch (Throwable t) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public boolean onClose() {
        // Neither synchronized nor checking failed. It only asks the owner to close while a
        // listener is active; the callback arrives later through onClosed.
        if (owner.getActiveListener(initialPhase) != null) {
            owner.closeConnection();
            return true;
        } else {
            return false;
        }
    }

    synchronized public void onClosed(final ConnectionListener listener) {
        // Set before shutdown, so the guarded methods stop submitting to an executor that, once
        // shut down, accepts no new tasks.
        failed = true;
        if (listener != null) {
            // Queued before shutdown, so the close callback still runs after any notifications
            // already pending.
            myCallbackSender.execute(new Runnable() {
                public void run() {
                    try{
                        listener.onClose();
                    } catch (Throwable t) {
                        // ignored by definition; the user can signal errors through the client provided callback
                    }
                    
                }
            });
        }
        // shutdown lets already queued tasks finish, including the onClose task above.
        if (myCallbackSender != mySharedCallbackSender) {
            myCallbackSender.shutdown();
        }
    }

    /**
     * Supports the Extended Session Info mode, replacing the call to "onSessionStarted".
     * @param listener the ConnectionListener to receive the event
     * @param sessionId the Session ID
     * @param isPolling true if in polling mode
     * @param controlLink the control link to use for control requests
     */
    public static void sendExtendedSessionInfo(ConnectionListener listener, String sessionId, boolean isPolling, String controlLink) {
        // first, look for the "onSessionStartedExt" method on the listener
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included. The signature must be
            // exactly (String, boolean).
            method = listener.getClass().getMethod("onSessionStartedExt", new Class[] { String.class, Boolean.TYPE });
        }
        catch (NoSuchMethodException e) {
            // Falls back to the plain path, which never receives sessionId.
            actionsLogger.log(Level.WARNING, NO_EXT_ONSESSION, e);
            // then, invoke the normal path
            sendSessionInfo(listener, isPolling, controlLink);
            return;
        }
        catch (SecurityException e) {
            actionsLogger.log(Level.WARNING, NO_EXT_ONSESSION, e);
            // then, invoke the normal path
            sendSessionInfo(listener, isPolling, controlLink);
            return;
        }
        
        // if the new style method was found, pass the call
        try {
            // The boxed Boolean is unboxed by invoke. Exceptions thrown by the listener arrive
            // wrapped in InvocationTargetException and are swallowed. controlLink is never passed
            // on this path.
            method.invoke(listener, new Object[] { sessionId, new Boolean(isPolling)});
        }
        catch (IllegalAccessException e) {/*ignored*/}
        catch (IllegalArgumentException e) {/*ignored*/}
        catch (InvocationTargetException e) {/*ignored*/}
    }

    /**
     * Utility to send the onSessionStarted event, eventually using the ExtendedConnectionListener interface.
     * @param listener the ConnectionListener to receive the event
     * @param isPolling true if in polling mode
     * @param controlLink the control link. null if it is the same as the main link
     */
    public static void sendSessionInfo(ConnectionListener listener, boolean isPolling, String controlLink) {
        // Only an ExtendedConnectionListener receives controlLink; a plain listener sees just the
        // polling flag.
        if (listener instanceof ExtendedConnectionListener) {
            ((ExtendedConnectionListener)listener).onSessionStarted(isPolling, controlLink);
        }
        else {
            listener.onSessionStarted(isPolling);
        }
    }

}
