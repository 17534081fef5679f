/*
 * Runs the main screen for a user signed in with Google, with English comics and comic-of-the-day
 * notifications on. It checks the start of the registration service and the topic written, the
 * drawer's rows, and category expansion and search. It also checks the order of back presses, the
 * tab chosen by the notiCotd extra and the MNOTI broadcast, and removal of the categories listener
 * on destroy. The last check is that rebuilding the main fragment's view leaves the tab listener
 * count unchanged. Helpers measure and lay out the drawer's list tall enough that every row exists
 * as a child view.
 */
package com.devlomi.geekscomics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.fragments.MainFragment;
import com.devlomi.geekscomics.services.FCMRegistrationService;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 3: the main screen of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        UserPreferences.init(app);
        UserPreferences.setComicLanguage("english");
        // This runs before freshDatabase points the messaging file to a new directory. So the
        // "encotd" read later was written by the activity, not by this call.
        UserPreferences.enableCotdNotifications(); // the choice stored earlier; its topic goes to the old file
        TestSupport.freshDatabase();
        // The idle completes the sign-in before any activity is built.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:42", null));
        TestSupport.idle();
        // MainFragment.isVisible is a static field, reset so a value left by an earlier test in
        // the same JVM can't carry over.
        MainFragment.isVisible = false;
    }

    @Test
    public void drawerListsItemsAndCategoriesAndRegistersForMessages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationService.class.getName(), service.getComponent().getClassName());
        // trim drops the trailing line break; exactly one topic line is expected.
        assertEquals("encotd", TestSupport.topics().trim());

        openDrawer(activity);
        // Top-level rows, in order, before anything is expanded.
        assertEquals(List.of("Explore", "Upload a comic", "Top tags", "Categories", "Settings", "About",
                "Send feedback", "Share", "Sign out", "Exit"), new ArrayList<>(drawerRows(activity).keySet()));

        clickDrawerRow(activity, "Categories"); // expands the sub-items read from node categories
        // Indexes 3 to 8 show that the four categories appear right after Categories and before
        // Settings, in this order.
        assertEquals(List.of("Categories", "Gaming", "Movies", "Programming", "Science", "Settings"),
                new ArrayList<>(drawerRows(activity).keySet()).subList(3, 9));

        clickDrawerRow(activity, "Movies");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The "cat" extra holds the tapped category's name.
        assertEquals("Movies", search.getStringExtra("cat"));
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheMainFragmentThenFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        openDrawer(activity);
        clickDrawerRow(activity, "Top tags");
        // Top tags replaces the content with the fragment tagged TOP_TAGS_FRAGMENT.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TOP_TAGS_FRAGMENT"));
        DrawerLayout drawer = openDrawer(activity);

        activity.onBackPressed();
        // The close slides, so each round advances the clock 20 ms and draws the decor view to
        // move the slide on. The loop is capped at 100 rounds, about 2 seconds.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START); i++) { // let the slide finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back press only closed the drawer; the top tags fragment is still shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TOP_TAGS_FRAGMENT").isVisible());

        // The second press must return to MAIN_FRAGMENT without finishing; only the third finishes
        // the activity.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT").isVisible());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notiCotdOpensTheComicOfTheDayTabAtStartAndWhileShown() {
        Intent noti = new Intent(app, MainActivity.class).putExtra("notiCotd", true);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, noti).setup().get();
        TestSupport.idle();
        // Index 2 is the comic-of-the-day tab.
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());

        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        ViewPager pager = shown.get().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem()); // explore
        shown.newIntent(noti); // the MNOTI broadcast
        TestSupport.idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void theCategoriesListenerLastsAsLongAsTheActivity() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // One listener on "categories" belongs to MainActivity or its inner classes while the
        // screen is open, and none after it is destroyed.
        assertEquals(1, TestSupport.listeners("categories", MainActivity.class));
        controller.pause().stop().destroy();
        assertEquals(0, TestSupport.listeners("categories", MainActivity.class));
    }

    @Test
    public void mnotiStillOpensTheComicOfTheDayTabAfterPausesAndResumes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // Two pause and resume cycles come before the broadcast; the tab must still switch to
        // index 2 afterwards.
        controller.pause().resume().pause().resume();
        app.sendBroadcast(new Intent("MNOTI"));
        TestSupport.idle();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void theMainFragmentLeavesNoTabListenerBehindWhenItsViewIsMadeAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Counts TabLayout's private selectedListeners list before and after. Opening About and
        // then popping it makes the main fragment build its view again, and the count must not
        // grow.
        int before = tabSelectedListeners(tabs);
        openDrawer(activity);
        clickDrawerRow(activity, "About");
        activity.getSupportFragmentManager().popBackStackImmediate(); // the main fragment's view again
        TestSupport.idle();
        assertEquals(before, tabSelectedListeners(tabs));
    }

    private static int tabSelectedListeners(TabLayout tabs) throws Exception {
        Field listeners = TabLayout.class.getDeclaredField("selectedListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(tabs)).size();
    }

    private static DrawerLayout openDrawer(MainActivity activity) {
        DrawerLayout layout = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // Passing false opens the drawer at once, without the slide.
        layout.openDrawer(Gravity.START, false);
        TestSupport.idle();
        return layout;
    }

    /** The drawer's rows by their names, in order (laid out tall enough to hold all of them). */
    private static Map<String, View> drawerRows(MainActivity activity) {
        RecyclerView rv = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // An exact 600 by 4000 size lays out every row at once; otherwise only rows that fit would
        // exist as children. Rows without a name view are skipped, and the LinkedHashMap keeps
        // their on-screen order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 4000);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (name != null) rows.put(name.getText().toString(), rv.getChildAt(i));
        }
        return rows;
    }

    private static void clickDrawerRow(MainActivity activity, String name) {
        // A name with no matching row gives null here, and performClick then throws
        // NullPointerException.
        drawerRows(activity).get(name).performClick();
        TestSupport.idle();
    }
}
