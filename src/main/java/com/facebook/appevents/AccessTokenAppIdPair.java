/*
 * Immutable key pairing an access token string with an app id, used to group app events per token
 * and app. equals and hashCode both treat the two fields null-safely, and serialization goes
 * through SerializationProxy, which rebuilds the pair through the constructor on read.
 */
package com.facebook.appevents;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import java.io.Serializable;

class AccessTokenAppIdPair implements Serializable {
    private final String accessTokenString;
    private final String appId;

    public AccessTokenAppIdPair(AccessToken accessToken) {
        this(accessToken.getToken(), FacebookSdk.getApplicationId());
    }

    public AccessTokenAppIdPair(String accessToken, String appId) {
        // Empty tokens become null, so an empty and a null token give equal pairs with the same
        // hash.
        this.accessTokenString = Utility.isNullOrEmpty(accessToken) ? null : accessToken;
        this.appId = appId;
    }

    /**
     * Java serialization writes the proxy in place of this object.
     */
    private Object writeReplace() {
        return new SerializationProxy(this.accessTokenString, this.appId);
    }

    public String getAccessTokenString() {
        return this.accessTokenString;
    }

    public String getAppId() {
        return this.appId;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (!(o instanceof AccessTokenAppIdPair)) {
            return false;
        }
        AccessTokenAppIdPair accessTokenAppIdPair = (AccessTokenAppIdPair) o;
        if (Utility.areObjectsEqual(accessTokenAppIdPair.accessTokenString, this.accessTokenString) && Utility.areObjectsEqual(accessTokenAppIdPair.appId, this.appId)) {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int appIdHash = 0;
        int hashCode = this.accessTokenString == null ? 0 : this.accessTokenString.hashCode();
        String str = this.appId;
        if (str != null) {
            appIdHash = str.hashCode();
        }
        // A null field counts as 0, and XOR of the two field hashes gives equal pairs the same
        // hash.
        return hashCode ^ appIdHash;
    }

    static class SerializationProxy implements Serializable {
        private final String accessTokenString;
        private final String appId;

        private SerializationProxy(String accessTokenString, String appId) {
            this.accessTokenString = accessTokenString;
            this.appId = appId;
        }

        /**
         * Deserialization replaces the proxy with a new pair built through the public constructor,
         * so the token normalization runs again.
         */
        private Object readResolve() {
            return new AccessTokenAppIdPair(this.accessTokenString, this.appId);
        }
    }
}
