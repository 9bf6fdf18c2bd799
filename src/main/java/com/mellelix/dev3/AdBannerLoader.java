/*
 * Builds a standard-size AdMob banner from ad ids held in the TourConfig singleton, and loads a
 * caption image into a given ImageView. loadBanner first writes the first configured id into the
 * meta-data bundle returned by getApplicationInfo under the ads application-id key, then takes the
 * third id as the banner's unit id and logs it through TourConfig. A banner is only built and
 * requested when that unit id is non-empty and an active network exists; otherwise the caller gets
 * null and must handle it. Load success and failure are reported only to the TourConfig log.
 */
package com.mellelix.dev3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.mellelix.dev3.model.TourConfig;

public class AdBannerLoader extends View {
    private Context context;

    public AdBannerLoader(Context context) {
        super(context);
        this.context = context;
    }

    public View loadBanner() {
        ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // A missing package entry, or a null meta-data bundle or id list, is only logged here, and
        // the method goes on to read the unit id.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID",
                TourConfig.getInstance().admobIds.get(0));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(context.getPackageName(), "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(context.getPackageName(), "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        final TourConfig config = TourConfig.getInstance();
        String unit_id = config.admobIds.get(2);
        config.appendLog("AdBanner:" + unit_id);

        BaseAdView mAdView = new AdView(context);
        // getActiveNetworkInfo gives null when no network is active, so a device that is offline
        // also gets null back.
        if (unit_id.equals("") || netInfo == null) {
            return null;
        } else {
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(unit_id);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    config.appendLog("AdBanner error:" + adError.toString());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    config.appendLog("AdBanner loaded");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            return mAdView;
        }
    }

    /**
     * Resolves the fixed name caption.jpg through the given PathResolver, lets Glide load it into
     * photo, and stretches it over the whole view with FIT_XY.
     */
    public void loadCaption(ImageView photo, PathResolver pathResolver) {
        Glide.with(context).load(pathResolver.resolve("caption.jpg")).into(photo);
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
