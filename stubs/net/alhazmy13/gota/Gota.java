/*
 * Stand-in for the unserved library Gota (net.alhazmy13.gota), written for this project's calls:
 * ComicDetailsActivity asks for the storage permission before a download.
 */
package net.alhazmy13.gota;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a permission check from the device's current permission state, read at the moment of
 * the call; the listener is called before checkPermission returns.
 */
public class Gota {

    public interface OnRequestPermissionsBack {
        void onRequestBack(GotaResponse response);
    }

    private final Activity activity;

    public Gota(Activity activity) {
        this.activity = activity;
    }

    public void checkPermission(String[] permissions, OnRequestPermissionsBack listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        listener.onRequestBack(new GotaResponse(denied));
    }
}
