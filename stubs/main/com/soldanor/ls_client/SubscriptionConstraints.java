/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

/**
 * Constraints on a subscribed table; null leaves the setting as it is.
 */
public class SubscriptionConstraints {
    public Double maxFrequency = null;
}
