/*
 * Stand-in for a Google Maps camera move (can't run here): GoogleMap has no camera, so it carries
 * nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
