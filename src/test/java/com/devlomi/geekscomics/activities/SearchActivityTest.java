/*
 * Drives SearchActivity under Robolectric against a freshly seeded database with the comic
 * language set to English. It checks the tag cloud, results for typed queries, results for
 * category or tag extras given at start and for tapped tags, the not-found and cleared states, and
 * how many favourite listeners result rows hold. Each test builds the screen through start, which
 * runs the lifecycle and then idles so database answers arrive before any assertion. Queries go in
 * through submit, and results are read back from the activity's comics list as sorted name sets,
 * so the order in which they arrive does not matter.
 */
package com.devlomi.geekscomics.activities;

import static com.devlomi.geekscomics.TestSupport.idle;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.adapters.ComicAdapter;
import com.devlomi.geekscomics.model.Comic;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.greenfrvr.hashtagview.HashtagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Job 10: the search screen over the English comics and community nodes of the seed. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new copy of the seed data, so results of one test never carry
        // into the next.
        TestSupport.freshDatabase();
        UserPreferences.init(RuntimeEnvironment.getApplication());
        // The expected name sets below assume this language and are compared whole.
        UserPreferences.setComicLanguage("english");
    }

    @Test
    public void topTagsThenSearchByNamePrefixInComicsAndCommunity() {
        SearchActivity a = start(new Intent());
        HashtagView tags = a.findViewById(R.id.tags_hashtags_search);
        List<String> shown = new ArrayList<>();
        // Each child of the tag view is cast to TextView and its label collected in view order, so
        // a child of another type fails the test here.
        for (int i = 0; i < tags.getChildCount(); i++) shown.add(((TextView) tags.getChildAt(i)).getText().toString());
        assertEquals(7, shown.size()); // hashTagsCount holds 7 tags, fewer than the top 10
        assertTrue(shown.contains("#funny") && shown.contains("#space"));

        // A name prefix, not a whole name: "Save P" must match "Save Point" and nothing else in
        // either node.
        submit(a, "Save P");
        assertEquals(set("Save Point"), names(a));
        submit(a, "community sp"); // only in the community node
        assertEquals(set("Community Spoiler Alert"), names(a));
        // The adapter must agree with the comics list: one row, with nothing left over from the
        // previous query.
        assertEquals(1, a.resultsRecycler.getAdapter().getItemCount());
    }

    @Test
    public void categoryAndTagExtrasAtStartSearchBothNodes() {
        // A category extra searches both nodes without any typing: the eight expected names mix
        // comics with two community entries.
        SearchActivity a = start(new Intent().putExtra("cat", "Gaming"));
        assertEquals(set("Merge Conflict", "Save Point", "Spoiler Alert", "Dark Mode", "Final Cut",
                "Rocket Science", "Community Respawn", "Community Lab Coffee"), names(a));
        // The category also becomes the action bar title.
        assertEquals("Gaming", a.getSupportActionBar().getTitle().toString());

        a = start(new Intent().putExtra("tag", "#Physics"));
        assertEquals(set("Stack Overflow", "Plot Twist", "Gravity Check", "Deploy Friday", "Tabs Or Spaces", "Side Quest",
                "Community Sequel Again"), names(a));
        // When started with a tag, the tag cloud is removed from layout (GONE, not INVISIBLE).
        assertEquals(View.GONE, a.findViewById(R.id.tags_hashtags_search).getVisibility());
    }

    @Test
    public void tagTapFindsComicsNoMatchShowsNotFoundAndCloseClears() {
        SearchActivity a = start(new Intent());
        HashtagView tags = a.findViewById(R.id.tags_hashtags_search);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Finds the #cinema chip by its label; if no chip has that label nothing is clicked
            // and the assertions below fail.
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("#cinema")) tags.getChildAt(i).performClick();
        }
        // The click's query answers through the looper, so idle before reading results.
        idle();
        assertTrue(names(a).contains("Null Pointer") && names(a).contains("Community Plot Twist"));
        // Tapping a tag also writes the tag into the search box.
        assertEquals("#cinema", a.searchView.getQuery().toString());

        // A query with no match leaves the comics list empty and shows the not-found text.
        submit(a, "no such comic");
        assertTrue(names(a).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_found_tv_search).getVisibility());

        // Results are loaded first so that closing has something to clear.
        submit(a, "Save P");
        // The close button must restore the start state: tags visible, the list INVISIBLE (still
        // laid out) and the not-found text GONE.
        a.searchView.findViewById(R.id.search_close_btn).performClick();
        assertTrue(names(a).isEmpty());
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(View.INVISIBLE, a.resultsRecycler.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.not_found_tv_search).getVisibility());
    }

    @Test
    public void aResultRowKeepsOneFavouriteListenerHoweverOftenItIsBound() throws Exception {
        // Favourites live under the signed-in user's uid, so a sign-in must finish before the path
        // can be built.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        String fav = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/fav";
        SearchActivity a = start(new Intent().putExtra("cat", "Gaming"));
        // The activity's static isActive flag must be set once it is running.
        assertTrue(SearchActivity.isActive);
        int before = TestSupport.listeners(fav, ComicAdapter.class); // the rows on screen
        RecyclerView.Adapter adapter = a.resultsRecycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(a.resultsRecycler, adapter.getItemViewType(0));
        // One holder is bound to four positions in turn, as recycling would do; if each bind added
        // a listener the count would rise by four.
        for (int position = 0; position < 4; position++) adapter.onBindViewHolder(holder, position);
        idle();
        // before + 1: the new holder adds exactly one favourites listener however many times it is
        // rebound.
        assertEquals(before + 1, TestSupport.listeners(fav, ComicAdapter.class));
    }

    private static SearchActivity start(Intent extras) {
        // Copies the caller's extras into an explicit intent for SearchActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtras(extras);
        // setup runs create through resume, so menus and first reads are in place.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Types the query into the search box standing in the toolbar and presses the keyboard's search key. */
    private static void submit(SearchActivity a, String query) {
        // The box is looked up only under the action bar; not finding a shown one fails with the
        // message below rather than a NullPointerException.
        SearchView box = inToolbar(a.findViewById(R.id.action_bar));
        assertNotNull("no search box in the toolbar", box);
        EditText text = box.findViewById(R.id.search_src_text);
        // A collapsed search box fails here instead of taking text a user could not type.
        assertTrue(text.isShown());
        text.setText(query);
        // Fires IME_ACTION_SEARCH on the field, as the keyboard's search key does, rather than
        // calling the activity directly.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Depth-first walk of the view tree returning the first SearchView that is shown; a hidden one
     * is never returned, and null comes back when none is found.
     */
    private static SearchView inToolbar(View v) {
        if (v instanceof SearchView && v.isShown()) return (SearchView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView found = inToolbar(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A TreeSet makes the comparison ignore order, and duplicate names collapse into one entry.
     */
    private static TreeSet<String> names(SearchActivity a) {
        TreeSet<String> names = new TreeSet<>();
        for (Comic c : a.comics) names.add(c.getName());
        return names;
    }

    /**
     * Builds the expected TreeSet the same way, so assertEquals compares the two sets by content.
     */
    private static TreeSet<String> set(String... names) {
        TreeSet<String> set = new TreeSet<>();
        for (String n : names) set.add(n);
        return set;
    }
}
