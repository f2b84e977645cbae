// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.Arrays;

/** The chart's x axes or its y axes, in the order added; a is the array of them. */
class AxisGroup {
    Axis<?, ?>[] a = new Axis<?, ?>[0];

    void add(Axis<?, ?> axis) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = axis;
    }

    boolean remove(Axis<?, ?> axis) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == axis) {
                Axis<?, ?>[] rest = new Axis<?, ?>[a.length - 1];
                System.arraycopy(a, 0, rest, 0, i);
                System.arraycopy(a, i + 1, rest, i, a.length - i - 1);
                a = rest;
                return true;
            }
        }
        return false;
    }

    boolean contains(Axis<?, ?> axis) {
        for (Axis<?, ?> each : a) {
            if (each == axis) {
                return true;
            }
        }
        return false;
    }

    /** The first (main) axis, or null. */
    Axis<?, ?> a() {
        return a.length > 0 ? a[0] : null;
    }

    /** True when the group holds an axis. */
    boolean b() {
        return a.length > 0;
    }
}
