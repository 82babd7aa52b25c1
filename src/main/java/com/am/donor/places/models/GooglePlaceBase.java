package com.am.donor.places.models;

import java.io.Serializable;

/**
 * Marker interface.
 *
 */
public interface GooglePlaceBase extends Serializable {
}
