/*
 * Collects request parameters for a Places web call in a QueryBuilder, and the concrete subclass
 * supplies the endpoint through getUrl. The constructors create the builder first and then add the
 * key and sensor parameters, so every query carries both before any other setter runs. Public
 * setters add further parameters and return this, so calls can be chained. getRequest passes this
 * query to the builder to produce the HttpRequest. Subclasses use the protected helpers to read,
 * remove or clear parameters.
 */
package com.am.donor.places.query;

import com.google.api.client.http.HttpRequest;

import java.io.IOException;

public abstract class Query {

    /** The default radius to limit search area. */
    protected static int DEFAULT_RADIUS = 2500;

    /** QueryBuilder used to create the request. */
    protected QueryBuilder queryBuilder;

    /**
     * Constructor to pass in the google api key.
     * @param key
     */
    public Query(String key) {
        // The builder must exist before setKey and setSensor run, because both write into it.
        queryBuilder = new QueryBuilder();
        setKey(key);
        // Without an explicit value, sensor defaults to "true".
        setSensor(true);
    }

    /**
     * Constructor to pass in the api key as well as sensor value.
     * @param key
     * @param sensor
     */
    public Query(String key, boolean sensor) {
        queryBuilder = new QueryBuilder();
        setKey(key);
        setSensor(sensor);
    }

    /**
     * Sets the google api key value.
     * @param key
     * @return
     */
    private Query setKey(String key) {
        queryBuilder.addParameter("key", key);
        return this;
    }

    /**
     * Sets the sensor value.
     * @param sensor
     * @return
     */
    public Query setSensor(boolean sensor) {
        // The boolean is sent as the text "true" or "false".
        queryBuilder.addParameter("sensor", Boolean.toString(sensor));
        return this;
    }

    /**
     * Sets the language value.
     * @param language
     * @return
     */
    public Query setLanguage(String language) {
        queryBuilder.addParameter("language", language);
        return this;
    }

    /**
     * Returns the http request to be executed.
     * @return
     * @throws java.io.IOException
     */
    public HttpRequest getRequest() throws IOException {
        // Passes this query itself, so the builder works from the parameters added so far and from
        // this subclass.
        return queryBuilder.generateRequest(this);
    }

    /**
     * Returns the parameter with the given name.
     * @param name
     * @return value of the parameter, or <code>null</code> if it does not exist.
     */
    protected String getParameter(String name) {
       return queryBuilder.getParameter(name);
    }

    /**
     * Removes the parameter with the given name.
     * @param name
     * @return <code>true</code> if parameter was removed, false otherwise.
     */
    protected boolean removeParameter(String name) {
        return queryBuilder.removeParameter(name);
    }

    /**
     * Removes all added parameters.
     */
    protected void clearParameters() {
        queryBuilder.clearParameters();
    }

    /**
     * Returns the request url based on current API.
     * @return
     */
    public abstract String getUrl();
}
