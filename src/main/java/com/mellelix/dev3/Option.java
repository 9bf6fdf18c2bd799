package com.mellelix.dev3;

import android.util.TypedValue;
import android.widget.TextView;

import com.mellelix.dev3.model.TourConfig;

import java.util.List;

/**
 * Applies the values of the tour's OPTION line to views.
 */
public class Option {
    /**
     * Option n (index 0 is the unused placeholder) is the text size in sp of each TextView among
     * views. With no option n, or 0, they keep their size.
     */
    public static void applyTextOptions(Object[] views, int n) {
        final List<Integer> options = TourConfig.getInstance().options;
        if (n >= options.size() || options.get(n) == 0)
            return;
        for (Object view : views) {
            if (view instanceof TextView)
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, options.get(n));
        }
    }
}
