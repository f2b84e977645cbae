/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The message sequences of a session by name, each made on first use.
 */
class SequencesHandler {
    private HashMap<String, SequenceHandler> sequences = new HashMap<String, SequenceHandler>();

    synchronized SequenceHandler getSequence(String name) {
        SequenceHandler sequence = sequences.get(name);
        if (sequence == null) {
            sequence = new SequenceHandler();
            sequences.put(name, sequence);
        }
        return sequence;
    }

    /** Drops every sequence and hands back those held until now. */
    synchronized Iterator<Map.Entry<String, SequenceHandler>> reset() {
        HashMap<String, SequenceHandler> old = sequences;
        sequences = new HashMap<String, SequenceHandler>();
        return old.entrySet().iterator();
    }
}
