/*
 * Keeps the latest known position in the public latitude and longitude fields and offers distance,
 * map-marker and provider-status helpers built on them. Although it extends AppCompatActivity, it
 * is built directly with a Context and registers itself for GPS updates at once; each update
 * re-reads the last known GPS fix, falling back to the network provider's. Both fields stay 0.0
 * until a fix is read. stopUpdates unregisters the listener and drops the LocationManager, after
 * which updateLastLocation does nothing.
 */
package com.mellelix.dev3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellelix.lintianshan.R;

public class LocationTracker extends AppCompatActivity implements LocationListener {
    private Context context;
    public double latitude = 0.0;
    public double longitude = 0.0;
    private LocationManager locationManager;

    public LocationTracker(Context context) {
        this.context = context;

        //approach: just try to get latest updates from GPS and ignore errors
        this.locationManager = (LocationManager)context.getSystemService(LOCATION_SERVICE);
        if( this.locationManager == null )
          return;

        // Updates come at most every 1000 ms and after at least 1 m of movement, and are delivered
        // to onLocationChanged.
        this.locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 1, this);
        try {
            // Exceptions from this first read, such as a SecurityException when location
            // permission is missing, are ignored and the position stays at 0.0.
            updateLastLocation();
        } catch (Exception se) {
        }
    }

    /**
     * Takes longitude first, then latitude. Uses the haversine formula with an earth radius of
     * 6378137 m; the long division by 10000L truncates to whole metres, so 1234.56789 m becomes
     * 1.234 km.
     */
    public double distanceKm(double lon2, double lat2) {
        // haversine distance from the last known position, in km
        double radLat2 = lat2 * Math.PI / 180.0;
        double radLat1 = latitude * Math.PI / 180.0;
        double a = radLat2 - radLat1;
        double b = lon2 * Math.PI / 180.0 - longitude * Math.PI / 180.0;
        double s = Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0)
                + Math.cos(radLat2) * Math.cos(radLat1) * Math.pow(Math.sin(b / 2.0), 2.0))) * 2.0 * 6378137.0;
        return Math.round(s * 10000.0) / 10000L / 1000.0;
    }

    public void updateLastLocation() {
        if( locationManager == null )
          return;

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location != null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    /**
     * Needs a LocationManager, so it must not run after stopUpdates or when none was obtained.
     */
    public boolean isLocationEnabled() {
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsStatus || networkStatus;
    }

    /**
     * Scales the iamhere icon to 67 by 120 pixels without filtering and places it at the current
     * coordinates, which are 0.0, 0.0 before any fix.
     */
    public MarkerOptions buildMarkerOptions() {
        Bitmap bigBitmap = Bitmap.createScaledBitmap(
                ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.iamhere)).getBitmap(), 67, 120, false);
        LatLng hereAt = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(hereAt).title(context.getResources().getString(R.string.MY_CURR_LOCATION)).snippet("")
                .icon(BitmapDescriptorFactory.fromBitmap(bigBitmap));
        return options;
    }

    public void stopUpdates() {
        if( locationManager != null ) {
            locationManager.removeUpdates(LocationTracker.this);
            locationManager = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLastLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
