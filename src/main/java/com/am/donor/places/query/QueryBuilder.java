/*
 * Collects name-value pairs and turns them into a GET request on a query's base URL. Parameters go
 * into an insertion-ordered map, so they appear in the URL in the order first added, and adding a
 * name again replaces its value in place. generateRequest reads the map without clearing it, so
 * one builder can produce repeated requests.
 */
package com.am.donor.places.query;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the parameters of a query and builds the GET request for it.
 */
public class QueryBuilder {

    /**
     * One shared factory over the JDK HTTP transport serves every builder.
     */
    private static final HttpRequestFactory REQUEST_FACTORY = new NetHttpTransport().createRequestFactory();

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public boolean removeParameter(String name) {
        if (!parameters.containsKey(name)) {
            return false;
        }
        parameters.remove(name);
        return true;
    }

    public void clearParameters() {
        parameters.clear();
    }

    public HttpRequest generateRequest(Query query) throws IOException {
        GenericUrl url = new GenericUrl(query.getUrl());
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.put(parameter.getKey(), parameter.getValue());
        }
        return REQUEST_FACTORY.buildGetRequest(url);
    }

}
