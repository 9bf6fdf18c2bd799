// Stand-in for the Google Mobile Ads SDK's banner view: an empty view the size of its AdSize (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
