// Stand-in for the Google Mobile Ads SDK's AdSize: the standard banner size (320 x 50 dp).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
