/*
 * Stand-in for a marker on a Google map (can't run here): the title GoogleMap.addMarker was given.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }
}
