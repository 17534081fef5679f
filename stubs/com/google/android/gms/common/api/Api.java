// Stand-in for Google Play services' Api (sign-in service not rebuilt): names an API that a
// GoogleApiClient is built with, here only Auth.GOOGLE_SIGN_IN_API.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
