/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * The key of a subscribed table: the code the table is known by on the stream.
 */
public class SubscribedTableKey {
    private final Integer keyValue;

    SubscribedTableKey(Integer keyValue) {
        this.keyValue = keyValue;
    }

    public Integer getKeyValue() {
        return keyValue;
    }

    @Override
    public String toString() {
        return String.valueOf(keyValue);
    }
}
