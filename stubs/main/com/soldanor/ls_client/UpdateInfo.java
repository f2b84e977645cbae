/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.Map;

/**
 * The values of one item after an update, by field name.
 */
public class UpdateInfo {
    private final Map<String, String> values;

    UpdateInfo(Map<String, String> values) {
        this.values = values;
    }

    /** The current value of the field; null for a field the table does not hold. */
    public String getNewValue(String field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
