// Stand-in for AdMob's AdRequest (ad service not rebuilt): a request for an ad, built with its
// Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
