/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The messages of one sequence, numbered from 1 in the order they were enqueued.
 */
class SequenceHandler {
    private final TreeMap<Integer, MessageManager> messages = new TreeMap<Integer, MessageManager>();
    private int lastProg = 0;

    synchronized int enqueue(MessageManager message) {
        lastProg++;
        message.setProg(lastProg);
        messages.put(lastProg, message);
        return lastProg;
    }

    synchronized MessageManager getMessage(int prog) {
        return messages.get(prog);
    }

    synchronized Iterator<Map.Entry<Integer, MessageManager>> iterator() {
        return new TreeMap<Integer, MessageManager>(messages).entrySet().iterator();
    }

    /** Removes and returns the given message once it has an outcome; null otherwise. */
    synchronized MessageManager ifHasOutcomeExtractIt(int prog) {
        MessageManager message = messages.get(prog);
        if (message != null && message.hasOutcome()) {
            return messages.remove(prog);
        }
        return null;
    }

    /** Removes and returns the first message still held once it has an outcome; null otherwise. */
    synchronized MessageManager ifFirstHasOutcomeExtractIt() {
        if (!messages.isEmpty() && messages.firstEntry().getValue().hasOutcome()) {
            return messages.pollFirstEntry().getValue();
        }
        return null;
    }
}
