/*
 * Stand-in for a Facebook SDK 3 Graph API response (can't run here); see Request.
 */
package com.facebook;

public class Response {

    private final FacebookRequestError error;

    /**
     * Only an error is held here. The real Response also carries the Graph object and the
     * connection.
     */
    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
