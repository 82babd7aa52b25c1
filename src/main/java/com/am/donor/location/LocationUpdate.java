/*
 * Declares one callback that receives a Location.
 */
package com.am.donor.location;

import android.location.Location;

public interface LocationUpdate{
	
	public void onLocationUpdate(Location location);
	
}
