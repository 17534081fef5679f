/*
 * Stand-in for Firebase's FirebaseCrash, used under Robolectric in place of the unserved Crash
 * Reporting client: messages go to the log (tag "FirebaseCrash").
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
