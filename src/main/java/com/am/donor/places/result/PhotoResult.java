/*
 * Result whose photos list is filled from the JSON photos field and returned unchanged by
 * getResults.
 */
package com.am.donor.places.result;

import com.am.donor.places.models.Photo;
import com.google.api.client.util.Key;

import java.util.List;

public class PhotoResult extends Result {

	@Key
    private List<Photo> photos;

    @Override
    public List<Photo> getResults() {
        return photos;
    }

}
