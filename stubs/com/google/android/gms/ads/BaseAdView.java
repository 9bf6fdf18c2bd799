// Stand-in for the Google Mobile Ads SDK's BaseAdView (the SDK is not served here). The ad service is
// not rebuilt: the view stays empty and every load answers onAdFailedToLoad with "no ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public abstract class BaseAdView extends View {
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the size and the unit id are not needed. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }
}
