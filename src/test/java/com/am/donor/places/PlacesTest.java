/*
 * Plain JUnit tests, with no Android runtime, for the places package. One checks that RadarSearch
 * builds a GET request whose URL carries the key first, then the sensor and language in the order
 * they were set. The other parses Places JSON with google-http-client's Gson parser and checks
 * that results, details and photos come back as Place, PlaceDetails and Photo objects.
 */
package com.am.donor.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.am.donor.places.models.Photo;
import com.am.donor.places.models.Place;
import com.am.donor.places.models.PlaceDetails;
import com.am.donor.places.query.RadarSearch;
import com.am.donor.places.result.PhotoResult;
import com.am.donor.places.result.PlaceDetailsResult;
import com.am.donor.places.result.PlacesResult;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.io.StringReader;

import org.junit.Test;

public class PlacesTest {

    @Test
    public void radarSearchBuildsItsRequest() throws Exception {
        RadarSearch search = new RadarSearch("KEY1");
        search.setSensor(false).setLanguage("hi");
        HttpRequest request = search.getRequest();
        assertEquals("GET", request.getRequestMethod());
        // The key given to the constructor comes first in the query; sensor and language follow in
        // the order they were set.
        assertEquals("https://maps.googleapis.com/maps/api/place/radarsearch/json?key=KEY1&sensor=false&language=hi",
                request.getUrl().build());
    }

    @Test
    public void resultsAreReadFromJson() throws Exception {
        JsonObjectParser parser = new JsonObjectParser(GsonFactory.getDefaultInstance());
        PlacesResult places = parser.parseAndClose(new StringReader(
                "{\"status\":\"OK\",\"results\":[{\"place_id\":\"a\"},{\"place_id\":\"b\"}]}"), PlacesResult.class);
        assertEquals(2, places.getResults().size());
        assertTrue(places.getResults().get(1) instanceof Place);
        PlaceDetailsResult details = parser.parseAndClose(new StringReader(
                "{\"status\":\"OK\",\"result\":{\"name\":\"City Hospital\"}}"), PlaceDetailsResult.class);
        assertTrue(details.getDetails() instanceof PlaceDetails);
        PhotoResult photos = parser.parseAndClose(new StringReader(
                "{\"photos\":[{\"photo_reference\":\"r1\",\"width\":400}]}"), PhotoResult.class);
        // The "photos" array maps to getResults on PhotoResult.
        assertTrue(photos.getResults().get(0) instanceof Photo);
    }
}
