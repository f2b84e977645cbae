/*
 * A mutable label with a count that starts at zero.
 */
package com.alvobex.util;

public final class NamedCount {
    public String label;
    public int count;

    public NamedCount() {
        this.count = 0;
    }
}
