/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.HashMap;
import java.util.List;

/**
 * A subscribed table: gives the request its settings and turns the events of its items into
 * listener calls, keeping each item's last values so that unchanged fields keep them.
 */
class TableManager {
    final SimpleTableInfo info;
    private final HandyTableListener listener;
    private final String[][] current;

    TableManager(SimpleTableInfo info, HandyTableListener listener) {
        this.info = info;
        this.listener = listener;
        this.current = new String[info.items.length][info.fields.length];
    }

    String getGroup() {
        return join(info.items);
    }

    String getMode() {
        return info.mode;
    }

    String getSchema() {
        return join(info.fields);
    }

    String getDataAdapter() {
        return info.dataAdapter;
    }

    String getSelector() {
        return null;
    }

    boolean isSnapshot() {
        return info.snapshot;
    }

    Integer getDistinctSnapshotLength() {
        return null;
    }

    Integer getStart() {
        return null;
    }

    Integer getEnd() {
        return null;
    }

    boolean isUnfiltered() {
        return false;
    }

    Double getMaxFrequency() {
        return null;
    }

    Integer getMaxBufferSize() {
        return null;
    }

    /** Item codes on the stream are 1-based positions in the item list. */
    void doUpdate(ServerUpdateEvent event) throws PushServerException {
        int pos;
        try {
            pos = Integer.parseInt(event.getItemCode());
        } catch (NumberFormatException e) {
            throw new PushServerException(2, event.toString());
        }
        if (pos < 1 || pos > info.items.length) {
            throw new PushServerException(2, event.toString());
        }
        String name = info.items[pos - 1];
        if (event.isEOS()) {
            listener.onSnapshotEnd(pos, name);
        } else if (event.getOverflow() > 0) {
            listener.onRawUpdatesLost(pos, name, event.getOverflow());
        } else {
            List<String> values = event.getValues();
            if (values.size() != info.fields.length) {
                throw new PushServerException(3, event.toString());
            }
            HashMap<String, String> fields = new HashMap<String, String>();
            for (int i = 0; i < info.fields.length; i++) {
                if (values.get(i) != ServerUpdateEvent.UNCHANGED) {
                    current[pos - 1][i] = values.get(i);
                }
                fields.put(info.fields[i], current[pos - 1][i]);
            }
            listener.onUpdate(pos, name, new UpdateInfo(fields));
        }
    }

    /** Tells the listener the table is gone. */
    void onUnsubscr() {
        for (int i = 0; i < info.items.length; i++) {
            listener.onUnsubscr(i + 1, info.items[i]);
        }
        listener.onUnsubscrAll();
    }

    private static String join(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "table [" + getGroup() + "] [" + getSchema() + "]";
    }
}
