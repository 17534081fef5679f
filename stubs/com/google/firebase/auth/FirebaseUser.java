/*
 * Stand-in for Firebase's FirebaseUser, used under Robolectric in place of the unserved Auth
 * client: the signed-in user. Its provider data starts with the "firebase" entry (the user itself)
 * followed by the entry of the provider it signed in with; an anonymous user has only the first.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    static final String FIREBASE_PROVIDER = "firebase";

    private final String uid;
    private final boolean anonymous;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final List<UserInfo> providerData;

    /** One provider's profile of the user. */
    private static final class ProviderEntry implements UserInfo {
        private final String uid;
        private final String providerId;
        private final String displayName;
        private final String email;
        private final Uri photoUrl;

        ProviderEntry(String uid, String providerId, String displayName, String email, Uri photoUrl) {
            this.uid = uid;
            this.providerId = providerId;
            this.displayName = displayName;
            this.email = email;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmail() {
            return email;
        }
    }

    /** providerId / providerUid are null for an anonymous user. */
    FirebaseUser(String uid, String providerId, String providerUid, String displayName, String email, String photo) {
        this.uid = uid;
        this.anonymous = providerId == null;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photo == null ? null : Uri.parse(photo);
        List<UserInfo> entries = new ArrayList<>();
        entries.add(new ProviderEntry(uid, FIREBASE_PROVIDER, displayName, email, photoUrl));
        if (providerId != null) {
            entries.add(new ProviderEntry(providerUid, providerId, displayName, email, photoUrl));
        }
        this.providerData = Collections.unmodifiableList(entries);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return FIREBASE_PROVIDER;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
