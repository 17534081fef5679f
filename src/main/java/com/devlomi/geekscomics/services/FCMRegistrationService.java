/*
 * Background service that sends the device's Firebase messaging token to the user record for
 * UserPreferences.getUid() and remembers the outcome in default shared preferences under
 * token_sent. onHandleIntent loads the preferences and token, clears the flag when the intent
 * carries refreshed set to true, and calls sendRegistrationToServer only while the flag is false.
 */
package com.devlomi.geekscomics.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationService extends IntentService {

    SharedPreferences sharedPreferences;

    public FCMRegistrationService() {
        // The string names the IntentService worker thread.
        super("FCM");


    }


    private void sendRegistrationToServer(String token) {
        if (token != null) {

            // The token becomes a key with value true under notificationTokens, so a user's tokens
            // form a set and writing the same token twice leaves one entry. A failure stores
            // false, so the next run tries again.
            FirebaseRefs.usersRef.child(UserPreferences.getUid())
                    .child("notificationTokens").child(token).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                    if (task.isSuccessful()) {
                        sharedPreferences.edit().putBoolean("token_sent", true).apply();
                        stopSelf();
                    } else {
                        sharedPreferences.edit().putBoolean("token_sent", false).apply();
                        Log.e("Registration Service", "Response : Send Token Failed");
                        stopSelf();

                    }
                }
            });
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEMS", "" + (token != null));

        // Must be set before sendRegistrationToServer runs, because its completion listener writes
        // through this field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (intent.getExtras() != null) {

            if (intent.getExtras().getBoolean("refreshed")) {
                sharedPreferences.edit().putBoolean("token_sent", false).apply();

            }
        }
        if (!sharedPreferences.getBoolean("token_sent", false)) {

            sendRegistrationToServer(token);


        }

    }


}
