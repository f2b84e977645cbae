package com.app.network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

// HTTP DELETE request that can carry a request body
final class DeleteRequest extends HttpEntityEnclosingRequestBase {

    /**
     * URI.create throws IllegalArgumentException if url is not a valid URI.
     */
    public DeleteRequest(final String url) {
        super();
        setURI(URI.create(url));
    }

    /**
     * Leaves the URI unset, so setURI must be called before the request is executed.
     */
    public DeleteRequest() {
        super();
    }

    @Override
    public final String getMethod() {
        return "DELETE";
    }
}
