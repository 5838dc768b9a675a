// Stand-in for Google Mobile Ads' AdRequest, which is not served here: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The stand-in's answer to every load: no ad is ever served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
