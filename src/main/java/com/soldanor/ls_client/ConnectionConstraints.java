/*
 * Holds optional connection limits, currently only a maximum bandwidth where null means no limit.
 * It supports copying via clone, null-tolerant equality, and a readable summary.
 */
package com.soldanor.ls_client;

/**
 * Connection constraints
 * 
 */
public class ConnectionConstraints implements Cloneable {
    public Double maxBandwidth = null;

    /**
     * Default constructor
     */
    public ConnectionConstraints() {
    }

    /* @see java.lang.Object#clone() */
    @Override
    public Object clone() {
        Object clonedCons = null;
        try {
            // Object.clone copies the field as is, so the copy shares the same immutable Double.
            clonedCons = super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
        }
        return clonedCons;
    }

    /* @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(Object obj) {
        boolean same = true;

        if (obj != this) {
            if (obj == null) {
                same = false;
            } else {
                // The cast throws ClassCastException for an object of another type instead of
                // returning false.
                ConnectionConstraints options = (ConnectionConstraints) obj;

                if (!equals(options.maxBandwidth, this.maxBandwidth)) {
                    same = false;
                }
            }
        }

        return same;
    }

    /**
     * @param obj1
     *            first object
     * @param obj2
     *            second object
     * @return true if the two objects are equal or both null
     */
    private boolean equals(Object obj1, Object obj2) {
        // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        boolean equal;

        if (obj1 == null && obj2 == null) {
            equal = true;
        } else if (obj1 == null || obj2 == null) {
            equal = false;
        } else {
            equal = obj1.equals(obj2);
        }

        return equal;
    }

    /* @see java.lang.Object#toString() */
    @Override
    public String toString() {
        String ret = null;

        // For example, a maxBandwidth of 40.5 yields "BW = 40.5"; null yields "NO CONSTRAINTS".
        if (maxBandwidth != null) {
            ret = "BW = " + maxBandwidth;
        }

        if (ret == null) {
            ret = "NO CONSTRAINTS";
        }

        return ret;
    }

}
