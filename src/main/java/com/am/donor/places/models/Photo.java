package com.am.donor.places.models;

/**
 * A photo of a place.
 */
public class Photo implements GooglePlaceBase {
}
