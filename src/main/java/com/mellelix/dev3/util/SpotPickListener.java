package com.mellelix.dev3.util;

/**
 * Told what SpotPickerDialog's user did: picked the spot with this id, or closed the dialog.
 */
public interface SpotPickListener {
    void onSpotSelected(String id);
    void onDismiss();
}
