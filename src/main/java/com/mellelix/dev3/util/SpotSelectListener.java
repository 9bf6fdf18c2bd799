package com.mellelix.dev3.util;

/**
 * Told which spot, by its position in TourConfig.allSpots, was touched in PoiOverlayView.
 */
public interface SpotSelectListener {
    void onSpotSelected(int spotIndex);
}
