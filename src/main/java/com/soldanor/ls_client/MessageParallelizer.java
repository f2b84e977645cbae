package com.soldanor.ls_client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Utility class for parallelizing the batching of messages.
 * <p>Enqueued messages are handed one at a time to a thread from a pool, which sends them
 * to the ServerManager; when the BatchMonitor reports a batched message, the closure of the
 * current batch is scheduled on a pooled thread as well.
 */
class MessageParallelizer implements BatchListener {
    
  /**
   * Daemon threads, so pending sends never keep the JVM alive. The pool is static and shared by
   * every instance.
   */
  private static final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SendMessage thread");
            thread.setDaemon(true);
            return thread;
        }});
  ConcurrentLinkedQueue<MessageManager> queue;
  private static final int EMPTY=1, BATCHING=2, SENDING=3;
  private int status = EMPTY;
  private int waitingToBeBatched = 0;
  private int batched = 0;
  BatchMonitor monitor;
  ServerManager manager;
  
  public MessageParallelizer(BatchMonitor monitor, ServerManager manager) {
      queue = new ConcurrentLinkedQueue<MessageManager>();
      this.monitor = monitor;
      monitor.setListener(this);
      this.manager = manager;
  }
  
  /**
   * Adds the message to the queue of messages waiting to be batched.
   * @param prog progressive message number
   */
  void enqueueMessage(MessageManager msg, int prog) throws PhaseException {
      synchronized(this) {
          if(status == EMPTY)
              status = BATCHING;
          queue.add(msg);
          waitingToBeBatched++;
          // Only the first waiting message starts a send. Later ones are picked up by the
          // batchMessage call in onMessageBatched, one per batched notification.
          if (waitingToBeBatched == 1)
              batchMessage();
      }
  }
  
  /**
   * Called when a message has been batched: schedules the next message and, while
   * batching, the closure of the current batch.
   */
  public synchronized void onMessageBatched() {
      waitingToBeBatched--;
      batched++;
      // Schedules the next send at once. When the queue is empty, the task polls null and only
      // runs onProcessed.
      batchMessage();
      // Only the first batched message seen while BATCHING schedules a batch closure. While
      // SENDING, onProcessed schedules any further closures.
      if (status == BATCHING) {
          prepareCloseBatch();
          status = SENDING;
      }
  }
  
  synchronized void onProcessed() {
      batched--;
      if (batched == 0 && waitingToBeBatched == 0)
          status = EMPTY;
      else if (batched > 0) {
          prepareCloseBatch();
          status = SENDING;
      } else
          status = BATCHING;
  }
  
  void prepareCloseBatch() {
      // The Thread is only used as a Runnable. The pool runs it on one of its own threads, and it
      // is never started.
      threadPool.submit(new Thread() {
          public void run() {
              // Locking on monitor keeps the emptiness check and the close from interleaving with
              // other code that holds the same lock.
              synchronized(monitor) {
                  if (!monitor.isEmpty()) {
                      manager.closeMessageBatch();
                      try {
                          manager.batchMessageRequests(0);
                      } catch(PhaseException pe) {
                          //ignored
                      }
                  }
              }
          }
      });
  }
  
  synchronized void batchMessage() {
      threadPool.submit(new Thread() {
          public void run() {
              MessageManager msg = queue.poll();
              if (msg != null) try { 
                  manager.sendMessage(msg, msg.getProg());
              } catch (PhaseException e) {
                  // The return still runs the finally block, so onProcessed follows every poll,
                  // including one that found nothing.
                  return;
              } catch (PushUserException e) {
                  //ignored
              } catch (PushServerException e) {
                  //ignored
              } catch (PushConnException e) {
                  //ignored
              } catch (SubscrException e) {
                  //ignored
              } finally {
                  onProcessed();
              }
               
          }
      });
      
  }
  
}
