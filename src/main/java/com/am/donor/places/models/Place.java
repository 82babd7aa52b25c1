package com.am.donor.places.models;

/**
 * A place of a Places API search result.
 */
public class Place implements GooglePlaceBase {
}
