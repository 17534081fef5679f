/*
 * Stand-in for the unserved library Gota (net.alhazmy13.gota), written for this project's calls:
 * ComicDetailsActivity reads whether the asked permissions are granted before a download.
 */
package net.alhazmy13.gota;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a permission check, holding the asked permissions that are not granted.
 */
public class GotaResponse {

    private final List<String> denied;

    GotaResponse(List<String> denied) {
        this.denied = new ArrayList<>(denied);
    }

    public boolean isAllGranted() {
        return denied.isEmpty();
    }

    public boolean hasDeniedPermission() {
        return !denied.isEmpty();
    }
}
