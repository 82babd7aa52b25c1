/*
 * Backs address autocomplete with live geocoder lookups. The AutoCompleteTextView asks getFilter
 * for a Filter on each text change. performFiltering queries the Geocoder, and publishResults
 * swaps resultList on the UI thread and notifies the view. getCount and getItem read only
 * resultList. Each getFilter call builds a fresh Filter, and all of them share this adapter's
 * resultList.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests place names for an AutoCompleteTextView. The typed text is looked up with the
 * platform Geocoder (up to 5 places), each shown by its first address line, or its locality when
 * it has none. Results are kept in this adapter's own list; the list passed in is not used.
 */
public class LocationAdapter extends ArrayAdapter<String> {
	
	   Activity activity ;
	   ArrayList<String> resultList = new ArrayList<String>();
	
	    public LocationAdapter(Activity activity,int resource,ArrayList<String> list) {
		super(activity, resource);
		this.activity = activity;
	}
	
		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int position) {
			return resultList.get(position);
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {
				
				// Runs on a worker thread, so the result list is only replaced in publishResults.
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// Null or blank text returns results with count 0, which publishResults turns
					// into an empty list.
					if (constraint != null && constraint.toString().trim().length() > 0) {
						ArrayList<String> places = new ArrayList<String>();
						try {
							Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
							// This is a blocking lookup. An IOException, e.g. when the network is
							// unavailable, is caught below and leaves places empty, so the filter
							// still completes.
							List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), 5);
							if (addresses != null) {
								for (Address address : addresses) {
									String place = null;
									if (address.getMaxAddressLineIndex() >= 0)
										place = address.getAddressLine(0);
									if (place == null)
										place = address.getLocality();
									if (place != null)
										places.add(place);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						filterResults.values = places;
						filterResults.count = places.size();
					}
					return filterResults;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					if (results != null && results.count > 0) {
						// The list built in performFiltering is taken over as it stands, so
						// getItem serves it directly.
						resultList = (ArrayList<String>) results.values;
						notifyDataSetChanged();
					} else {
						resultList = new ArrayList<String>();
						// Invalidated rather than changed signals that the earlier suggestions no
						// longer hold.
						notifyDataSetInvalidated();
					}
				}
			};
		}

}
