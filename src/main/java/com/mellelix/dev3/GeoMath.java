package com.mellelix.dev3;

import android.location.Location;

/**
 * WGS84 conversions for PoiOverlayView: a location as earth-centred, earth-fixed (ECEF) x, y, z,
 * and a point relative to a location in local east, north, up metres. Vectors are float[4] with
 * w = 1, ready for a 4x4 matrix.
 */
public class GeoMath {
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_F = 1.0 / 298.257223563;
    private static final double WGS84_E2 = WGS84_F * (2 - WGS84_F);

    public static float[] toVector(Location location) {
        final double lat = Math.toRadians(location.getLatitude());
        final double lon = Math.toRadians(location.getLongitude());
        final double alt = location.getAltitude();
        final double sinLat = Math.sin(lat);
        // radius of curvature in the prime vertical
        final double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * sinLat * sinLat);
        return new float[] {
                (float) ((n + alt) * Math.cos(lat) * Math.cos(lon)),
                (float) ((n + alt) * Math.cos(lat) * Math.sin(lon)),
                (float) ((n * (1 - WGS84_E2) + alt) * sinLat),
                1 };
    }

    /**
     * point relative to origin, whose ECEF vector is here, rotated into east, north, up.
     */
    public static float[] offset(Location origin, float[] here, float[] point) {
        final double lat = Math.toRadians(origin.getLatitude());
        final double lon = Math.toRadians(origin.getLongitude());
        final double dx = point[0] - here[0];
        final double dy = point[1] - here[1];
        final double dz = point[2] - here[2];
        final double sinLat = Math.sin(lat), cosLat = Math.cos(lat);
        final double sinLon = Math.sin(lon), cosLon = Math.cos(lon);
        return new float[] {
                (float) (-sinLon * dx + cosLon * dy),
                (float) (-sinLat * cosLon * dx - sinLat * sinLon * dy + cosLat * dz),
                (float) (cosLat * cosLon * dx + cosLat * sinLon * dy + sinLat * dz),
                1 };
    }
}
