/*
 * Result whose results list is filled from the JSON results field and returned directly.
 */
package com.am.donor.places.result;

import com.am.donor.places.models.Place;
import com.google.api.client.util.Key;

import java.util.List;

public class PlacesResult extends Result {

    @Key
    public List<? extends Place> results;

    @Override
    public List<? extends Place> getResults() {
        return results;
    }

}
