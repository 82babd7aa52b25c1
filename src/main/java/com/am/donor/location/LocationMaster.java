/*
 * Tracks the device location through Android's LocationManager and turns a location into a street
 * address with Geocoder. The constructor stores the activity in a static field and calls init.
 * init checks which providers are on, registers this object for updates from one of them, and
 * seeds the cached fix from that provider's last known location. onLocationChanged replaces the
 * cached fix and saves latitude and longitude as text in the "Donor_pref" preferences. getLocation
 * returns the cached fix or falls back through the providers' last fixes, and stopUsingGPS
 * unregisters the updates that init started.
 */
package com.am.donor.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationMaster implements LocationListener {

	/**
	 * Static, so every new instance replaces the activity that all instances use for preferences
	 * and connectivity checks.
	 */
	private static Activity context;
	private static LocationMaster locationMaster;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	/**
	 * Set only in init, from provider state at that moment; later provider changes do not update
	 * it.
	 */
	private boolean canGetLocation = false;
	private Location location;
	private LocationManager locationManager;
	private Geocoder geocoder;

	public LocationMaster(Activity activity){
		LocationMaster.context = activity; 
		this.init();
	}

	/**
	 * Any exception here, such as a missing location permission, is printed and init returns with
	 * only the fields assigned before it.
	 */
	public void init() {
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			geocoder = new Geocoder(context, Locale.getDefault());
			
			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
				this.canGetLocation = false;
			} else {
				this.canGetLocation = true;
				// Network wins when both providers are on, so only one provider is ever
				// registered; a minimum time and distance of 0 delivers every update.
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,this);
					// Gives getLocation a fix before the first callback arrives; a null result
					// leaves the existing value in place.
					Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc != null) {
						location = loc;
					}
				} else if (isGPSEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,this);
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (loc != null) {
						location = loc;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean CanGetLocation(){
		return this.canGetLocation;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		location = loc;
		// Values are stored with String.valueOf, so 12.5 is saved as "12.5"; commit writes before
		// returning.
		if (context != null) {
			SharedPreferences s = context.getSharedPreferences(
					"Donor_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = s.edit();
			e.putString("latitude", String.valueOf(location.getLatitude()));
			e.putString("longitude", String.valueOf(location.getLongitude()));
			e.commit();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Refreshes the cache from the provider that was just enabled, but does not register for
		// its updates.
		Location loc = locationManager.getLastKnownLocation(provider);
		if (loc != null) {
			location = loc;
		}
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	/**
	 * Returns the first non-null of: cached fix, then the GPS, network and passive last fixes;
	 * null if none is known.
	 */
	public Location getLocation(){
			Location loc = location;
			if(loc == null){
				loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if(loc == null){
				loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if(loc == null){
				loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
			return loc;
	}
	
	/**
	 * Counts any non-null active network info as available.
	 */
	private boolean isNetworkAvailable() 
    {
		  boolean netFlag = false;
	      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      if (activeNetworkInfo != null) {
	                netFlag = true;
	      }
	      return netFlag;
    }

	
	/**
	 * Returns null when no network is reported, when the lookup finds nothing, or when Geocoder
	 * throws IOException or IllegalArgumentException (for example latitude 95). Otherwise it
	 * returns the single requested result.
	 */
	public Address getAddressNameByLoc(Location loc) {
		
		Address address = null;
		List<Address> addresses = null;
		boolean netFlag = isNetworkAvailable();
		try {
			if(!netFlag){
				return null;
			}
			addresses = geocoder.getFromLocation(loc
					.getLatitude(), loc.getLongitude(), 1);
				if(addresses != null && addresses.size() != 0)
					address = addresses.get(0);
				else
					return null;
		} catch (IOException e) {
		} catch (IllegalArgumentException e) {
		}
		return address;
	}
	
	/**
	 * Stops the callbacks registered in init; safe to skip if init never set locationManager.
	 */
	public void stopUsingGPS(){
        if(locationManager != null){
        	locationManager.removeUpdates(this);
        }       
    }
}
