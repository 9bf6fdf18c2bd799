package com.mellelix.dev3.util;

/**
 * Keys of the extras handed from one screen to the next.
 */
public class IntentKeys {
    /** Position of the chosen spot in TourConfig.visibleSpots. */
    public static final String SPOT_INDEX = "SPOT_INDEX";
}
