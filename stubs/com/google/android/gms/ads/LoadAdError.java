// Stand-in for the Google Mobile Ads SDK's LoadAdError: why a load gave no ad.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    private LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The only answer of this stand-in: no ad service here, so no ad is available (the SDK's code 3, no fill). */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad is available (ad service stand-in).");
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
