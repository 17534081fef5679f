// Stand-in for Google Sign-In's GoogleSignInOptions (sign-in service not rebuilt): built as the
// app asks; the stand-in sign-in needs none of it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
