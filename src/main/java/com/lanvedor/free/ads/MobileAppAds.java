package com.lanvedor.free.ads;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.utils.PreferencesManager;

/**
 * Single instance created when the class loads. Callers reach it through getINSTANCE.
 */
public class MobileAppAds {
    private static MobileAppAds INSTANCE = new MobileAppAds();

    InterstitialAd interstitialAd;

    public static MobileAppAds getINSTANCE() {
        return INSTANCE;
    }

    private void loadNewInterstitial(Context context) {
        interstitialAd = newInterstitialAd(context);
        loadInterstitial(context);
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context, context.getResources().getString(R.string.banner_ads_id));
    }

    private void loadInterstitial(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad already built is loaded; a new one is built only when there is none yet.
        InterstitialAd ad = interstitialAd != null ? interstitialAd : newInterstitialAd(context);
        ad.loadAd(adRequest);
    }

    private InterstitialAd newInterstitialAd(final Context mContext) {
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mContext.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                // The listener reads the field, not the object it was attached to, so it acts on
                // whichever ad was built most recently.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "newInterstitialAd");
                    mFirebaseAnalytics.logEvent("view_item", bundle);
                    // The counter resets only on this path, after show() has run from the load
                    // callback.
                    PreferencesManager.getInstance(mContext).resetCounter();
                }
            }
        });

        return interstitialAd;
    }

    /**
     * Every call counts as one attempt, so the stored counter advances even when no ad ends up
     * shown.
     */
    private boolean shouldShowInterstitialAdsNow(Context context) {
        PreferencesManager.getInstance(context).incrementCount();
        return PreferencesManager.getInstance(context).isCountReached();
    }

    /**
     * Runs only when the counter says an ad is due. When the ad in interstitialAd has not loaded,
     * a short toast appears and loadNewInterstitial builds a replacement and starts another load.
     */
    public void showInterstitial(Context context) {
        if (shouldShowInterstitialAdsNow(context)) {
            loadInterstitial(context);
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Toast.makeText(context, "Ad did not load", Toast.LENGTH_SHORT).show();
                loadNewInterstitial(context);
            }
        }
    }
}
