// Stand-in for the Facebook SDK's LoginManager (sign-in service not rebuilt). The login runs here
// instead of in a Facebook screen; its answer comes back through the CallbackManager as the
// screen's activity result would. The answer is what these settings say, read at each login
// (Java system properties):
//   stub.facebook.id    (default "200000000000000002")
//   stub.facebook.login ("success" | "cancel" | "error", default "success")
// A successful login's token is "facebook-token:" + id and becomes the current AccessToken;
// logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static final String EXTRA_ERROR = "com.facebook.login.error";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * Logs in with the given read permissions and hands the answer to the callback manager
     * (may be null) under the login request code.
     */
    public void logIn(CallbackManager callbackManager, Collection<String> permissions) {
        String outcome = System.getProperty("stub.facebook.login", "success");
        String userId = System.getProperty("stub.facebook.id", "200000000000000002");
        int resultCode = Activity.RESULT_OK;
        Intent data = new Intent();
        if ("cancel".equals(outcome)) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        } else if ("error".equals(outcome)) {
            data.putExtra(EXTRA_ERROR, "Facebook login failed (stub.facebook.login=error)");
        } else {
            data.putExtra(EXTRA_TOKEN, "facebook-token:" + userId);
            data.putExtra(EXTRA_USER_ID, userId);
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        if (callbackManager == null
                || !callbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data)) {
            onActivityResult(resultCode, data, null);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (data.hasExtra(EXTRA_ERROR)) {
            if (callback != null) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            }
        } else {
            List<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                    new HashSet<>(permissions));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        }
        return true;
    }
}
