/*
 * Turns an ImageView into a matrix-driven view that pans with one finger and pinch-zooms with two,
 * mirroring each gesture onto any views in linkedViews. enableTouch installs the listener: a
 * gesture starts by copying currentMatrix into savedMatrix, each move rebuilds currentMatrix from
 * savedMatrix plus the gesture so far, and the result is applied to this view and the linked views
 * at the end of each event. Subclasses steer it through checkDragMatrix, checkZoomMatrix,
 * onDragEnd and onChildTapped, which by default accept everything or do nothing. Dragging and
 * zooming stay off until setDragEnabled or setZoomEnabled turns them on.
 */
package com.mellelix.dev3;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.Vector;

public class ZoomImageView extends ImageView {
    private int baseWidth;
    private int baseHeight;
    /**
     * Displayed size used by the tap hit test; it starts at the bitmap size and is rescaled from
     * baseWidth and baseHeight during a pinch.
     */
    private int scaledWidth;
    private int scaledHeight;
    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    public Matrix scaleMatrix;
    public Bitmap bitmap = null;
    private float minScale = 1f;
    private float maxScale = 5f;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int touchMode = NONE;
    private int lastX;
    private int lastY;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this
     * value.
     */
    private float startDistance = 1f;
    private Vector<ZoomImageView> linkedViews = new Vector<ZoomImageView>();
    private boolean zoomEnabled = false;
    private boolean dragEnabled = false;

