/*
 * Checks LocationTracker against Robolectric's location manager. It covers where the tracker
 * starts with both providers off, that it notices a provider switched on later, that it follows a
 * simulated GPS fix, how it builds its map marker, and that it stops following after stopUpdates.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.MarkerOptions;
import com.mellelix.lintianshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    /**
     * Sets only the provider, the coordinates and the current time; altitude, accuracy and the
     * other fields stay unset.
     */
    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void followsTheLastFixGpsBeforeNetworkUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Even with both providers off, the tracker takes its starting position from the network
        // provider's last known fix.
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 23.7, 121.4));
        LocationTracker tracker = new LocationTracker(app);
        assertEquals(23.7, tracker.latitude, 0);
        assertFalse(tracker.isLocationEnabled());
        // The arguments are longitude then latitude. 0.01 degrees of latitude north of 23.7 is
        // about 1.113 km, and with zero tolerance the result must be exactly 1.113.
        assertEquals(1.113, tracker.distanceKm(121.4, 23.71), 0);

        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled after construction, so this shows the answer is not fixed when the
        // tracker is built.
        assertTrue(tracker.isLocationEnabled());
        manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 24.0, 121.0));
        // Updates arrive on the main looper, so it is idled before the position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(24.0, tracker.latitude, 0);
        assertEquals(121.0, tracker.longitude, 0);

        MarkerOptions marker = tracker.buildMarkerOptions();
        assertEquals(24.0, marker.getPosition().latitude, 0);
        assertEquals(app.getString(R.string.MY_CURR_LOCATION), marker.getTitle());
        assertEquals("", marker.getSnippet());
        assertNotNull(marker.getIcon());

        tracker.stopUpdates();
        // Calling stopUpdates a second time must not throw. The fix that follows must leave
        // latitude at 24.0.
        tracker.stopUpdates();
        manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 25.0, 121.0));
        ShadowLooper.idleMainLooper();
        assertEquals(24.0, tracker.latitude, 0);
    }
}
