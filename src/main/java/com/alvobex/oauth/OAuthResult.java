package com.alvobex.oauth;

/**
 * The outcome of a token request: the HTTP status, the server's code and message, and on success
 * the access token.
 */
public final class OAuthResult {
    public int httpCode;
    public int errorCode;
    public String errorMessage;
    public String accessToken;

    OAuthResult(int httpCode, int errorCode, String errorMessage, String accessToken) {
        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.accessToken = accessToken;
    }
}
