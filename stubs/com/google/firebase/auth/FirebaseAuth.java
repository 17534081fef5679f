/*
 * Stand-in for Firebase's FirebaseAuth, used under Robolectric in place of the unserved Auth client
 * and backend. Sign-ins complete on the main thread after the call returns:
 *  - signInAnonymously gives a new anonymous user with a fresh uid each time;
 *  - signInWithCredential accepts the tokens of the Google / Facebook sign-in stand-ins
 *    ("google-id-token:<id>", "facebook-token:<id>"); the user's uid is derived from provider and
 *    account id (the same account always gets the same uid), its provider entry carries the account
 *    id, and name / e-mail / photo come from the stub.google.* / stub.facebook.* system properties.
 *    A malformed token fails the task.
 * Auth state listeners are called on the main thread once after being added and on every sign-in
 * and sign-out.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int UID_LENGTH = 28;

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < UID_LENGTH; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return complete(new FirebaseUser(uid.toString(), null, null, null, null, null), null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) throw new NullPointerException("credential cannot be null");
        String prefix;
        String settings;
        if (GoogleAuthProvider.PROVIDER.equals(credential.provider)) {
            prefix = GoogleAuthProvider.TOKEN_PREFIX;
            settings = "stub.google.";
        } else {
            prefix = FacebookAuthProvider.TOKEN_PREFIX;
            settings = "stub.facebook.";
        }
        String token = credential.token;
        if (!token.startsWith(prefix) || token.length() == prefix.length()) {
            return complete(null, new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired. (" + credential.provider + ")"));
        }
        String accountId = token.substring(prefix.length());
        FirebaseUser user = new FirebaseUser(
                stableUid(credential.provider, accountId),
                credential.provider,
                accountId,
                System.getProperty(settings + "name", "Test User"),
                System.getProperty(settings + "email", "test.user@localhost"),
                System.getProperty(settings + "photo", "http://localhost/photo.png"));
        return complete(user, null);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized boolean isRegistered(AuthStateListener listener) {
        return listeners.contains(listener);
    }

    /** On the main thread: signs user in (unless failure is given), tells the listeners, then ends the task. */
    private Task<AuthResult> complete(final FirebaseUser user, final Exception failure) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    source.setException(failure);
                    return;
                }
                synchronized (FirebaseAuth.this) {
                    currentUser = user;
                }
                notifyListeners();
                source.setResult(new AuthResult() {
                });
            }
        });
        return source.getTask();
    }

    private void notifyListeners() {
        final List<AuthStateListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (final AuthStateListener listener : snapshot) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    /** The same provider account always maps to the same 28-character uid. */
    private static String stableUid(String provider, String accountId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + accountId).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < UID_LENGTH; i++) {
                uid.append(UID_CHARS.charAt((digest[i] & 0xff) % UID_CHARS.length()));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
