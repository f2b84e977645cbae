/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.util.Arrays;

/**
 * A table given as arrays of item and field names. Names travel space-separated, so a name must
 * not be empty nor hold a space.
 */
public class ExtendedTableInfo extends SimpleTableInfo {

    public ExtendedTableInfo(String[] items, String mode, String[] fields, boolean snapshot) throws SubscrException {
        super(check(items, "item"), mode, check(fields, "field"), snapshot);
    }

    private static String[] check(String[] names, String what) throws SubscrException {
        if (names == null || names.length == 0) {
            throw new SubscrException("No " + what + " names");
        }
        for (String name : names) {
            if (name == null || name.length() == 0 || name.indexOf(' ') >= 0) {
                throw new SubscrException("Invalid " + what + " name in " + Arrays.toString(names));
            }
        }
        return names;
    }
}
