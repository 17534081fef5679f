// Stand-in for the Facebook SDK's AttributionIdentifiers (sign-in service not rebuilt): one set
// of identifiers per application context. No advertising or attribution id is served here.
package com.facebook.internal;

import android.content.Context;

public final class AttributionIdentifiers {
    private static AttributionIdentifiers recentlyFetched;

    private final Context context;

    private AttributionIdentifiers(Context context) {
        this.context = context;
    }

    public static synchronized AttributionIdentifiers getAttributionIdentifiers(Context context) {
        Context applicationContext = context == null ? null : context.getApplicationContext();
        if (recentlyFetched == null || recentlyFetched.context != applicationContext) {
            recentlyFetched = new AttributionIdentifiers(applicationContext);
        }
        return recentlyFetched;
    }
}
