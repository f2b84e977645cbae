package com.alvobex.trade.listener;

import com.app.trading.api.ApiResponse;

/**
 * Replies of the broker and portfolio REST calls, told apart by the request ID.
 */
public interface ResultListener {
    void onResult(int requestID, ApiResponse response);

    /**
     * The request failed (network or HTTP error) after Volley's retries.
     */
    void onRetry(int requestID);
}
