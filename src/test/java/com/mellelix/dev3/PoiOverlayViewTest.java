/*
 * Checks GeoMath's east, north, up offsets against known distances. It then draws PoiOverlayView
 * over a tour of five spots due north and touches its label rows. A fixed projection stands for a
 * camera looking north, and every spot shares the viewer's longitude, so labels differ only by
 * row.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** GeoMath's conversions and the AR overlay's labels drawn from them. */
@RunWith(RobolectricTestRunner.class)
public class PoiOverlayViewTest {
    static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void offsetsArePointsInEastNorthUpMetres() {
        Location here = at(23.7, 121.4);
        float[] origin = GeoMath.toVector(here);
        float[] north = GeoMath.offset(here, origin, GeoMath.toVector(at(23.71, 121.4)));
        assertEquals(0, north[0], 1);
        // 0.01 degrees north at latitude 23.7 comes to about 1107.5 m. 0.01 degrees east comes to
        // about 1019.9 m, shorter because a degree of longitude shrinks with the cosine of
        // latitude. The values are floats, so they are checked to within 1 m.
        assertEquals(1107.5, north[1], 1);
        assertEquals(0, north[2], 1);
        assertEquals(1, north[3], 0);
        float[] east = GeoMath.offset(here, origin, GeoMath.toVector(at(23.7, 121.41)));
        assertEquals(1019.9, east[0], 1);
        assertEquals(0, east[1], 1);
    }

    /** Labels stack 75 px apart from y 110, nearest first; a touch on row n tells the spot drawn there, if any. */
    @Test
    public void touchOnALabelSelectsItsSpotNearestFirstWithinRangeAndLimit() throws Exception {
        // north of here at about 900 m, 300 m, 3.3 km, 600 m and 1.2 km
        Tours.write("0,Nine,0,121.4,23.7081,0\n1,Three,0,121.4,23.7027,0\n2,Far,0,121.4,23.73,0\n"
                + "3,Six,0,121.4,23.7054,0\n4,Twelve,0,121.4,23.7108,0\nEND,0\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PoiOverlayView view = new PoiOverlayView(activity);
        activity.setContentView(view);
        // Idling lets the layout pass run, so the view has the width and height that touch uses
        // for its bitmap.
        ShadowLooper.idleMainLooper();
        List<Integer> selected = new ArrayList<>();
        view.setSpotSelectListener(selected::add);
        view.setCurrentLocation(at(23.7, 121.4));
        // a camera looking north: x = 0.5 + east / north across, depth -north
        float[] projection = new float[16];
        projection[0] = 1;
        projection[9] = 1;
        projection[6] = -1;
        projection[7] = 1;
        view.setProjectionMatrix(projection);

        // Sorted by distance, the spots are Three (300 m), Six (600 m), Nine (900 m), Twelve (1.2
        // km) and Far (3.3 km), ids 1, 3, 0, 4, 2.
        int[] rowsToSpots = {1, 3, 0, 4, 2};
        for (int row = 0; row < 5; row++)
            assertEquals(List.of(rowsToSpots[row]), touch(view, row, selected));
        view.toggleRangeFilter();
        // With the range filter on, Far at 3.3 km is not drawn and row 4 is empty; toggling again
        // brings it back.
        assertEquals(List.of(), touch(view, 4, selected));
        view.toggleRangeFilter();
        view.toggleLimitPois();
        // With the limit on, four labels remain: row 3 still shows Twelve and row 4 is empty.
        assertEquals(List.of(4), touch(view, 3, selected));
        assertEquals(List.of(), touch(view, 4, selected));
    }

    static List<Integer> touch(PoiOverlayView view, int row, List<Integer> selected) {
        selected.clear();
        // Drawing first means the labels match the current filter settings when the touch arrives.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Row n's label is at y 110 + 75n, and the touch lands 30 px above it; row 2, for example,
        // is touched at y 230.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 80 + 75 * row, 0));
        return new ArrayList<>(selected);
    }
}
