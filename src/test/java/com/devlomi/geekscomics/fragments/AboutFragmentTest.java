/*
 * Drives the real main activity under Robolectric to the about fragment and checks the intent that
 * each row starts. The test signs in anonymously on a fresh database before building the activity,
 * opens the drawer entry by its label, and then reaches the fragment's view by its tag. click
 * presses a row inside that view and reads the next started activity from the activity's shadow,
 * so each assertion sees the intent that its own click produced. The two link rows are checked
 * only for their shape, and the other rows for exact data.
 */
package com.devlomi.geekscomics.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the about screen, opened from the main screen's drawer; each row starts its intent. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call takes one intent off the shadow's record of started activities, so the rows must
     * be clicked in the same order as their checks read them.
     */
    private static Intent click(AppCompatActivity main, View about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsStartLinkStoreAndEmailIntents() throws Exception {
        TestSupport.freshDatabase();
        FirebaseAuth.getInstance().signInAnonymously();
        TestSupport.idle();
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.find(main.getWindow().getDecorView(), app.getString(R.string.drawer_item_about), true).performClick();
        TestSupport.idle();
        // The lookup depends on the drawer click having placed the fragment under this exact tag;
        // any other tag yields null here, and the test then fails on getView.
        View about = main.getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT").getView();

        // Only the action, the scheme and a non-empty host are checked for these two rows, so
        // their exact addresses can change without failing the test.
        for (int id : new int[]{R.id.developer_lo, R.id.prayfs_lo}) {
            Intent link = click(main, about, id);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http", link.getData().getScheme());
            assertFalse(link.getData().getHost().isEmpty());
        }
        assertEquals(Uri.parse("http://www.exampledev.example"), click(main, about, R.id.website_lo).getData());
        assertEquals(Uri.parse("market://search?q=ExampleDev"), click(main, about, R.id.more_apps_lo).getData());
        Intent rate = click(main, about, R.id.rate_app_lo);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());

        // Feedback goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT extra rather than from the started intent itself.
        Intent chooser = click(main, about, R.id.feedback_lo);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedback@exampledev.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
