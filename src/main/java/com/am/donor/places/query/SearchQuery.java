/*
 * Only forwards the key to Query, adding no parameters of its own.
 */
package com.am.donor.places.query;

/**
 * A Places API search; the subclass names the endpoint.
 */
public abstract class SearchQuery extends Query {

    public SearchQuery(String key) {
        super(key);
    }

}
