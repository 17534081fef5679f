/*
 * Opens the settings fragment from the main activity's drawer and checks the comic language
 * dialog, the notification language dialog and the comic of the day checkbox. setUp sets
 * preferences, signs in anonymously and resets the static isVisible flag before building the
 * activity. Each test therefore starts with the comic language "arabic", English notifications and
 * notifications on. The dialog helpers act on the latest dialog shown, and setConnected swaps the
 * active network on the connectivity shadow, so the same dialog can be tried offline and online.
 */
package com.devlomi.geekscomics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.activities.MainActivity;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 13: the settings screen, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity main;
    private View settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        FirebaseAuth.getInstance().signInAnonymously();
        TestSupport.idle();
        // With the comic language "arabic", the screen first shows the English-and-Arabic label
        // that the first test checks.
        UserPreferences.setComicLanguage("arabic");
        UserPreferences.setLanguage("English");
        UserPreferences.enableCotdNotifications();
        // The flag is static, so any value left by an earlier test is reset before the activity is
        // built.
        SettingsFragment.isVisible = false;

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.find(main.getWindow().getDecorView(), app.getString(R.string.drawer_item_settings), true).performClick();
        TestSupport.idle();
        // Every test reads this view, so the drawer click must have placed the settings fragment
        // under this tag.
        settings = main.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT").getView();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Picks a radio button in the latest dialog and presses its save button. */
    private static void chooseInDialog(int radioId) {
        pressSaveInDialog(radioId);
        TestSupport.idle();
    }

    /** The same, without waiting for what the save sets going. */
    private static void pressSaveInDialog(int radioId) {
        // Only the latest dialog is used, so a click that opens the dialog must come just before
        // this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        // The radio button is clicked before save, so the value saved is the one just chosen.
        dialog.findViewById(R.id.save_button_choose_language).performClick();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the connected case builds a Wi-Fi network in the
        // CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void comicsLanguageDialogChangesComicLanguage() {
        assertEquals(app.getString(R.string.english_and_arabic), text(R.id.comics_lang_tv_settings));
        settings.findViewById(R.id.settings_choose_comic_language_linear).performClick();
        chooseInDialog(R.id.english_only_radio);
        assertFalse(UserPreferences.isArabicComics());
        assertEquals(app.getString(R.string.english_only), text(R.id.comics_lang_tv_settings));
    }

    @Test
    public void notificationsLanguageIsWrittenForTheUserOnlyWhenOnline() throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Offline, the choice is not written under the user, an error message is shown and the
        // label keeps English.
        setConnected(false);
        settings.findViewById(R.id.settings_choose_notifications_language_linear).performClick();
        chooseInDialog(R.id.arabic_radio_lang);
        assertTrue(TestSupport.tree().path("users").path(uid).path("lang").isMissingNode());
        assertNotNull(TestSupport.find(main.getWindow().getDecorView(), app.getString(R.string.lang_not_saved_connection_error), false));
        assertEquals(app.getString(R.string.english), text(R.id.tv_lang_settings));

        // Online, the same choice writes "Arabic" under users/uid/lang and updates the label.
        setConnected(true);
        settings.findViewById(R.id.settings_choose_notifications_language_linear).performClick();
        chooseInDialog(R.id.arabic_radio_lang);
        assertEquals("Arabic", TestSupport.tree().path("users").path(uid).path("lang").asText());
        assertEquals(app.getString(R.string.arabic), text(R.id.tv_lang_settings));
    }

    @Test
    public void notificationsLanguageSavedAsTheScreenIsLeftIsStillStored() throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        setConnected(true);
        settings.findViewById(R.id.settings_choose_notifications_language_linear).performClick();
        // Save is pressed without idle and the back stack is popped at once, so a write that is
        // still pending must complete after the fragment is gone.
        pressSaveInDialog(R.id.arabic_radio_lang);
        main.getSupportFragmentManager().popBackStackImmediate(); // back before the write completes
        TestSupport.idle();
        assertEquals("Arabic", TestSupport.tree().path("users").path(uid).path("lang").asText());
        assertTrue(UserPreferences.isArabicLanguage());
    }

    @Test
    public void cotdToggleChangesTopicSubscription() throws Exception {
        CheckBox box = settings.findViewById(R.id.settings_checkbox_cotd);
        // enableCotdNotifications in setUp leaves the box checked and arcotd subscribed.
        assertTrue(box.isChecked());
        assertTrue(TestSupport.topics().contains("arcotd"));

        // Clicking the row, not the box itself, toggles both the checkbox and the topic
        // subscription.
        settings.findViewById(R.id.cotd_relative).performClick();
        assertFalse(box.isChecked());
        assertEquals("", TestSupport.topics().trim());

        settings.findViewById(R.id.cotd_relative).performClick();
        assertTrue(box.isChecked());
        assertEquals("arcotd", TestSupport.topics().trim());
    }
}
