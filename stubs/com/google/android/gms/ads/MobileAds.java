// Stand-in for Google Mobile Ads' MobileAds, which is not served here: there is no ad service to start.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "stand-in: no ad service, " + applicationId);
    }
}
