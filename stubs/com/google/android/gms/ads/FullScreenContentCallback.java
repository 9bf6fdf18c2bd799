// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: full-screen ad events.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
