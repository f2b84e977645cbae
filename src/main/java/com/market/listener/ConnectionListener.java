package com.market.listener;

/**
 * The connection status listener under the name the suggestion lists use.
 */
public interface ConnectionListener extends ResultListener {
}
