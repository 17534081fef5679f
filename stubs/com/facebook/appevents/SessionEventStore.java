// Stand-in for the Facebook SDK's store of session events (sign-in service not rebuilt): one
// store per application context, given to each SessionEventsState it opens.
package com.facebook.appevents;

import android.content.Context;

class SessionEventStore {
    private static SessionEventStore store;

    private final Context context;

    private SessionEventStore(Context context) {
        this.context = context;
    }

    public static synchronized SessionEventStore getStore(Context context) {
        Context applicationContext = context == null ? null : context.getApplicationContext();
        if (store == null || store.context != applicationContext) {
            store = new SessionEventStore(applicationContext);
        }
        return store;
    }
}
