/*
 * Stand-in for a Google Play services API handle (e.g. Plus.API), passed to
 * GoogleApiClient.Builder.addApi (can't run here).
 */
package com.google.android.gms.common.api;

public final class Api {
}
