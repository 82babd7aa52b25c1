/*
 * Result for a details response that holds one PlaceDetails in result.
 */
package com.am.donor.places.result;

import com.am.donor.places.models.Place;
import com.am.donor.places.models.PlaceDetails;
import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailsResult extends Result {

    @Key
    public PlaceDetails result;

    /**
     * Builds a new one-element list on every call, so callers can treat it like a list result. If
     * result is null, the list holds a single null element.
     */
    @Override
    public List<? extends Place> getResults() {
        List<PlaceDetails> placeDetailsList = new ArrayList<PlaceDetails>();
        placeDetailsList.add(result);
        return placeDetailsList;
    }

    public PlaceDetails getDetails() {
        return result;
    }

}
