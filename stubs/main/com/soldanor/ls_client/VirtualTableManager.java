/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * A table whose items are subscribed each as a table of its own, sharing the other settings.
 */
class VirtualTableManager extends TableManager {
    private final TableManager[] itemManagers;

    VirtualTableManager(SimpleTableInfo info, HandyTableListener listener) {
        super(info, listener);
        itemManagers = new TableManager[info.items.length];
        for (int i = 0; i < itemManagers.length; i++) {
            SimpleTableInfo one = new SimpleTableInfo(new String[] { info.items[i] }, info.mode, info.fields, info.snapshot);
            one.setDataAdapter(info.dataAdapter);
            itemManagers[i] = new TableManager(one, listener);
        }
    }

    int getNumItems() {
        return itemManagers.length;
    }

    TableManager getItemManager(int i) {
        return itemManagers[i];
    }

    String getItemName(int i) {
        return info.items[i];
    }
}
