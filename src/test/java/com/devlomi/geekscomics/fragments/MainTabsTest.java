/*
 * Exercises the tabs of the main fragment, the favourites flow and the top tags drawer screen
 * against a file-backed database that each test starts fresh. setUp sets English comics, signs in
 * a Google user and resets two static flags before any activity exists. A test that needs extra
 * data edits the database file with Jackson, then calls start to build MainActivity, and finds
 * each tab fragment among the main fragment's child fragments. Rows are read through
 * findViewHolderForAdapterPosition, so a row must be laid out before it is read, and the layout
 * helper forces a tall pass for that. Database state is checked through TestSupport.tree, and
 * listener counts through TestSupport.listeners.
 */
package com.devlomi.geekscomics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.activities.ComicDetailsActivity;
import com.devlomi.geekscomics.activities.MainActivity;
import com.devlomi.geekscomics.activities.SearchActivity;
import com.devlomi.geekscomics.adapters.ExploreAdapter;
import com.devlomi.geekscomics.adapters.PagedComicAdapter;
import com.devlomi.geekscomics.model.Comic;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 4-7 and 15: the tabs of MainFragment inside MainActivity (signed-in user, English comics)
 * and the top tags screen the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Reads and rewrites the database file as a JSON tree, so tests can add nodes before the
     * activity starts.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * The file that freshDatabase returns; the tests write to it only before start builds the
     * activity.
     */
    private File db;
    private String uid;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Preferences are set before any activity is built, so the tabs read the English nodes
        // such as encomics and encommunity from their first load.
        UserPreferences.init(RuntimeEnvironment.getApplication());
        UserPreferences.setComicLanguage("english");
        db = TestSupport.freshDatabase();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:42", null));
        TestSupport.idle();
        // The uid is read after idle, once sign-in has produced a current user; every favourites
        // path below is built from it.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both flags are static and would carry over from an earlier test without this reset;
        // listMode false means that each test starts in grid mode.
        SearchActivity.isActive = false;
        ExploreAdapter.listMode = false;
    }

    @Test
    public void communityTabShowsTheNodeRefreshesOnPullAndTogglesFavourites() throws Exception {
        start();
        View page = tab(CommunityFragment.class).getView();
        RecyclerView grid = page.findViewById(R.id.rv_community);
        assertEquals(6 + 1, grid.getAdapter().getItemCount()); // six comics and the loading row
        assertEquals("Community Lab Coffee", name(grid, 0)); // newest key first
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_to_refresh_community);
        assertFalse("spinner off once the first page is shown", swipe.isRefreshing());

        // The key -Km00 sorts after every stored key, so with newest key first it should become
        // row 0 once the list is reloaded.
        FirebaseDatabase.getInstance().getReference().child("encommunity/-Km00").setValue(comic("-Km00", "Fresh One"));
        TestSupport.idle();
        assertEquals(7, grid.getAdapter().getItemCount()); // read once: shown only after a refresh
        // The pull calls the refresh listener directly, so a count that rises from 7 to 8 shows
        // that the refresh reads the node again.
        pullToRefresh(swipe);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("Fresh One", name(grid, 0));
        assertFalse(swipe.isRefreshing());

        // Row 0 is now -Km00: the first click writes true under the user's fav node, and the
        // second click removes the key.
        View fav = row(grid, 0).findViewById(R.id.fav_row);
        fav.performClick();
        TestSupport.idle();
        assertTrue(TestSupport.tree().at("/users/" + uid + "/fav/-Km00").asBoolean());
        fav.performClick();
        TestSupport.idle();
        assertTrue(TestSupport.tree().at("/users/" + uid + "/fav/-Km00").isMissingNode());
    }

    @Test
    public void exploreTabPagesTheComicsNodeAndSwitchesToList() throws Exception {
        ObjectNode root = (ObjectNode) mapper.readTree(db);
        for (int i = 0; i < 20; i++) { // 45 comics: pages of 20 have something left to load
            // The keys -Kz00 to -Kz19 sort after the stored keys, so with newest first the last
            // one written, Extra 19, is row 0.
            String key = String.format("-Kz%02d", i);
            ((ObjectNode) root.get("encomics")).set(key, mapper.valueToTree(comic(key, "Extra " + i)));
        }
        // The file is written back before start, so the activity's first load sees 45 comics.
        mapper.writeValue(db, root);
        start();
        View page = tab(ExploreFragment.class).getView();
        RecyclerView grid = page.findViewById(R.id.rv_explore);
        assertFalse("spinner off once the first page is shown",
                ((SwipeRefreshLayout) page.findViewById(R.id.swipe_to_refresh_explore)).isRefreshing());
        // the layout of the first 20 is within 20 of their end: the second page follows at once
        assertEquals(40 + 1, grid.getAdapter().getItemCount());
        assertEquals("Extra 19", name(grid, 0));

        // Position 40 is the loading row behind the 40 loaded comics; reaching it brings the last
        // 5 comics, which gives 45 comics plus the loading row.
        grid.scrollToPosition(40);
        TestSupport.idle();
        assertEquals(45 + 1, grid.getAdapter().getItemCount());
        grid.scrollToPosition(44);
        TestSupport.idle();
        assertEquals("Infinite Loop", name(grid, 44)); // the oldest comic comes last

        // Each menu action flips the mode: the first pass expects one column with listMode true,
        // and the second expects two columns with listMode false.
        for (int columns : new int[] {1, 2}) { // list, then grid again
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.grid_item, 0);
            TestSupport.idle();
            assertEquals(columns == 1, ExploreAdapter.listMode);
            assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // The first visible child is read after the toggle, to show that the rows were bound
            // again and that the span count was not the only change.
            TextView name = grid.getChildAt(0).findViewById(R.id.tv_comic_name_row);
            assertEquals(columns, name.getMaxLines()); // rebound: one line in the list, two in the grid
        }
    }

    @Test
    public void communityAndExploreStartInGridModeWhenTheirViewsAreMadeAgain() {
        start();
        showTab(0); // community in list mode, then its view made again
        toggleGridItem();
        remakeTabViews();
        showTab(0);
        RecyclerView community = tab(CommunityFragment.class).getView().findViewById(R.id.rv_community);
        // After the view is made again the span count is back to 2, even though the last toggle
        // chose the list; a mode kept across the new view would fail here.
        assertEquals(2, ((GridLayoutManager) community.getLayoutManager()).getSpanCount());
        toggleGridItem(); // the first toggle goes to the list again
        assertEquals(1, ((GridLayoutManager) community.getLayoutManager()).getSpanCount());

        showTab(1); // explore the same way
        toggleGridItem();
        remakeTabViews();
        RecyclerView explore = tab(ExploreFragment.class).getView().findViewById(R.id.rv_explore);
        assertEquals(2, ((GridLayoutManager) explore.getLayoutManager()).getSpanCount());
        toggleGridItem();
        assertEquals(1, ((GridLayoutManager) explore.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aRowKeepsOneFavouriteListenerHoweverOftenItIsBound() throws Exception {
        start();
        String fav = "users/" + uid + "/fav";
        RecyclerView community = tab(CommunityFragment.class).getView().findViewById(R.id.rv_community);
        // Counts the listeners that PagedComicAdapter holds on the fav node before any manual
        // binding, as a baseline for the rows already shown.
        int before = TestSupport.listeners(fav, PagedComicAdapter.class); // the rows on screen
        // Binding one holder to four positions must add exactly one listener; a holder that added
        // a listener on each bind would raise the count by four.
        bindOneHolder(community, 0, 1, 2, 3);
        assertEquals(before + 1, TestSupport.listeners(fav, PagedComicAdapter.class));

        bindOneHolder(tab(ExploreFragment.class).getView().findViewById(R.id.rv_explore), 0, 1, 2, 3);
        assertEquals(0, TestSupport.listeners(fav, ExploreAdapter.class)); // read once
    }

    @Test
    public void comicOfTheDayTabOpensTheNewestEntry() {
        start();
        View page = tab(ComicOfTheDayFragment.class).getView();
        page.findViewById(R.id.relative_cotd).performClick();
        // The click on the comic of the day card must start ComicDetailsActivity with the comic as
        // a parcelable extra and the cotd flag set.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicDetailsActivity.class.getName(), details.getComponent().getClassName());
        Comic comic = details.getParcelableExtra("comic");
        assertEquals("-KllFbN-A5wOjtNdiw2o", comic.getId());
        assertTrue(details.getBooleanExtra("cotd", false));
    }

    /** Writes these ids as the signed-in user's favourites. */
    private void favourites(String... ids) throws Exception {
        ObjectNode root = (ObjectNode) mapper.readTree(db);
        // putObject replaces any users node already in the file, so the favourites written here
        // are the only user data in it.
        ObjectNode fav = root.putObject("users").putObject(uid).putObject("fav");
        for (String id : ids) fav.put(id, true);
        mapper.writeValue(db, root);
    }

    @Test
    public void favouritesTabResolvesIdsInComicsCommunityAndCotdAndDropsRemovedOnes() throws Exception {
        favourites("-KlY5EZ-dIm58Bi6Q3Ar", "-Klhoss-otGZy5FKwpfZ", // comics, community
                "-KlkOfk-_CzMRyp6Hm5Q", "-KzGone"); // comic of the day, nowhere: left out
        start();
        View page = tab(FavoritesFragment.class).getView();
        RecyclerView grid = page.findViewById(R.id.rv_favorites);
        // The id found in no node yields no row, so four favourite ids give three names.
        assertEquals(List.of("Infinite Loop", "Community Save Point", "Daily Lab Coffee"), texts(grid, R.id.tv_comic_name_row));
        assertEquals(View.GONE, page.findViewById(R.id.no_favorites_tv).getVisibility());

        // Unfavouriting row 1 deletes its key from the database and removes its row, which leaves
        // two rows.
        row(grid, 1).findViewById(R.id.fav_row).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.tree().at("/users/" + uid + "/fav/-Klhoss-otGZy5FKwpfZ").isMissingNode());
        assertEquals(List.of("Infinite Loop", "Daily Lab Coffee"), texts(grid, R.id.tv_comic_name_row));

        // Once the first click removes row 0, the other comic moves up to position 0, so the
        // second click on the same position unfavourites it and empties the list.
        row(grid, 0).findViewById(R.id.fav_row).performClick();
        TestSupport.idle();
        row(grid, 0).findViewById(R.id.fav_row).performClick();
        TestSupport.idle();
        assertEquals(List.of(), texts(grid, R.id.tv_comic_name_row));
        assertEquals("empty text", View.VISIBLE, page.findViewById(R.id.no_favorites_tv).getVisibility());
    }

    @Test
    public void favouritesListenOnceAfterTheirViewIsMadeAgain() throws Exception {
        favourites("-KlY5EZ-dIm58Bi6Q3Ar", "-Klhoss-otGZy5FKwpfZ"); // comics, community
        start();
        remakeTabViews();
        // After the view is made again there must be exactly one FavoritesFragment listener on the
        // fav node; a second registration from the new view would make this 2.
        assertEquals(1, TestSupport.listeners("users/" + uid + "/fav", FavoritesFragment.class));
        RecyclerView grid = tab(FavoritesFragment.class).getView().findViewById(R.id.rv_favorites);
        assertEquals(List.of("Infinite Loop", "Community Save Point"), texts(grid, R.id.tv_comic_name_row));
    }

    @Test
    public void favouritesTabShowsTheEmptyTextWhenThereAreNone() {
        start();
        View page = tab(FavoritesFragment.class).getView();
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_favorites)).getAdapter().getItemCount());
        assertEquals("empty text", View.VISIBLE, page.findViewById(R.id.no_favorites_tv).getVisibility());
    }

    @Test
    public void topTagsListsMostUsedFirstAndOpenSearchByTag() {
        start();
        // The drawer's layout and list are found through the drawer library's own ids, because
        // those views come from that library.
        DrawerLayout drawer = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        TestSupport.idle();
        RecyclerView items = layout(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view));
        items.findViewHolderForAdapterPosition(3).itemView.performClick(); // header, explore, upload, top tags
        TestSupport.idle();
        RecyclerView tags = activity.getSupportFragmentManager().findFragmentByTag("TOP_TAGS_FRAGMENT")
                .getView().findViewById(R.id.rv_tags);
        // counts 24, 20, 18, 18, 16, 14, 14; equal counts in reverse key order
        assertEquals(List.of("#funny", "#coding", "#gamer", "#console", "#cinema", "#space", "#physics"),
                texts(tags, R.id.tag_tv));

        // Position 2 is #gamer in the order asserted above; the started search must carry that tag
        // text as its extra.
        tags.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#gamer", search.getStringExtra("tag"));
    }

    /**
     * Each test calls this after changing the database file or the preferences, and before it
     * looks up any tab.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** About from the drawer takes MainFragment's place and back brings it again: the same tabs get new views. */
    private void remakeTabViews() {
        TestSupport.find(activity.getWindow().getDecorView(), activity.getString(R.string.drawer_item_about), true).performClick();
        TestSupport.idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idle();
    }

    private void showTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        TestSupport.idle();
    }

    /** The grid/list item of the shown tab's menu. */
    private void toggleGridItem() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.grid_item, 0);
        TestSupport.idle();
    }

    /** One row holder made by the list's adapter and bound to each position in turn. */
    private static void bindOneHolder(RecyclerView rv, int... positions) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The holder takes the view type of the first position, so every position passed in must
        // share that type; positions 0 to 3 are comic rows in both lists.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.onBindViewHolder(holder, position);
        TestSupport.idle();
    }

    private <T extends Fragment> T tab(Class<T> cls) {
        // Tabs are children of the fragment tagged MAIN_FRAGMENT, so this works only while that
        // fragment is shown and not while About or Settings replaces it.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    private static Map<String, Object> comic(String id, String name) {
        // Map.of rejects null values, so both the id and the name must be non-null.
        return Map.of("id", id, "name", name, "by", "Test Artist", "imgLink", "http://localhost:8080/comics/x.png");
    }

    /** A tall layout pass, so every row of these short lists is bound. */
    private static RecyclerView layout(RecyclerView rv) {
        // The width stays the list's own, while a fixed height of 20000 pixels gives every row of
        // these short lists a view holder; a longer list would still be cut off at that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getTop() + 20000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must lay the list out or scroll to the row first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_comic_name_row)).getText().toString();
    }

    private static List<String> texts(RecyclerView rv, int textId) {
        // Laying out first gives every position up to getItemCount a holder, so the texts come
        // back in adapter order.
        layout(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A pull ends in the refresh listener after a spinner animation the host does not draw. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by its name and calls the listener
        // directly; if the field is not there, getDeclaredField throws and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.idle();
    }
}
