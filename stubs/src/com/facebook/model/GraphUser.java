/*
 * Stand-in for a Facebook SDK 3 user profile (can't run here): a test makes one with
 * new GraphUser(id, firstName, lastName, email) for Session.setTestUser. Its JSON has the Graph
 * API's field names; "email" only when one was given, as when the user shares none.
 */
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class with a public constructor here, whereas the real GraphUser is an interface backed by
 * Graph API JSON. Only the id, names and email exist, without getName, getUsername, getBirthday or
 * getLocation.
 */
public class GraphUser {

    private final JSONObject json = new JSONObject();

    public GraphUser(String id, String firstName, String lastName, String email) {
        try {
            json.put("id", id);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            if (email != null) {
                json.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getFirstName() {
        return json.optString("first_name", null);
    }

    public String getLastName() {
        return json.optString("last_name", null);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
