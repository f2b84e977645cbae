/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * What a table subscribes: items, fields, mode, snapshot and the data adapter that serves them.
 */
public class SimpleTableInfo {
    final String[] items;
    final String mode;
    final String[] fields;
    final boolean snapshot;
    String dataAdapter;

    SimpleTableInfo(String[] items, String mode, String[] fields, boolean snapshot) {
        this.items = items.clone();
        this.mode = mode;
        this.fields = fields.clone();
        this.snapshot = snapshot;
    }

    public void setDataAdapter(String dataAdapter) {
        this.dataAdapter = dataAdapter;
    }
}
