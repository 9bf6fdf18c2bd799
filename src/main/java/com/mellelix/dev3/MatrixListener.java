/*
 * Callbacks DoubleTapImageView sends while its image is dragged, released or zoomed.
 */
package com.mellelix.dev3;

/**
 * Interface for ImageView resize
 */

public interface MatrixListener {
    void onMoveChanged(DoubleTapImageView view);
    void onMoveEnded(DoubleTapImageView view);
    void onZoomChanged(DoubleTapImageView view);
}
