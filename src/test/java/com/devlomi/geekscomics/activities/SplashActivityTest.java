/*
 * Launches SplashActivity as the launcher would and checks where it routes, given the appMode node
 * and the auth state. Signed out goes to login and signed in to main, no network shows a retry
 * button, maintenance or a forced update shows a blocking dialog, and an optional update asks
 * signed-in users only. A test first calls appMode, which writes a changed copy of the seed tree
 * to a temp file and points the firebase.database.file property at it, so it must run before
 * launch. The database's ver is set equal to the app's own versionName, or made to differ from it
 * by appending ".1".
 */
package com.devlomi.geekscomics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: the splash's routing and its appMode rules (maintenance, forced and optional update). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory of the fresh database file; appMode writes its temp copies there.
     */
    private File dbDir;
    private String versionName;

    @Before
    public void setUp() throws Exception {
        dbDir = TestSupport.freshDatabase().getParentFile();
        // The installed versionName, used to make the database's ver match or differ from the
        // running app.
        versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    /** Points the database stand-in at a new copy of the tree whose appMode has these values. */
    private void appMode(boolean maintenance, String ver, boolean shouldUpdate) throws Exception {
        // Starts from the current tree so that only the three appMode fields differ; the casts
        // assume the root and its appMode child are JSON objects.
        ObjectNode tree = (ObjectNode) TestSupport.tree();
        ((ObjectNode) tree.get("appMode")).put("maintenance", maintenance).put("ver", ver).put("shouldUpdate", shouldUpdate);
        // Each call makes a new temp file beside the database and repoints the property, leaving
        // earlier files untouched.
        File file = File.createTempFile("appmode", ".json", dbDir);
        new ObjectMapper().writeValue(file, tree);
        System.setProperty("firebase.database.file", file.getAbsolutePath());
    }

    private static void signIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        // Sign-in completes through the looper, so idle before launching.
        TestSupport.idle();
    }

    /** Starts the splash as the launcher does and lets the database answer. */
    private Activity launch() {
        // The package's launch intent gives the splash the same action and category as a start
        // from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestSupport.idle();
        return splash;
    }

    private static String startedClass(Activity activity) {
        // Takes the next started intent off the shadow's queue; a second call returns the one
        // after it, or null when none remain.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null both when nothing was started and when the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private static CharSequence message(Dialog dialog) {
        // AlertDialog puts its body text in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void currentVersionSignedOutRoutesToLogin() throws Exception {
        appMode(false, versionName, false);
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(), startedClass(splash));
        assertNull("the first resume does not check again", startedClass(splash));
    }

    @Test
    public void currentVersionSignedInRoutesToMain() throws Exception {
        appMode(false, versionName, false);
        signIn();
        assertEquals(MainActivity.class.getName(), startedClass(launch()));
    }

    @Test
    public void noNetworkShowsRetryAndRetryRoutesOnceConnected() throws Exception {
        appMode(false, versionName, false);
        // Offline is set before launch so the splash's first check finds no network.
        setConnected(false);
        Activity splash = launch();
        View retry = splash.findViewById(R.id.btn_retry_connect);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_internet_tv_splash).getVisibility());
        // Nothing is started while offline.
        assertNull(startedClass(splash));

        setConnected(true);
        // Going online alone does not route; the retry tap checks again and, with no one signed
        // in, goes on to login.
        retry.performClick();
        TestSupport.idle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(LoginActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void maintenanceAndForcedUpdateBlockSignedOutAndSignedIn() throws Exception {
        // The same checks run signed out and then signed in; the second pass launches again on
        // fresh appMode files.
        for (boolean signedIn : new boolean[]{false, true}) {
            appMode(true, versionName, false);
            if (signedIn) signIn();
            Activity splash = launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Maintenance blocks whatever the auth state: its dialog shows the maintenance text,
            // cannot be cancelled, and nothing is started.
            assertEquals(app.getString(R.string.maintenance_mode_meesage), message(dialog).toString());
            assertFalse(shadowOf(dialog).isCancelable());
            assertNull(startedClass(splash));
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            // The positive button finishes the splash.
            assertTrue(splash.isFinishing());

            // A different ver with shouldUpdate true is a forced update; maintenance is off so
            // this branch is reached.
            appMode(false, versionName + ".1", true);
            splash = launch();
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.important_update_dialog), message(dialog).toString());
            assertFalse(shadowOf(dialog).isCancelable());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            // The positive button opens the store listing for this package through an ACTION_VIEW
            // market URI.
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        }
    }

    @Test
    public void optionalUpdateAsksSignedInUserAndNoOpensMain() throws Exception {
        appMode(false, versionName + ".1", false);
        // Keeps the last dialog so an unchanged reference proves none was shown, whatever earlier
        // tests left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity splash = launch();
        assertSame("signed out: no dialog", before, ShadowDialog.getLatestDialog());
        assertEquals("signed out: on to login", LoginActivity.class.getName(), startedClass(splash));

        signIn();
        splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_update_dialog_message), message(dialog).toString());
        // Unlike the forced update, this dialog can be cancelled, and routing waits for the
        // answer.
        assertTrue(shadowOf(dialog).isCancelable());
        assertNull(startedClass(splash));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), startedClass(splash));
    }
}
