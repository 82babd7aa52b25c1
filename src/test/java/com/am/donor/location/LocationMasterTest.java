/*
 * Checks two things under Robolectric. First, that a network location fix received by MainActivity
 * is stored in Donor_pref as latitude and longitude strings. Second, that
 * LocationMaster.getAddressNameByLoc returns the first address the geocoder gives while a network
 * is active, and null when none is.
 */
package com.am.donor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.am.donor.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationMasterTest {

    @Test
    public void fixIsStoredAndAnAddressIsFound() throws Exception {
        // The provider is enabled before the activity is built, so the activity can request
        // updates from it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the activity's listener.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = main.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        assertEquals("18.5204", prefs.getString("latitude", ""));
        assertEquals("73.8567", prefs.getString("longitude", ""));

        Address pune = new Address(Locale.getDefault());
        pune.setLocality("Pune");
        LocationMaster master = new LocationMaster(main);
        // The geocoder field is private, so it is reached by reflection to make its shadow return
        // the Pune address.
        Field geocoder = LocationMaster.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(master)).setFromLocation(Collections.singletonList(pune));
        assertEquals("Pune", master.getAddressNameByLoc(fix).getLocality());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the method returns null, even though the geocoder would still
        // answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(master.getAddressNameByLoc(fix));
    }
}
