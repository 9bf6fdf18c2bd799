// Stand-in for the Google Mobile Ads SDK's LoadAdError: why a load gave no ad.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The SDK's code for a request that was fine but found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The only answer of this stand-in: no ad service here, so no ad is available. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad is available (ad service stand-in).");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
