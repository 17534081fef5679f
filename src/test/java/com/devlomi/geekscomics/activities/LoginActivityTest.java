/*
 * Drives the login screen against a fresh database, with Arabic comics stored beforehand. The
 * stub.* properties each test sets choose the names, photo, id and outcome of the Google and
 * Facebook sign-ins, and firebase.database.denied makes writes fail. Successful paths must write a
 * userInfo node, then show a language dialog that cannot be cancelled, and only open MainActivity
 * once "English only" is saved. Failure paths must show their toasts, close the progress dialog
 * and leave nobody signed in. System properties are JVM-wide, so tearDown clears every one after
 * each test.
 */
package com.devlomi.geekscomics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: sign-in with Google, Facebook or "skip", the comics-language question, and the failure toasts. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Every property any test may set; all are cleared after each test so none carries over into
     * the next.
     */
    private static final String[] PROPERTIES = {"stub.google.id", "stub.google.name", "stub.google.photo",
            "stub.google.signin", "stub.facebook.id", "stub.facebook.name", "stub.facebook.login",
            "firebase.database.denied"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Arabic is stored first, so the later assertFalse(isArabicComics) shows it was the dialog
        // that changed the preference.
        UserPreferences.setComicLanguage("arabic");
    }

    @After
    public void tearDown() {
        for (String p : PROPERTIES) System.clearProperty(p);
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The Google button must start an activity for result with request code 0. The same intent
     * also lands in the plain started list and is drained there; otherwise a later
     * getNextStartedActivity would return it instead of the main screen. The result is answered
     * with RESULT_OK and an empty Intent.
     */
    private static void clickGoogleAndAnswer(LoginActivity login) {
        login.findViewById(R.id.google_sign_in_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        shadowOf(login).getNextStartedActivity(); // the same sign-in intent, from the plain list
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        TestSupport.idle();
    }

    private static JsonNode userInfo(FirebaseUser user) throws Exception {
        return TestSupport.tree().path("users").path(user.getUid()).path("userInfo");
    }

    /** Answers the comics-language dialog with "English only"; the main screen must open only then. */
    private static Intent chooseEnglishOnlyAndGetMain(LoginActivity login) {
        // Before the dialog is answered, no activity may have been started.
        assertNull("main screen before the language was chosen", shadowOf(login).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed without choosing.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.english_only_radio).performClick();
        dialog.findViewById(R.id.save_button_choose_language).performClick();
        TestSupport.idle();
        // The preference must now differ from the Arabic stored in setUp.
        assertFalse(UserPreferences.isArabicComics());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void googleSignInWritesUserInfoAsksLanguageThenOpensMain() throws Exception {
        System.setProperty("stub.google.name", "Ada Reader");
        System.setProperty("stub.google.photo", "http://localhost/ada.png");
        LoginActivity login = start();
        clickGoogleAndAnswer(login);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        JsonNode info = userInfo(user);
        assertEquals("Ada Reader", info.path("userName").asText());
        assertEquals("http://localhost/ada.png", info.path("userPhoto").asText());
        assertEquals("english", info.path("lang").asText());
        // The main screen intent must carry the signed-in user's uid as "uid".
        assertEquals(user.getUid(), chooseEnglishOnlyAndGetMain(login).getStringExtra("uid"));
    }

    @Test
    public void facebookLoginWritesUserInfoAsksLanguageThenOpensMain() throws Exception {
        System.setProperty("stub.facebook.id", "31415926");
        System.setProperty("stub.facebook.name", "Bob Panel");
        LoginActivity login = start();
        login.findViewById(R.id.fb_login_btn).performClick();
        TestSupport.idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        JsonNode info = userInfo(user);
        assertEquals("Bob Panel", info.path("userName").asText());
        // The Facebook photo URL must contain the Facebook id followed by "/picture".
        assertTrue(info.path("userPhoto").asText().contains("/31415926/picture"));
        assertEquals("Bob Panel", chooseEnglishOnlyAndGetMain(login).getStringExtra("userName"));
    }

    @Test
    public void skipConfirmsThenSignsInAnonymously() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.skip_login_tv).performClick();
        TestSupport.idle();
        // The first tap only asks for confirmation; the anonymous sign-in happens on the positive
        // button.
        assertNull("no sign-in before the confirmation", FirebaseAuth.getInstance().getCurrentUser());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        assertEquals("english", userInfo(user).path("lang").asText());
        chooseEnglishOnlyAndGetMain(login);
    }

    @Test
    public void aFailedUserInfoWriteClosesTheProgressAndShowsTheError() throws Exception {
        // Writes under "users" are refused. The progress dialog must close, error_signin must be
        // toasted, no screen may open and the users node must stay absent.
        System.setProperty("firebase.database.denied", "users");
        LoginActivity login = start();
        login.findViewById(R.id.skip_login_tv).performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertFalse(login.progressDialog.isShowing());
        assertEquals(app.getString(R.string.error_signin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(TestSupport.tree().path("users").isMissingNode());
    }

    @Test
    public void failedSignInsShowTheirToastsAndSignNobodyIn() throws Exception {
        LoginActivity login = start();

        // Here the Google sign-in step itself fails, which must give signin_failed.
        System.setProperty("stub.google.signin", "fail");
        clickGoogleAndAnswer(login);
        assertEquals(app.getString(R.string.signin_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.progressDialog.isShowing());

        System.setProperty("stub.google.signin", "success");
        System.setProperty("stub.google.id", ""); // a token the auth service rejects
        clickGoogleAndAnswer(login);
        assertEquals(app.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.progressDialog.isShowing());

        // A cancelled Facebook login must toast the cancelled string.
        System.setProperty("stub.facebook.login", "cancel");
        login.findViewById(R.id.fb_login_btn).performClick();
        TestSupport.idle();
        assertEquals(app.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());

        // A Facebook error toast starts with the error string, so only its prefix is compared.
        System.setProperty("stub.facebook.login", "error");
        login.findViewById(R.id.fb_login_btn).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.error)));

        // After all four failures nobody is signed in and nothing was written under users.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(TestSupport.tree().path("users").isMissingNode());
    }
}
