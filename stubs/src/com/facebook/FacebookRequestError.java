/*
 * Stand-in for a Facebook SDK 3 Graph API error (can't run here); see Request.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    /**
     * Only a message is kept. The real error also carries codes, type and category, which are
     * missing here.
     */
    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
