/*
 * Drives ZoomImageView and DoubleTapImageView in a Robolectric activity, through synthetic touch
 * events or direct calls. Each result is checked by reading scale and translation back from the
 * view's image matrix. zoomView makes a laid-out 200 x 200 view that records taps in calls and
 * accepts a drag only while the image origin stays left of x 300. Steps within a test run in order
 * on the same views, so each assertion starts from the matrix the earlier gestures left.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** ZoomImageView's gestures and DoubleTapImageView's double tap and bounds, on laid out views. */
@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final List<Object> calls = new ArrayList<>();

    /**
     * One pointer per x, y pair, with ids 0, 1, ... in argument order; an odd trailing value is
     * dropped. Example: (ACTION_MOVE, 50, 100, 250, 100) gives pointer 0 at (50, 100) and pointer
     * 1 at (250, 100).
     */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Scale x, translate x, scale y, translate y of what the view shows. */
    static float[] shown(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return new float[] {values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MSCALE_Y], values[Matrix.MTRANS_Y]};
    }

    ZoomImageView zoomView() {
        ZoomImageView view = new ZoomImageView(activity) {
            @Override
            public void onChildTapped(ZoomImageView imageView) {
                calls.add(imageView);
            }

            @Override
            public boolean checkDragMatrix(Matrix matrix) {
                // Maps the image origin through the proposed matrix. Example: at translation x 20,
                // a drag of 490 puts the origin at 510, which is refused.
                float[] point = {0, 0};
                matrix.mapPoints(point);
                return point[0] < 300;
            }
        };
        view.layout(0, 0, 200, 200);
        return view;
    }

    @Test
    public void tapDragAndPinchMoveTheViewAndItsLinkedViews() {
        ZoomImageView view = zoomView().enableTouch().setDragEnabled(true).setZoomEnabled(true);
        ZoomImageView linked = zoomView().scaleBitmapTo(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 0, 0);
        view.scaleBitmapTo(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 0, 0);
        // linked is put straight into the field linkedViews by reflection, so renaming that field
        // or changing its type breaks this test.
        ReflectionHelpers.<Vector<ZoomImageView>>getField(view, "linkedViews").add(linked);

        // A down and an up at one point make a tap, which the test expects to reach onChildTapped
        // once, with the linked view.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(List.of(linked), calls);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 50));
        assertArrayEquals(new float[] {1, 20, 1, 40}, shown(view), 0.001f);
        assertArrayEquals(new float[] {1, 20, 1, 40}, shown(linked), 0.001f);
        assertEquals("a moved view is not tapped", 1, calls.size());

        // a move that checkDragMatrix rejects stays undone after the finger lifts
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // The origin would land at x 510, so both views are expected to keep translation (20, 40).
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500, 10));
        assertArrayEquals(new float[] {1, 20, 1, 40}, shown(view), 0.001f);
        assertArrayEquals(new float[] {1, 20, 1, 40}, shown(linked), 0.001f);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 shifted into the action marks a second finger going down at (200, 100),
        // 100 from the first.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        // The gap doubles to 200 around the same midpoint. Scaling by 2 about (150, 100) turns
        // translation 20 into 2 × 20 − 150 = −110 and 40 into 2 × 40 − 100 = −20.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        // twice the size about the fingers' first midpoint (150, 100)
        assertArrayEquals(new float[] {2, -110, 2, -20}, shown(view), 0.001f);
        assertArrayEquals(new float[] {2, -110, 2, -20}, shown(linked), 0.001f);
    }

    @Test
    public void scaleBitmapToKeepsTheAspectUnlessBothSizesAreGiven() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Each row holds the requested width and height, then the expected ones, for a 200 x 100
        // bitmap. One 0 side follows the 2:1 aspect of the other, two given sides are used as they
        // are (40 x 40), and two 0 sides keep 200 x 100.
        int[][] sizes = {{100, 0, 100, 50}, {0, 50, 100, 50}, {40, 40, 40, 40}, {0, 0, 200, 100}};
        for (int[] size : sizes) {
            Bitmap scaled = zoomView().scaleBitmapTo(bitmap, size[0], size[1]).bitmap;
            assertArrayEquals(new int[] {size[2], size[3]}, new int[] {scaled.getWidth(), scaled.getHeight()});
        }
    }

    @Test
    public void doubleTapTogglesTwiceTheSizeAndDragsStayInBounds() {
        DoubleTapImageView view = new DoubleTapImageView(activity);
        view.layout(0, 0, 100, 100);
        view.setEventListener(new MatrixListener() {
            public void onMoveChanged(DoubleTapImageView v) { calls.add("move"); }
            public void onMoveEnded(DoubleTapImageView v) { calls.add("end"); }
            public void onZoomChanged(DoubleTapImageView v) { calls.add("zoom"); }
        });
        view.setupBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 100, 100, 10, 20);
        assertArrayEquals(new float[] {1, 10, 1, 20}, shown(view), 0.001f);
        view.handleTap();
        // Two calls in a row are expected to double the scale. (−40, −30) is scaling by 2 about
        // view point (60, 70): 2 × 10 − 60 and 2 × 20 − 70.
        view.handleTap();
        assertArrayEquals(new float[] {2, -40, 2, -30}, shown(view), 0.001f);
        view.handleTap();
        assertArrayEquals(new float[] {1, 10, 1, 20}, shown(view), 0.001f);

        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        matrix.postTranslate(50, -150);
        // Refused, and the view is expected to show this matrix pulled back to x 0 and y −100.
        assertFalse(view.checkDragMatrix(matrix));
        assertArrayEquals(new float[] {2, 0, 2, -100}, shown(view), 0.001f);
        matrix.setScale(2, 2);
        matrix.postTranslate(-50, -50);
        assertTrue(view.checkDragMatrix(matrix));
        matrix.setScale(1.1f, 1.1f);
        assertTrue(view.checkDragMatrix(matrix));
        assertArrayEquals(new float[] {1, 10, 1, 20}, shown(view), 0.001f);

        matrix.setScale(0.5f, 0.5f);
        assertFalse(view.checkZoomMatrix(matrix));
        assertArrayEquals(new float[] {1, 10, 1, 20}, shown(view), 0.001f);
        matrix.setScale(1.5f, 1.5f);
        assertTrue(view.checkZoomMatrix(matrix));
        view.onDragEnd();
        // The listener calls from every tap and check above are compared as one ordered list, so
        // any call added or dropped breaks it.
        assertEquals(List.of("move", "move", "move", "zoom", "zoom", "end"), calls);
    }
}