    public ZoomImageView(FragmentActivity context) {
        super(context);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Distance between the first two pointers; for example (100, 0) and (400, 400) give 500.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void refreshImage() {
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        setImageMatrix(currentMatrix);
    }

    public ZoomImageView enableTouch() {
        this.setOnTouchListener(new OnTouchListener() {
            private boolean pressed;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking strips the pointer index, so down and up events from secondary fingers
                // match their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // one finger
                        pressed = true;
                        for (ZoomImageView iv : linkedViews ) {
                            iv.savedMatrix.set(iv.currentMatrix);
                            iv.startPoint.set(event.getX(), event.getY());
                        }
                        savedMatrix.set(currentMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers ends the gesture; later moves do nothing
                        // until a new first touch.
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // two or more fingers
                        pressed = false;
                        // A second finger rules out a tap; if the fingers are 10 px apart or
                        // closer, the mode stays DRAG and the pinch does not zoom.
                        startDistance = spacing(event);
                        if (spacing(event) > 10f) {
                            savedMatrix.set(currentMatrix);
                            midPoint(midPoint, event);
                            touchMode = ZOOM;
                            // bitmaps linked to master
                            for (ZoomImageView iv: linkedViews) {
                                iv.startDistance = spacing(event);
                                iv.savedMatrix.set(iv.currentMatrix);
                                midPoint(iv.midPoint, event);
                                iv.baseHeight = iv.scaledHeight;
                                iv.baseWidth = iv.scaledWidth;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG && dragEnabled) {
                            // drag
                            currentMatrix.set(savedMatrix);
                            // The offset is measured from the start point and applied to the saved
                            // matrix, so each move replaces the previous one rather than adding to
                            // it.
                            currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                            // bitmaps linked to master
                            for (ZoomImageView iv: linkedViews) {
                                iv.currentMatrix.set(iv.savedMatrix);
                                iv.currentMatrix.postTranslate(event.getX() - iv.startPoint.x, event.getY()
                                        - iv.startPoint.y);
                            }
                            // When rejected, this returns before the matrices are applied at the
                            // end, and they go back to what the views show.
                            if (!checkDragMatrix(currentMatrix)) {
                                undoRejectedMove();
                                return true;
                            }
                        } else if (touchMode == ZOOM && zoomEnabled) {
                            // zoom
                            float newDistance = spacing(event);
                            if (newDistance > 10f) {
                                currentMatrix.set(savedMatrix);
                                // For example, a pinch that widens from 200 px to 300 px scales
                                // the saved matrix by 1.5 around the starting midpoint.
                                float scale = newDistance / startDistance;
                                currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                // bitmaps linked to master
                                for (ZoomImageView iv: linkedViews) {
                                    iv.scaledWidth = (int) (iv.baseWidth * scale);
                                    iv.scaledHeight = (int) (iv.baseHeight * scale);
                                    iv.currentMatrix.set(iv.savedMatrix);
                                    iv.currentMatrix.postScale(scale, scale, iv.midPoint.x, iv.midPoint.y);
                                }
                                if (!checkZoomMatrix(currentMatrix)) {
                                    undoRejectedMove();
                                    return true;
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only a gesture that never had a second finger can count as a tap.
                        if (pressed) {
                            for (ZoomImageView iv: linkedViews) {
                                float values[] = new float[9];
                                iv.currentMatrix.getValues(values);
                                int x = (int) values[Matrix.MTRANS_X];
                                int y = (int) values[Matrix.MTRANS_Y];
                                int px = (int) event.getX();
                                int py = (int) event.getY();
                                // A tap on a linked view needs the finger inside its scaled
                                // bounds, and the view's translation must have moved under 20 px
                                // (summed x and y) since the previous finger-up: (100, 100) to
                                // (110, 105) gives 15 and counts.
                                boolean hit = px > x && px < x + iv.scaledWidth && py > y && py < y + iv.scaledHeight;
                                int dist = Math.abs(iv.lastX - x) + Math.abs(iv.lastY - y);
                                if( hit && dist < 20 ) {
                                    iv.onChildTapped(iv);
                                }
                                iv.lastX = x;
                                iv.lastY = y;
                            }
                            // A false onDragEnd returns without applying the matrices below.
                            if( ! onDragEnd() ) {
                                return false;
                            }
                        }
                        break;
                }
                // Applying the matrices after every handled event keeps the linked views in step
                // with this one.
                ZoomImageView.this.setImageMatrix(currentMatrix);
                for (ZoomImageView iv: linkedViews) {
                    iv.setImageMatrix(iv.currentMatrix);
                }
                return true;
            }
        });
        return this;
    }

    /**
     * Sets this view's and each linked view's current matrix back to the one it shows, so a move
     * that a check rejected is not applied by a later event.
     */
    private void undoRejectedMove() {
        currentMatrix.set(getImageMatrix());
        for (ZoomImageView iv: linkedViews) {
            iv.currentMatrix.set(iv.getImageMatrix());
        }
    }

    /**
     * Replaces the whole matrix with a plain translation, dropping any scale.
     */
    public ZoomImageView translateTo(int x, int y) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(x, y);
        setImageMatrix(matrix);
        return this;
    }

    public void onChildTapped(ZoomImageView imageView) {
    }

    /**
     * Hook run at finger-up after a one-finger gesture; returning false skips the final matrix
     * application.
     */
    public boolean onDragEnd() {
        return true;
    }

    public ZoomImageView setDragEnabled(boolean flag) {
        dragEnabled = flag;
        return this;
    }

    public ZoomImageView setZoomEnabled(boolean flag) {
        zoomEnabled = flag;
        return this;
    }

    /**
     * Hooks receive the proposed matrix; returning false makes the listener call undoRejectedMove
     * and skip applying it.
     */
    public boolean checkDragMatrix(Matrix matrix) {
        return true;
    }

    public boolean checkZoomMatrix(Matrix matrix) {
        return true;
    }

    /**
     * The scaled size is set from the new bitmap, and the layout params are RelativeLayout
     * fill-parent ones.
     */
    public ZoomImageView setBitmap(Bitmap value) {
        bitmap = value;
        refreshImage();
        scaledWidth = value.getWidth();
        scaledHeight = value.getHeight();
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        return this;
    }

    /**
     * With both sizes the bitmap is stretched to exactly width by height. With one size it is
     * scaled uniformly to match it, so 400x300 with width 800 becomes 800x600. With neither it is
     * used as is. Returns this view.
     */
    public ZoomImageView scaleBitmapTo(Bitmap value, int width, int height) {
        if( width != 0 && height != 0 ) {
            // scale both dimensions
            scaleMatrix = new Matrix();
            float scaleWidth = ((float) width / value.getWidth());
            float scaleHeight = ((float) height / value.getHeight());
            scaleMatrix.postScale(scaleWidth, scaleHeight);
            return setBitmap(Bitmap.createBitmap(value, 0, 0, value.getWidth(),
                    value.getHeight(), scaleMatrix, true));
        }
        else if( width != 0 ) {
            scaleMatrix = new Matrix();
            float scaleWidth = ((float) width / value.getWidth());
            scaleMatrix.postScale(scaleWidth, scaleWidth);
            return setBitmap(Bitmap.createBitmap(value, 0, 0, value.getWidth(),
                    value.getHeight(), scaleMatrix, true));
        }
        else if( height != 0 ) {
            scaleMatrix = new Matrix();
            float scaleHeight = ((float) height / value.getHeight());
            scaleMatrix.postScale(scaleHeight, scaleHeight);
            return setBitmap(Bitmap.createBitmap(value, 0, 0, value.getWidth(),
                    value.getHeight(), scaleMatrix, true));
        }
        else
            return setBitmap(value);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        currentMatrix = matrix;
    }

    /**
     * Copies into currentMatrix without applying it; the matrix shows at the next handled touch
     * event and becomes the start of the next gesture.
     */
    public void setSize(Matrix matrix) {
        currentMatrix.set(matrix);
    }
}
