package com.rentavan.charts;

import java.util.HashMap;
import java.util.HashSet;

/*package*/ class HandlerRegistry {

    /**
     * Handlers are kept in a set per key, so registering the same handler twice under one key
     * stores it once.
     */
    private final HashMap<EventKey, HashSet<EventHandler>> handlersByKey;

    HandlerRegistry() {
        handlersByKey = new HashMap<EventKey, HashSet<EventHandler>>();
    }

    /**
     * The set for a key is created on its first registration. Sets stay in the map even after
     * unregister empties them.
     */
    Registration register(EventKey key, EventHandler handler) {
        HashSet<EventHandler> eventEventHashSet = handlersByKey.get(key);
        if (eventEventHashSet == null) {
            eventEventHashSet = new HashSet<EventHandler>();
            handlersByKey.put(key, eventEventHashSet);
        }
        // add it to the set
        return addHandler(eventEventHashSet, handler);
    }

    void attach(HandlerKeyedSource<?> handlerKeyedSource) {
        dispatchTo(handlerKeyedSource.getKey(), handlerKeyedSource);
    }

    /*
     * Add the handler to the handler set and return an inline Registration class which does the reverse
     * in its unregister() method.
     */
    private Registration addHandler(final HashSet<EventHandler> set, final EventHandler handler) {
        set.add(handler);
        // The Registration keeps the set itself. Calling unregister more than once is harmless,
        // because removing an absent element from a HashSet does nothing.
        return new Registration() {
            @Override
            public void unregister() {
                set.remove(handler);
            }
        };
    }

    /*
     * Dispatches the source to every handler registered under the key.
     */
    private void dispatchTo(EventKey key, HandlerKeyedSource<?> source) {
        HashSet<EventHandler> handler = handlersByKey.get(key);
        // Keys with no handlers, or whose handlers were all unregistered, dispatch nothing.
        if (handler != null && handler.size() > 0) {
            source.dispatchAll(handler);
        }
    }
}
