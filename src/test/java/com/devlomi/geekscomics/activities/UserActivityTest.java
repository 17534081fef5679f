/*
 * Opens UserActivity for a Google-signed-in user whose notifications and uploads were written into
 * the fresh database JSON in setUp. It checks the notifications tab, the uploads tab with its
 * status filter, each upload row's label, colour and the details intent it opens, and how many
 * database listeners the two tab fragments hold. setUp signs in first because the seeded nodes sit
 * under the uid that sign-in produces, and it rewrites the database file before any test starts
 * the activity. bind creates and fills a row the way the list would, so rows can be checked
 * without layout or scrolling.
 */
package com.devlomi.geekscomics.activities;

import static com.devlomi.geekscomics.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.fragments.NotificationsFragment;
import com.devlomi.geekscomics.fragments.UserUploadsFragment;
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
import java.util.ArrayList;
import java.util.List;

/** Job 12: the user screen, its notifications and uploads tabs, over data put in the temp JSON. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    /**
     * The id given to the approved upload; the details intent for that row must carry it as
     * comicId.
     */
    private static final String APPROVED_ID = "-KliFLg-PzRtetqGNUAL";
    private String uid;

    @Before
    public void setUp() throws Exception {
        File db = TestSupport.freshDatabase();
        UserPreferences.init(RuntimeEnvironment.getApplication());
        UserPreferences.setComicLanguage("english");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:t3-user", null));
        idle();
        // The user node below is keyed by this uid.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ObjectMapper json = new ObjectMapper();
        // Reads the fresh file, adds the user node and writes it back; putObject("users") replaces
        // any users node the seed had.
        ObjectNode root = (ObjectNode) json.readTree(db);
        ObjectNode user = root.putObject("users").putObject(uid);
        ObjectNode notes = user.putObject("notifications");
        // Two notifications, n1 then n2; the screen is expected to list n2 first.
        notes.putObject("n1").put("title", "Welcome").put("message", "Hello");
        notes.putObject("n2").put("title", "Approved").put("message", "Your comic is live");
        ObjectNode uploads = user.putObject("userUploads");
        // Three uploads, one per status; only the disapproved one carries a reason.
        upload(uploads, "u1", APPROVED_ID, "Community Respawn", "APPROVED");
        upload(uploads, "u2", "up-2", "Blurry One", "DISAPPROVED").put("disapproveReason", "Too blurry");
        upload(uploads, "u3", "up-3", "Waiting One", "PENDING");
        json.writeValue(db, root);
    }

    @Test
    public void notificationsUploadsFilterRowAndUploadButton() {
        UserActivity a = start();
        RecyclerView notes = a.findViewById(R.id.rv_notifications);
        // Both seeded notifications show, the later key first.
        assertEquals(2, notes.getAdapter().getItemCount());
        assertEquals("Approved", text(bind(notes, 0), R.id.tv_title_notification)); // newest first

        ((TabLayout) a.findViewById(R.id.tab_layout_user)).getTabAt(1).select();
        idle();
        assertEquals("Uploads", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView uploads = a.findViewById(R.id.rv_user_uploads);
        // All three uploads show under the default filter.
        assertEquals(3, uploads.getAdapter().getItemCount());
        ((Spinner) a.findViewById(R.id.spinner_user_uploads)).setSelection(1); // Approved
        idle();
        // Filter position 1 keeps only APPROVED entries, leaving u1.
        assertEquals(1, uploads.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = bind(uploads, 0);
        assertEquals("Community Respawn", text(row, R.id.comic_name_upload));
        // Tapping the approved row opens details by id with the approved flag.
        row.itemView.findViewById(R.id.main_linear_uploads).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("approved", false));
        assertEquals(APPROVED_ID, details.getStringExtra("comicId"));

        // The floating button opens the upload form.
        a.findViewById(R.id.fab_user_upload).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadRowsShowStatusTextColourAndOpenDetailsByStatus() {
        UserActivity a = start();
        RecyclerView uploads = a.findViewById(R.id.rv_user_uploads);
        // newest first: u3 pending, u2 disapproved, u1 approved
        String[][] expected = {{"Pending", "#3949ab"}, {"Disapproved", "#b71c1c"}, {"Approved", "#388e3c"}};
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder row = bind(uploads, i);
            TextView status = row.itemView.findViewById(R.id.comic_stat_upload_tv);
            assertEquals(expected[i][0], status.getText().toString());
            // Compares the background's exact colour, with the status label as the assertion
            // message.
            assertEquals(expected[i][0], Color.parseColor(expected[i][1]), ((ColorDrawable) status.getBackground()).getColor());
            // Only the disapproved row, index 1, shows its reason panel.
            boolean rejected = i == 1;
            assertEquals(rejected, row.itemView.findViewById(R.id.reason_linear).getVisibility() == View.VISIBLE);
            if (rejected) assertEquals("Too blurry", text(row, R.id.reason));
            if (i == 2) continue; // the approved row is opened by id (the job test)
            row.itemView.findViewById(R.id.main_linear_uploads).performClick();
            Intent details = shadowOf(a).getNextStartedActivity();
            Comic comic = details.getParcelableExtra("comic");
            // Pending and disapproved rows pass the whole Comic as a parcel, with loc
            // "encommunity".
            assertEquals(i == 0 ? "up-3" : "up-2", comic.getId());
            assertEquals("encommunity", comic.getLoc());
            // Both rows are flagged pending; the disapproved one adds a disapproved flag and its
            // reason, and neither carries approved.
            assertTrue(details.getBooleanExtra("pending", false));
            assertEquals(rejected, details.hasExtra("disapproved"));
            if (rejected) assertEquals("Too blurry", details.getStringExtra("reason"));
            assertFalse(details.hasExtra("approved"));
        }
    }

    @Test
    public void aStatusFilterIsNotOverwrittenByTheAllListenerAndAllListensOnce() throws Exception {
        UserActivity a = start();
        String path = "users/" + uid + "/userUploads";
        Spinner filter = a.findViewById(R.id.spinner_user_uploads);
        RecyclerView uploads = a.findViewById(R.id.rv_user_uploads);
        filter.setSelection(1); // Approved, after the All shown at start
        idle();
        // Changes the pending entry while Approved is selected; the filtered list must stay at the
        // one approved row.
        FirebaseDatabase.getInstance().getReference().child(path + "/u3/name").setValue("Still Waiting");
        idle();
        assertEquals(1, uploads.getAdapter().getItemCount());
        assertEquals("Community Respawn", text(bind(uploads, 0), R.id.comic_name_upload));

        filter.setSelection(0); // All a second time
        idle();
        assertEquals(3, uploads.getAdapter().getItemCount());
        // Choosing All again must not add a second listener on userUploads.
        assertEquals(1, TestSupport.listeners(path, UserUploadsFragment.class));
    }

    @Test
    public void tabViewsMadeAgainKeepFiveFiltersAndOneNotificationsListener() throws Exception {
        UserActivity a = start();
        String notifications = "users/" + uid + "/notifications";
        // A started screen holds one notifications listener from its fragment.
        assertEquals(1, TestSupport.listeners(notifications, NotificationsFragment.class));
        FragmentManager fm = a.getSupportFragmentManager();
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            // Keeps only the two tab fragments so other fragments are not detached.
            if (f instanceof NotificationsFragment || f instanceof UserUploadsFragment) tabs.add(f);
        }
        for (Fragment f : tabs) fm.beginTransaction().detach(f).commitNow(); // views destroyed
        // Destroying the views removes the listener.
        assertEquals(0, TestSupport.listeners(notifications, NotificationsFragment.class));
        for (Fragment f : tabs) fm.beginTransaction().attach(f).commitNow(); // and made again
        idle();
        // Making the views again adds exactly one back.
        assertEquals(1, TestSupport.listeners(notifications, NotificationsFragment.class));
        // The status filter still has five entries after its view is rebuilt, so its choices were
        // not added twice.
        assertEquals(5, ((Spinner) a.findViewById(R.id.spinner_user_uploads)).getAdapter().getCount());
    }

    private static ObjectNode upload(ObjectNode uploads, String key, String id, String name, String stat) {
        // Writes one upload with id, name, stat and a fixed by field, returning it so a caller can
        // add fields such as disapproveReason.
        return uploads.putObject(key).put("id", id).put("name", name).put("stat", stat).put("by", "Test User");
    }

    private static UserActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
        UserActivity a = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** A row as the list makes and fills it. */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // createViewHolder and bindViewHolder are the adapter's public wrappers, called here as
        // the list itself would call them.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        // The view with this id in a bound row must be a TextView.
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
