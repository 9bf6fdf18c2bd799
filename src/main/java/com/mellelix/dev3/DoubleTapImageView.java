/*
 * Adds offset-aware bounds and double-tap zoom on top of ZoomImageView's drag and pinch handling.
 * setupBitmap must run first: it records the view size, the offset and the resulting base matrix,
 * which resetMatrix, getScale and handleTap all measure against. The overridden checkDragMatrix
 * and checkZoomMatrix are the gates the parent's touch listener calls; they also refresh
 * matrixValues, which getScale and getTranslateX/Y read, and notify the optional MatrixListener.
 * Zooming past 1x turns dragging on, and zooming to 1x or below turns it off again.
 */
package com.mellelix.dev3;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

/**
 * This class provides easy to use double-tap zoom and panning of a large image.
 * Adds a fixed offset, bounds panning and toggles 2x zoom on double tap.
 */

public class DoubleTapImageView extends ZoomImageView {
    Matrix workMatrix;
    int offsetX;
    int offsetY;
    int viewWidth;
    int viewHeight;
    float[] baseMatrixValues = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    /**
     * Values of the last matrix checked, reset or set by a double tap; getScale and
     * getTranslateX/Y read only this cache.
     */
    float[] matrixValues = new float[9];
    long lastTapTime = 0L;
    MatrixListener listener;

    public DoubleTapImageView(FragmentActivity act) {
        super(act);
    }

    /**
     * Below 1.2x the drag is replaced by a jump to the plain offset and accepted. Otherwise the
     * translation is clamped so the scaled image keeps covering the view, with x kept in
     * [getWidth() - viewWidth * scaleX, 0]: a width and viewWidth of 1080 at scale 2 give -1080 to
     * 0, so tx 50 is pinned at 0. A clamped matrix is applied here and false is returned, so the
     * parent keeps the clamped matrix instead of the raw drag.
     */
    @Override
    public boolean checkDragMatrix(Matrix matrix) {
        workMatrix = new Matrix(matrix);
        workMatrix.getValues(matrixValues);
        boolean allow = false;
        if( getScale() < 1.2f ) {
            // assume unmoved position
            translateTo(offsetX, offsetY);
            matrixValues[Matrix.MTRANS_X] = offsetX;
            matrixValues[Matrix.MTRANS_Y] = offsetY;
            workMatrix.setValues(matrixValues);
            allow = true;
        } else {
            float tx = matrixValues[Matrix.MTRANS_X];
            float ty = matrixValues[Matrix.MTRANS_Y];
            float minTx = getWidth() - viewWidth * matrixValues[Matrix.MSCALE_X];
            float minTy = getHeight() - viewHeight * matrixValues[Matrix.MSCALE_Y];
            boolean allowCheck = false;
            if (tx > 0) {
                matrixValues[Matrix.MTRANS_X] = 0;
                allowCheck = true;
            } else if (tx < minTx) {
                matrixValues[Matrix.MTRANS_X] = minTx;
                allowCheck = true;
            }
            if (ty > 0) {
                matrixValues[Matrix.MTRANS_Y] = 0;
                allowCheck = true;
            } else if (ty < minTy) {
                matrixValues[Matrix.MTRANS_Y] = minTy;
                allowCheck = true;
            }
            if (allowCheck) {
                workMatrix.setValues(matrixValues);
                setImageMatrix(workMatrix);
            } else {
                allow = true;
            }
        }
        if (listener != null) {
            listener.onMoveChanged(this);
        }
        return allow;
    }

    @Override
    public boolean onDragEnd() {
        if (listener != null) {
            listener.onMoveEnded(this);
        }
        return true;
    }

    @Override
    public boolean checkZoomMatrix(Matrix matrix) {
        boolean allow = true;
        workMatrix = new Matrix(matrix);
        workMatrix.getValues(matrixValues);
        // This is the scale of the proposed matrix, since matrixValues was just filled from it;
        // below 1 the view snaps back to the base matrix and the pinch is rejected.
        float zoom = getScale();
        if (zoom < 1) {
            setDragEnabled(false);
            resetMatrix();
            allow = false;
        } else if (zoom > 1.0f){
            setDragEnabled(true);
        } else {
            setDragEnabled(false);
        }
        if (listener != null) {
            listener.onZoomChanged(this);
        }
        return allow;
    }

    public float getTranslateX() {
        return matrixValues[Matrix.MTRANS_X];
    }

    public float getTranslateY() {
        return matrixValues[Matrix.MTRANS_Y];
    }

    public void recycleBitmap() {
        ((BitmapDrawable)getDrawable()).getBitmap().recycle();
    }

    public void resetMatrix() {
        workMatrix = new Matrix();
        workMatrix.setValues(baseMatrixValues);
        setImageMatrix(workMatrix);
        workMatrix.getValues(matrixValues);
    }

    public float getScale() {
        return matrixValues[Matrix.MSCALE_X] / baseMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * scaleBitmapTo returns this same view, so the cast result and the fields set below refer to
     * one object.
     */
    public DoubleTapImageView setupBitmap(Bitmap bm, int width, int height, int offsetXpos, int offsetYpos) {
        DoubleTapImageView imageView = (DoubleTapImageView) scaleBitmapTo(bm, width, height);
        imageView.setDragEnabled(false);
        imageView.setZoomEnabled(true);

        viewWidth = width;
        viewHeight = height;
        offsetX = offsetXpos;
        offsetY = offsetYpos;
        Matrix imageViewMatrix = imageView.getImageMatrix();
        // The offset becomes part of the base matrix, so resetMatrix restores it as well.
        imageViewMatrix.postTranslate(offsetX, offsetY); // set view offset
        imageViewMatrix.getValues(baseMatrixValues);
        imageViewMatrix.getValues(matrixValues);
        imageView.setImageMatrix(imageViewMatrix);
        return imageView;
    }

    public void handleTap() {
        // detect double tap from the time since the previous tap
        long currentTap = (new Date()).getTime();
        Log.d(getContext().getPackageName(), "tap=" + (currentTap - lastTapTime));
        // Taps under 300 ms apart count as a double tap; because lastTapTime is updated on every
        // tap, a third quick tap toggles the zoom again.
        if( currentTap - lastTapTime < 300L ) {
            // double tap
            if( getScale() > 1.5f ) {
                resetMatrix();
            } else {
                Matrix workMatrix = new Matrix();
                workMatrix.setValues(baseMatrixValues);
                workMatrix.postScale(2, 2); // scale 2X
                // postScale also doubled the base translation, so with a base of scale 1 and
                // translation offsetX this leaves offsetX - viewWidth / 2: offsetX 40 and
                // viewWidth 1000 give 80 - 540 = -460.
                workMatrix.postTranslate(-1 * viewWidth / 2 - offsetX, -1 * viewHeight / 2 - offsetY);
                setImageMatrix(workMatrix);
                this.workMatrix = workMatrix;
                workMatrix.getValues(matrixValues);
            }
        }
        lastTapTime = currentTap;
    }

    public void setEventListener(MatrixListener l) {
        this.listener = l;
    }
}
