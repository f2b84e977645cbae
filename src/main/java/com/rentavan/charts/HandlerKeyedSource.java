/*
 * Base for an event that is routed by its EventKey. Equality and hash code depend only on the
 * runtime class and getKey(), so two sources of one class with equal keys act as the same entry in
 * a map or set. dispatchAll gives the event to every handler in the set, and skips a null handler.
 */
package com.rentavan.charts;

import java.util.Set;

/*package*/ abstract class HandlerKeyedSource<THandler extends EventHandler> {

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null) {
            if (obj == this) {
                equal = true;
            } else if (obj.getClass() == this.getClass()) {
                HandlerKeyedSource<?> other = (HandlerKeyedSource<?>) obj;
                equal = other.getKey().equals(this.getKey());
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    abstract EventKey getKey();

    abstract void handle(THandler handler);

    /*package*/ void dispatch(EventHandler unknownHandler) {
        THandler typedHandler = castHandler(unknownHandler);
        if (typedHandler != null) {
            handle(typedHandler);
        }
    }

    /*package*/ void dispatchAll(Set<? extends EventHandler> handlers) {
        for (EventHandler handler : handlers) {
            dispatch(handler);
        }
    }

    @SuppressWarnings("unchecked")
    /*package*/ THandler castHandler(EventHandler unknownHandler) {
        return (THandler) unknownHandler;
    }
}
