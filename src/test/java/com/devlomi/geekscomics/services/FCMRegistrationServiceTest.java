/*
 * Runs FCMRegistrationService's onHandleIntent directly on a service built by Robolectric, then
 * checks the token node under the signed-in user and the token_sent preference. setUp signs in
 * anonymously on a fresh database, clears the default shared preferences so the flag starts out
 * absent, and reads the token that the tests expect. The second test goes through three cases in
 * order. In the failed-write case the database points at a path under an ordinary file, and
 * afterwards a fresh database and a new sign-in restore a working store.
 */
package com.devlomi.geekscomics.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 17: the messaging token is written under the signed-in user once, and the flag records it. */
@RunWith(RobolectricTestRunner.class)
public class FCMRegistrationServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserPreferences.init(app);
        TestSupport.freshDatabase();
        FirebaseAuth.getInstance().signInAnonymously();
        TestSupport.idle();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().clear().commit();
        // The token is read once here, and tokenNode looks for this exact key.
        token = FirebaseInstanceId.getInstance().getToken();
    }

    @Test
    public void tokenIsWrittenUnderUserAndFlagSet() throws Exception {
        run(new Intent(app, FCMRegistrationService.class)); // as MainActivity starts it

        assertTrue(tokenNode().asBoolean());
        assertTrue(prefs.getBoolean("token_sent", false));
    }

    @Test
    public void flagGatesWritesRefreshResendsFailureRetries() throws Exception {
        // Flag already set: nothing is written.
        prefs.edit().putBoolean("token_sent", true).commit();
        // With token_sent already true and no refreshed extra, the token node stays absent.
        run(new Intent(app, FCMRegistrationService.class));
        assertTrue(tokenNode().isMissingNode());

        // A refreshed token clears the flag and writes again.
        run(new Intent(app, FCMRegistrationService.class).putExtra("refreshed", true));
        assertTrue(tokenNode().asBoolean());
        assertTrue(prefs.getBoolean("token_sent", false));

        // A failed write leaves the flag false, so the next run writes.
        File blocker = File.createTempFile("not-a-dir", ".txt");
        // The new path lies under a regular file, which cannot hold a directory, so the database
        // write fails.
        System.setProperty("firebase.database.file", new File(blocker, "db.json").getPath());
        run(new Intent(app, FCMRegistrationService.class).putExtra("refreshed", true));
        // The default of true would fail this check if the key were missing, so passing shows that
        // the flag was stored as false.
        assertFalse(prefs.getBoolean("token_sent", true));
        TestSupport.freshDatabase();
        FirebaseAuth.getInstance().signInAnonymously();
        TestSupport.idle();
        // This run has no refreshed extra and writes only because the failed run left the flag
        // false.
        run(new Intent(app, FCMRegistrationService.class));
        assertTrue(tokenNode().asBoolean());
        assertTrue(prefs.getBoolean("token_sent", false));
    }

    private void run(Intent intent) {
        // onHandleIntent is called by hand on the created service, because create alone does not
        // deliver the intent; idle runs before any check reads the database.
        Robolectric.buildService(FCMRegistrationService.class, intent).create().get().onHandleIntent(intent);
        TestSupport.idle();
    }

    private JsonNode tokenNode() throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // path never returns null, so a missing user node or token gives a missing node rather
        // than an exception.
        return TestSupport.tree().path("users").path(uid).path("notificationTokens").path(token);
    }
}
