/*
 * Radar search query that only sets its own JSON endpoint on top of SearchQuery.
 */
package com.am.donor.places.query;

public class RadarSearch extends SearchQuery {

    public RadarSearch(String apiKey) {
        super(apiKey);
    }

    @Override
    public String getUrl() {
        return "https://maps.googleapis.com/maps/api/place/radarsearch/json";
    }

}
