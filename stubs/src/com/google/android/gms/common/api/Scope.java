/*
 * Stand-in for a Google Play services OAuth scope (e.g. Plus.SCOPE_PLUS_LOGIN), passed to
 * GoogleApiClient.Builder.addScope (can't run here).
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
