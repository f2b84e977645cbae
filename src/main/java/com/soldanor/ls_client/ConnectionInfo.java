/*
 * Holds the settings for a push-server connection: timing values in milliseconds, server URLs,
 * credentials, the adapter set, polling options and a nested ConnectionConstraints. clone copies
 * every field and gives the copy its own constraints object, so changing one copy's constraints
 * does not affect the other. equals compares fields one by one and stops at the first difference.
 */
package com.soldanor.ls_client;

/**
 * Connection properties description
 * 
 */
public class ConnectionInfo implements Cloneable {

    public long probeTimeoutMillis = 3000;
    public long probeWarningMillis = 2000;
    public long keepaliveMillis = 0;
    public long reconnectionTimeoutMillis = 5000;
    public boolean enableStreamSense = true;
    public boolean enableControlLinkHandling = true;
    public long streamingTimeoutMillis = 5000;
    public long contentLength = 50000000;
    public String pushServerUrl = null;
    public String pushServerControlUrl = null;
    public String user = null;
    public String password = null;
    /**
     * getAdapterSet maps null to "DEFAULT", and equals compares through it.
     */
    public String adapter = null; // null means the DEFAULT adapter set
    public boolean isPolling = false;
    public long pollingMillis = 0;
    public long pollingIdleMillis = 30000;
    
    /**
     * Every instance starts with its own empty constraints, so toString and clone can dereference
     * it; assigning null here would make both throw NullPointerException.
     */
    public ConnectionConstraints constraints = new ConnectionConstraints();

    /**
     * Default constructor
     */
    public ConnectionInfo() {
    }

    String getAdapterSet() {
        return this.adapter != null ? this.adapter : "DEFAULT";
    }
    
    /* @see java.lang.Object#toString() */
    @Override
    public String toString() {
        // Uses string concatenation, so a null URL prints as "null"; a fresh instance gives "null
        // - NO CONSTRAINTS".
        return pushServerUrl + " - " + constraints.toString();
    }

    /* @see java.lang.Object#clone() */
    @Override
    public Object clone() {
        ConnectionInfo info;
        
        try {
            info = (ConnectionInfo) super.clone();
            // super.clone only copies the constraints reference, so it is replaced with a separate
            // clone; primitives and immutable Strings need no extra copying.
            info.constraints = (ConnectionConstraints) info.constraints.clone();
            
            return info;
        } catch (CloneNotSupportedException e) {
            // Not expected in practice, because the class implements Cloneable.
            return null;
        }
    }

    /* @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(Object obj) {
        boolean same = true;
        
        if (obj != this) {
            if (obj == null) {
                same = false;
            } else {
                // A non-ConnectionInfo argument makes this cast throw ClassCastException rather
                // than return false.
                ConnectionInfo options = (ConnectionInfo) obj;

                // Each else-if runs only if every earlier field matched, so the first difference
                // found decides the result and the remaining fields are skipped.
                if (options.probeTimeoutMillis != this.probeTimeoutMillis) {
                    same = false;
                } else if (options.probeWarningMillis != this.probeWarningMillis) {
                    same = false;
                } else if (options.keepaliveMillis != this.keepaliveMillis) {
                    same = false;
                } else if (options.reconnectionTimeoutMillis != this.reconnectionTimeoutMillis) {
                    same = false;
                } else if (options.enableStreamSense != this.enableStreamSense) {
                    same = false;
                } else if (options.streamingTimeoutMillis != this.streamingTimeoutMillis) {
                    same = false;
                } else if (options.contentLength != this.contentLength) {
                    same = false;
                } else if (options.isPolling != this.isPolling) {
                    same = false;
                }  else if (options.pollingMillis != this.pollingMillis) {
                    same = false;
                }  else if (options.pollingIdleMillis != this.pollingIdleMillis) {
                    same = false;
                } else if (!equals(options.pushServerUrl, this.pushServerUrl)) {
                    same = false;
                } else if (!equals(options.pushServerControlUrl, this.pushServerControlUrl)) {
                    same = false;
                } else if (!equals(options.user, this.user)) {
                    same = false;
                } else if (!equals(options.password, this.password)) {
                    same = false;
                } else if (!equals(options.getAdapterSet(), this.getAdapterSet())) {
                    same = false;
                } else if (!equals(options.constraints, this.constraints)) {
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
        boolean equal;
        
        // Both null counts as equal, so two instances with no user set match, while null and "" do
        // not.
        if (obj1 == null && obj2 == null) {
            equal = true;
        } else if (obj1 == null || obj2 == null) {
            equal = false;
        } else {
            equal = obj1.equals(obj2);
        }
        
        return equal;
    }

}
