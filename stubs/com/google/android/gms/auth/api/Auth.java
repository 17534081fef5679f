// Stand-in for Google Sign-In's Auth entry point (sign-in service not rebuilt): the sign-in
// "screen" is the settings below, read at each use (Java system properties):
//   stub.google.id     (default "100000000000000000001")
//   stub.google.name   (default "Test User")
//   stub.google.photo  (default "http://localhost/photo.png")
//   stub.google.signin ("success" | "fail", default "success")
// The account's id token is "google-id-token:" + id.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            if (!client.hasApi(GOOGLE_SIGN_IN_API)) {
                throw new IllegalStateException("GoogleApiClient was not built with Auth.GOOGLE_SIGN_IN_API");
            }
            // No activity answers this intent here: the caller gets its result handed back
            // (under Robolectric, shadowOf(activity).receiveResult(...)).
            return new Intent(SIGN_IN_ACTION).setPackage(client.getContext().getPackageName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if ("fail".equals(System.getProperty("stub.google.signin", "success"))) {
                return new GoogleSignInResult(null,
                        new Status(CommonStatusCodes.ERROR, "Google sign-in failed (stub.google.signin=fail)"));
            }
            String id = System.getProperty("stub.google.id", "100000000000000000001");
            GoogleSignInAccount account = new GoogleSignInAccount(id, "google-id-token:" + id,
                    System.getProperty("stub.google.name", "Test User"),
                    Uri.parse(System.getProperty("stub.google.photo", "http://localhost/photo.png")));
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    };

    private Auth() {
    }
}
