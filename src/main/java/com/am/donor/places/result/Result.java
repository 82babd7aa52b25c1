/*
 * Common base for parsed answers, letting callers read any result's entries as GooglePlaceBase
 * items.
 */
package com.am.donor.places.result;

import com.am.donor.places.models.GooglePlaceBase;

import java.util.List;

/**
 * An answer of the Places API: each kind of result returns its entries.
 */
public abstract class Result {

    public abstract List<? extends GooglePlaceBase> getResults();

}
