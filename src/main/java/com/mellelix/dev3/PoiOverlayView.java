/*
 * Draws an augmented-reality style overlay: each tour spot's location is projected through a
 * camera projection matrix to a screen point, which gets a marker icon, a line up to a label row
 * and a tappable label. The spot list comes from the TourConfig singleton at construction;
 * setCurrentLocation and setProjectionMatrix supply the live inputs, and each call forces a
 * redraw. onDraw rebuilds hitAreas on every pass, and the touch listener maps a press inside a
 * label to that spot's index for the SpotSelectListener. The three toggles take effect only at the
 * next draw, since they do not invalidate.
 */
package com.mellelix.dev3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mellelix.dev3.model.SpotData;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.dev3.util.SpotSelectListener;
import com.mellelix.lintianshan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PoiOverlayView extends View {
    private float[] projectionMatrix = new float[16];
    private List<SpotData> spots;
    private Location lastLocation;
    private Bitmap markerIcon;
    private Rect markerIconBounds;
    /**
     * The marker is drawn 40 px wide and 60 px tall, with its bottom centre on the projected
     * point.
     */
    private final int markerHalfWidth = 20;
    private final int markerHeight = 60;
    private final int labelTopOffset = 60;
    /**
     * Label rows start at y 110 and step by markerHeight + labelGap, which is 75 px: 110, 185,
     * 260, 335.
     */
    private final int firstLabelY = 110;
    private final int labelGap = 15;
    private List<SpotHit> hitAreas;
    private SpotSelectListener spotSelectListener = null;
    private boolean showDistance = true;
    private boolean limitPois = false;
    private boolean rangeFilter = false;
    private int viewWidth;
    Context context;

    public PoiOverlayView(final Context context) {
        super(context);
        this.context = context;

        spots = TourConfig.getInstance().allSpots;
        markerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.here);
        markerIconBounds = new Rect(0, 0, markerIcon.getWidth(), markerIcon.getHeight());

        // Captures the width once after the first layout; until then viewWidth is 0, and onDraw's
        // x < viewWidth test hides every marker.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                viewWidth = getWidth();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only presses are handled; the first matching hit area, which belongs to the
                // nearest drawn spot, wins, and other events pass through by returning false.
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    for( SpotHit hit : hitAreas ) {
                        if( hit.hitRect.contains((int) event.getX(), (int) event.getY()) ) {
                            Log.d(context.getPackageName(), "Touch " + hit.spotIndex);
                            if (spotSelectListener != null) {
                                spotSelectListener.onSpotSelected(hit.spotIndex);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        hitAreas = new ArrayList<>();
    }

    class SpotHit {
        int spotIndex;
        Rect hitRect;

        public SpotHit(int spotIndex, Rect hitRect) {
            this.spotIndex = spotIndex;
            this.hitRect = hitRect;
        }
    }

    /**
     * Draws a white box around text centred on anchorX and returns that box as the hit area. It
     * reaches from labelTopOffset above the anchor to 5 px below it and is 5 px wider on each
     * side: a 200 px label at (500, 110) gives (395, 50, 605, 115). The paint is left black.
     */
    Rect drawLabel(Canvas canvas, String label, int anchorX, int anchorY, Paint paint) {

        int w = (int) paint.measureText(label);
        int x = anchorX - w / 2, y = anchorY;
        Rect r = null;

        paint.setColor(Color.WHITE);
        r = new Rect(x - 5, y - labelTopOffset, anchorX + w / 2 + 5, y + 5);
        canvas.drawRect(r, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(label, x, y - 4, paint);

        return r;
    }


    public void toggleLimitPois() {
        limitPois = !limitPois;
    }

    public void toggleRangeFilter() {
        rangeFilter = !rangeFilter;
    }

    public void toggleShowDistance() {
        showDistance = !showDistance;
    }

    public boolean getLimitPOIS() {
        return limitPois;
    }

    public boolean getRangeFilter() {
        return rangeFilter;
    }

    public boolean getShowDistance() {
        return showDistance;
    }

    /**
     * Sets the location the spots are projected from and redraws the view.
     * @param currentLocation
     */
    public void setCurrentLocation(Location currentLocation) {
        lastLocation = currentLocation;
        invalidate();
    }

    public void setProjectionMatrix(final float[] rotatedProjectionMatrix) {
        projectionMatrix = rotatedProjectionMatrix;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no location nothing is drawn, and hitAreas keeps the rectangles of the previous
        // pass.
        if( lastLocation == null ) {
            return;
        }
        final float[] cameraCoordinateVector = new float[4];

        hitAreas.clear();
        int drawnItems = 0;

        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.WHITE);
        myPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        myPaint.setTextSize(60f);
        myPaint.setStrokeWidth(5);

        // sort the spots by distance
        Map<Float, Integer> spotDistances = new TreeMap();
        for( int si = 0; si < spots.size(); si++ ) {
            SpotData spotData = spots.get(si);
            Location sl = spotData.location;
            float relativeDistance = lastLocation.distanceTo(sl);
            // With the range filter on, spots more than 2000 m away are skipped.
            if( rangeFilter && relativeDistance > 2000f )
              continue;
            spotDistances.put(relativeDistance, si);
        }

        for( Map.Entry<Float, Integer> spotDistance : spotDistances.entrySet() ) {
            int si = spotDistance.getValue();
            SpotData spotData = spots.get(si);
            Location spotLocation = spotData.location;

            final float[] currentLocationInECEF = GeoMath.toVector(lastLocation);
            final float[] pointInECEF = GeoMath.toVector(spotLocation);
            final float[] pointInENU = GeoMath.offset(lastLocation, currentLocationInECEF, pointInECEF);

            // android.opengl.Matrix multiplies the 4x4 projection matrix by the 4-element vector
            // from GeoMath.offset.
            Matrix.multiplyMV(cameraCoordinateVector, 0, projectionMatrix, 0, pointInENU, 0);

            // Only points with a negative third camera coordinate are drawn. Dividing by the
            // fourth component maps the point to canvas pixels: x/w of 0.25 on a 1080 px canvas
            // gives (0.5 + 0.25) * 1080 = 810. y is flipped and is not range-checked.
            if (cameraCoordinateVector[2] < 0) {
                float x = (0.5f + cameraCoordinateVector[0] / cameraCoordinateVector[3]) * canvas.getWidth();
                float y = (0.5f - cameraCoordinateVector[1] / cameraCoordinateVector[3]) * canvas.getHeight();
                if ( x > 0 && x < viewWidth ) {

                    Rect dr = new Rect((int) x - markerHalfWidth, (int) y - markerHeight, (int) x + markerHalfWidth, (int) y);
                    canvas.drawBitmap(markerIcon, markerIconBounds, dr, null);

                    myPaint.setColor(Color.BLACK);
                    // Rows follow the drawing order, so the nearest visible spot gets the top row.
                    int ymark = firstLabelY + (drawnItems * (markerHeight + labelGap));
                    canvas.drawLine(x, (int) y - markerHeight, x, ymark, myPaint);

                    String where = spotData.name;
                    // The distance is appended as, for example, (1.2 km) for 1234 m, formatted in
                    // the default locale.
                    if( showDistance ) {
                        float dist = spotDistance.getKey();
                        float kilo_dist = dist / 1000f;
                        where += String.format("(%.1f km)", kilo_dist);
                    }

                    Rect labelRect = drawLabel(canvas, where, (int) x, ymark, myPaint);
                    drawnItems++;
                    SpotHit sh = new SpotHit(si, labelRect);
                    hitAreas.add(sh);

                    // With limitPois on, drawing stops after four labels.
                    if( limitPois && drawnItems >= 4 )
                        break;
                }
            }
        }
    }

    public void setSpotSelectListener(SpotSelectListener spotSelectListener) {
        this.spotSelectListener = spotSelectListener;
    }
}
