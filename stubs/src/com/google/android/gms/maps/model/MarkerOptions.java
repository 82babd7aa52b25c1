/*
 * Stand-in for the Google Maps marker description passed to GoogleMap.addMarker (can't run here).
 * GoogleMap draws nothing, so only the title, which the app reads back from the marker, is kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
