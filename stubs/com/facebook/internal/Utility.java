// Stand-in for the Facebook SDK's internal Utility (sign-in service not rebuilt): the two helpers
// that com.facebook.appevents calls.
package com.facebook.internal;

public final class Utility {

    private Utility() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static <T> boolean areObjectsEqual(T a, T b) {
        return a == null ? b == null : a.equals(b);
    }
}
