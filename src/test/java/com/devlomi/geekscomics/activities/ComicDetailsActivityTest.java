/*
 * Drives the comic details screen against a fresh database copy, with English comics. It opens the
 * screen either with a Comic parcel read from the database node or with the extras used for
 * uploads. Each test signs in with Google or anonymously, taps views, lets the main looper run,
 * then checks the rewritten database file, the screen's texts, the DownloadManager queue, the
 * started intents and the toasts. The last test counts the live-counts listener while the screen
 * is open and after it is destroyed.
 */
package com.devlomi.geekscomics.activities;

import static com.devlomi.geekscomics.TestSupport.idle;
import static com.devlomi.geekscomics.TestSupport.tree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.model.Comic;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.greenfrvr.hashtagview.HashtagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the comic details screen, started as the adapters start it. */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailsActivityTest {
    private static final String ID = "-KlYWhN-4G_pHEbMCNjB"; // encomics "Merge Conflict": 7 likes, 5 downloads
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own database copy with nobody signed in, so writes made by one test
        // never show up in another.
        TestSupport.freshDatabase();
        // The preferences must be initialised before the language can be stored. The comic under
        // test sits in the encomics node.
        UserPreferences.init(app);
        UserPreferences.setComicLanguage("english");
    }

    @Test
    public void likeFavouriteDownloadAndTagFromAComicParcel() throws Exception {
        String uid = signIn(false);
        // The permission is granted so the download tap reaches the DownloadManager instead of
        // stopping at the permission check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComicDetailsActivity a = open();
        assertEquals("Merge Conflict", text(a, R.id.comic_title_detail));

        a.findViewById(R.id.like_btn).performClick();
        a.findViewById(R.id.fav_img_btn).performClick();
        a.findViewById(R.id.download_img_btn).performClick();
        // All three taps are made before a single idle. The database writes and the refreshed
        // count arrive only when the looper runs, so nothing is checked before this point.
        idle();
        JsonNode user = tree().path("users").path(uid);
        assertEquals("encomics", user.path("like").path(ID).asText());
        assertEquals("encomics", user.path("fav").path(ID).asText());
        // The seed count is 5, so one download tap gives 6, and the label shows the updated value.
        assertEquals(6, tree().path("encomics").path(ID).path("downloads").asInt());
        assertEquals("Downloads 6", text(a, R.id.downloads_count_tv));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued. The activity's downloadId field is used to fetch
        // that request and compare its URI.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://localhost:8080/comics/encomics/2.png",
                shadowOf(shadowOf(dm).getRequest(a.downloadId)).getUri().toString());

        HashtagView tags = a.findViewById(R.id.tags_tv);
        // The first tag chip must open SearchActivity, with the tag passed on including its
        // leading '#'.
        tags.getChildAt(0).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#console", search.getStringExtra("tag"));
    }

    @Test
    public void likeAndDislikeReplaceEachOtherAndASecondTapRemoves() throws Exception {
        String uid = signIn(false);
        ComicDetailsActivity a = open();
        // Each row gives the button, then the expected like and dislike values. An empty string
        // means no entry, because asText on a missing node gives "". Trace: like sets like;
        // dislike clears like and sets dislike; like swaps them back; like again leaves both
        // empty.
        String[][] steps = { // button tapped, then expected like / dislike entries
                {"like", "encomics", ""}, {"dislike", "", "encomics"}, {"like", "encomics", ""}, {"like", "", ""}};
        for (String[] step : steps) {
            a.findViewById(step[0].equals("like") ? R.id.like_btn : R.id.dislike_btn).performClick();
            idle();
            JsonNode user = tree().path("users").path(uid);
            assertEquals(step[0] + " -> like", step[1], user.path("like").path(ID).asText());
            assertEquals(step[0] + " -> dislike", step[2], user.path("dislike").path(ID).asText());
        }
        a.findViewById(R.id.fav_img_btn).performClick();
        idle();
        a.findViewById(R.id.fav_img_btn).performClick();
        idle();
        // A second favourite tap must delete the entry outright, leaving a missing node rather
        // than an empty value.
        assertTrue(tree().path("users").path(uid).path("fav").path(ID).isMissingNode());
    }

    @Test
    public void anonymousLikeGetsTheLogInSnackbarAndDeniedStorageTheToast() throws Exception {
        // Storage permission is denied before the screen opens, and the user is anonymous, so both
        // refusals can be checked on one screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(true);
        ComicDetailsActivity a = open();
        a.findViewById(R.id.like_btn).performClick();
        idle();
        assertEquals("You have to log in first", text(a, R.id.snackbar_text));
        // The users node stays absent, so the anonymous like wrote nothing at all.
        assertTrue(tree().path("users").isMissingNode());

        // Signing in with Google on the same open screen gets past the log-in check, so the denied
        // permission is what blocks the download: the toast appears and no request is queued.
        signIn(false);
        a.findViewById(R.id.download_img_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.no_permissions_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void uploadsOpenedByStatus() throws Exception {
        signIn(false);
        // approved: by id alone (as UploadsAdapter starts it), details read from the community node
        Intent approved = new Intent(app, ComicDetailsActivity.class)
                .putExtra("approved", true).putExtra("comicId", "-KliFLg-PzRtetqGNUAL");
        // An approved upload carries only its id. The title and like count shown must come from
        // the database, as no parcel is passed.
        ComicDetailsActivity a = Robolectric.buildActivity(ComicDetailsActivity.class, approved).setup().get();
        idle();
        assertEquals("Community Respawn", text(a, R.id.comic_title_detail));
        assertEquals("7", text(a, R.id.like_count_tv));

        // disapproved: a parcel with the pending flags; the actions are hidden, the reason shown
        Comic c = new Comic();
        c.setId("upload-1");
        c.setName("Mine");
        c.setLoc("encommunity");
        Intent rejected = new Intent(app, ComicDetailsActivity.class).putExtra("comic", c)
                .putExtra("pending", true).putExtra("disapproved", true).putExtra("reason", "Blurry");
        a = Robolectric.buildActivity(ComicDetailsActivity.class, rejected).setup().get();
        idle();
        assertEquals("STAT: DELETED", text(a, R.id.upload_stat_details));
        assertEquals("Reason: Blurry", text(a, R.id.reject_reason_tv));
        assertFalse(a.findViewById(R.id.ripple_like_img_btn).isShown());
        assertFalse(a.findViewById(R.id.linear_save).isShown());
    }

    @Test
    public void theLiveCountsListenerIsRemovedOnDestroy() throws Exception {
        signIn(false);
        ActivityController<ComicDetailsActivity> c = openController();
        // After setup exactly one listener on "encomics" belongs to the activity class or its
        // inner classes. After pause, stop and destroy there must be none.
        assertEquals(1, TestSupport.listeners("encomics", ComicDetailsActivity.class));
        c.pause().stop().destroy();
        assertEquals(0, TestSupport.listeners("encomics", ComicDetailsActivity.class));
    }

    /**
     * Returns the uid of the new user. The idle lets the sign-in finish before getCurrentUser is
     * read; with anonymous false a Google credential is used.
     */
    private String signIn(boolean anonymous) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (anonymous) auth.signInAnonymously();
        else auth.signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:t3-details", null));
        idle();
        return auth.getCurrentUser().getUid();
    }

    /** Opens the details screen as ComicAdapter does: the comic of the database, as a parcel. */
    private ComicDetailsActivity open() throws Exception {
        return openController().get();
    }

    private ActivityController<ComicDetailsActivity> openController() throws Exception {
        // Unknown properties are ignored so node fields without a Comic property don't throw.
        // Reading the current tree means the parcel carries the seed values, such as 5 downloads.
        Comic comic = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .treeToValue(tree().path("encomics").path(ID), Comic.class);
        Intent intent = new Intent(app, ComicDetailsActivity.class).putExtra("comic", comic);
        // setup() runs create, start and resume. The idle then delivers the database events posted
        // meanwhile, before the caller checks anything.
        ActivityController<ComicDetailsActivity> c = Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup();
        idle();
        return c;
    }

    /**
     * The id must belong to a TextView, or the cast throws ClassCastException.
     */
    private static String text(ComicDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
