/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.ArrayList;

/**
 * One event read from the stream: the values of a table item, its end of snapshot or lost updates,
 * or the outcome of a message.
 */
class ServerUpdateEvent {
    /** Added in place of a value the server left unchanged; compared by identity. */
    static final String UNCHANGED = new String("UNCHANGED");

    private final String tableCode;
    private final String itemCode;
    private final boolean eos;
    private final int overflow;
    private final ArrayList<String> values = new ArrayList<String>();

    private final String messageSequence;
    private final int messageProg;
    private final int errorCode;
    private final String errorMessage;

    ServerUpdateEvent(String tableCode, String itemCode) {
        this(tableCode, itemCode, false, 0, null, 0, 0, null);
    }

    ServerUpdateEvent(String tableCode, String itemCode, boolean eos) {
        this(tableCode, itemCode, eos, 0, null, 0, 0, null);
    }

    ServerUpdateEvent(String tableCode, String itemCode, int overflow) {
        this(tableCode, itemCode, false, overflow, null, 0, 0, null);
    }

    ServerUpdateEvent(String messageSequence, int messageProg) {
        this(null, null, false, 0, messageSequence, messageProg, 0, null);
    }

    ServerUpdateEvent(String messageSequence, int messageProg, int errorCode, String errorMessage) {
        this(null, null, false, 0, messageSequence, messageProg, errorCode, errorMessage);
    }

    private ServerUpdateEvent(String tableCode, String itemCode, boolean eos, int overflow,
            String messageSequence, int messageProg, int errorCode, String errorMessage) {
        this.tableCode = tableCode;
        this.itemCode = itemCode;
        this.eos = eos;
        this.overflow = overflow;
        this.messageSequence = messageSequence;
        this.messageProg = messageProg;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    void addValue(String value) {
        values.add(value);
    }

    boolean isTableUpdate() {
        return messageSequence == null;
    }

    /** The table code, or -1 when the server sent one that is not a number. */
    int getTableCode() {
        try {
            return Integer.parseInt(tableCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String getItemCode() {
        return itemCode;
    }

    boolean isEOS() {
        return eos;
    }

    int getOverflow() {
        return overflow;
    }

    ArrayList<String> getValues() {
        return values;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    String getMessageSequence() {
        return messageSequence;
    }

    int getMessageProg() {
        return messageProg;
    }

    @Override
    public String toString() {
        if (!isTableUpdate()) {
            return "message " + messageSequence + "," + messageProg + (errorCode != 0 ? " error " + errorCode : " done");
        }
        return "update " + tableCode + "," + itemCode + (eos ? " EOS" : overflow > 0 ? " OV" + overflow : " " + values);
    }
}
