package com.am.donor.places.models;

/**
 * A place as the Places API details request returns it.
 */
public class PlaceDetails extends Place {
}
