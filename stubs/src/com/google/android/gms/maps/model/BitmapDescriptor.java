/*
 * Stand-in for a Google Maps marker icon (can't run here): GoogleMap draws nothing, so it carries
 * nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
