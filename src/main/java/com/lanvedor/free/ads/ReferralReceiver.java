package com.lanvedor.free.ads;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class stores the referral parameters.
 *
 */
public class ReferralReceiver extends BroadcastReceiver {
    /**
     * Provide the name of the SharedPreferences file
     */
    private static final String PREFS_FILE_NAME = "ReferralParamsFile";

    /**
     * The expected parameters. Referral parameters could contain additional parameters other than expected ones.
     */
    public static final String EXPECTED_PARAMETERS[] = new String[]{
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content",
            "utm_campaign"
    };

    /**
     * Clear the referral params file.
     *
     * @param context
     */
    public static void clearReferralFile(Context context) {
        // Failures are printed and ignored, so callers never see an exception from clearing.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Retrieve the referral params as a map.
     * The parameters returned are only the expected parameters. If any of the expected parameter is missing then that key
     * might be missing from the map.
     *
     * @param context
     * @return Map of parameter names to values
     */
    public static Map<String, String> retrieveReferralParams(Context context) {
        // Returns an empty map, never null, when nothing has been stored.
        Map<String, String> referralParams = new HashMap<String, String>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        for (String key : EXPECTED_PARAMETERS) {
            String value = sharedPreferences.getString(key, null);
            if (value != null) {
                referralParams.put(key, value);
            }
        }
        return referralParams;
    }

    /**
     * Stores the referral parameters. The referral parameters are saved as shared preferences.
     *
     * @param context
     * @param params
     */
    public static void storeReferralParams(Context context, Map<String, String> params) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();

        // Only the names in EXPECTED_PARAMETERS are written and other keys in params are dropped.
        // Nothing is cleared first, so an expected key absent from params keeps its earlier stored
        // value.
        for (String key : EXPECTED_PARAMETERS) {
            String value = params.get(key);
            if (value != null) {
                sharedPreferencesEditor.putString(key, value);
            }
        }
        // commit writes synchronously before returning.
        sharedPreferencesEditor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> params = new HashMap<String, String>();

        // Only the install-referrer broadcast is handled. Any other action leaves storage
        // untouched.
        if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null && referrer.length() != 0) {

                String params_str;
                try {
                    // UTF-8 is always supported; a malformed escape such as "%2" ends here.
                    params_str = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return;
                }
                try {
                    String list_params[] = params_str.split("&");
                    for (String param : list_params) {
                        // For example, "utm_source=x&utm_medium" gives utm_source=x and
                        // utm_medium=AndroidApp. A piece with two '=' such as "a=b=c" is skipped.
                        String keyval[] = param.split("=");
                        if (keyval.length == 1) {
                            params.put(keyval[0], "AndroidApp");
                        } else if (keyval.length == 2) {
                            params.put(keyval[0], keyval[1]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores whatever pairs were parsed, even if parsing stopped partway.
                storeReferralParams(context, params);

                ActivityInfo activityInfo = null;
                try {
                    // If this component or its meta-data cannot be found, forwarding is skipped
                    // after storing.
                    activityInfo = context.getPackageManager().getReceiverInfo(new ComponentName(context, ReferralReceiver.class), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (activityInfo == null || activityInfo.metaData == null) {
                    return;
                }
                // Forward the referral to every receiver class listed in the meta-data
                Bundle bundle = activityInfo.metaData;
                // Each meta-data value must name a BroadcastReceiver class with a public
                // no-argument constructor. It receives the same context and intent. A failure is
                // printed and the loop goes on to the next entry.
                for (String key : bundle.keySet()) {
                    String value = bundle.getString(key);
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(value).newInstance();

                        receiver.onReceive(context, intent);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
