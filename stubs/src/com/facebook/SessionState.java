/*
 * Stand-in for the Facebook SDK 3 session states (can't run here); see Session.
 */
package com.facebook;

/**
 * The real SDK's CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED and CLOSED states are missing, so
 * isOpened is true only for OPENED.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
