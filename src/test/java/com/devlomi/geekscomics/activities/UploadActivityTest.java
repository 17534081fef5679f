/*
 * Fills and submits UploadActivity's form as a user signed in with a Google credential and checks
 * what reaches storage and the database. A good upload gives one image file under community, an
 * entry under the user, a matching uploadsToApprove entry and a tag map. Other tests check that
 * validation reports one missing field at a time in a fixed order, and that nothing is written
 * when canUpload is false or its read is denied. setUp seeds a fresh database, signs in and writes
 * a small JPEG to pick; pick answers the image picker's request with a path, and submit taps the
 * button and idles so writes finish before assertions.
 */
package com.devlomi.geekscomics.activities;

import static com.devlomi.geekscomics.TestSupport.idle;
import static com.devlomi.geekscomics.TestSupport.tree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import net.alhazmy13.mediapicker.Image.ImagePicker;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Job 11: the upload form of a user signed in with Google. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    /**
     * Uid of the Google sign-in; the database paths checked below are built from it.
     */
    private String uid;
    /**
     * Directory named by firebase.storage.dir, where uploaded files are written.
     */
    private File storage;
    /**
     * A real 60x40 JPEG written in setUp, so the byte comparison after upload has content to
     * match.
     */
    private File jpeg;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        storage = new File(System.getProperty("firebase.storage.dir"));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:t3-upload", null));
        // Sign-in finishes through the looper, hence idle before reading the uid.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        jpeg = new File(Files.createTempDirectory("t3-upload").toFile(), "picked.jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    }

    @After
    public void tearDown() {
        // Clears the denied path set by one test so it does not carry over into later tests in the
        // same JVM.
        System.clearProperty("firebase.database.denied");
    }

    @Test
    public void filledFormUploadsTheImageAndWritesTheEntry() throws Exception {
        UploadActivity a = start();
        fillForm(a);
        submit(a);

        File[] stored = new File(storage, "community").listFiles();
        // Exactly one file under community, holding the picked image byte for byte under its own
        // name.
        assertEquals(1, stored.length);
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(stored[0].toPath()));
        JsonNode user = tree().path("users").path(uid);
        // The first and only child of userUploads; its key is not checked.
        JsonNode upload = user.path("userUploads").elements().next();
        assertEquals("My Comic", upload.path("name").asText());
        assertEquals("Gaming", upload.path("category").asText());
        assertEquals("PENDING", upload.path("stat").asText());
        // comicPath ties the entry to the stored file: "community/" followed by that file's name.
        assertEquals("community/" + stored[0].getName(), upload.path("comicPath").asText());
        String id = upload.path("id").asText();
        // The same id appears in uploadsToApprove, linking the user's entry to the approval queue.
        assertEquals(id, tree().path("uploadsToApprove").elements().next().path("id").asText());
        JsonNode tags = user.path("hashTagsUpload").path(id);
        // Tags are keyed by upload id as names mapped to true: "#fun #GeekArt" gives exactly two
        // keys, fun and geekart, without the hash and in lower case.
        assertEquals(2, tags.size());
        assertTrue(tags.path("fun").asBoolean() && tags.path("geekart").asBoolean());
        // The success dialog stays showing with the waiting-for-approval message.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(a.getString(R.string.comic_has_been_uploaded_and_waiting_for_approving),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void onlyTheFirstMissingFieldIsReported() throws Exception {
        UploadActivity a = start();
        EditText name = a.findViewById(R.id.name_et_upload);
        EditText tags = a.findViewById(R.id.search_tags_et);
        EditText sourceLink = a.findViewById(R.id.source_link_et);

        submit(a); // nothing filled in
        assertEquals(a.getString(R.string.choose_an_image_et_error), ShadowToast.getTextOfLatestToast());
        // A path to a file that does not exist gets past the first check but fails the existence
        // check with its own toast.
        pick(a, "/nonexistent/t3/gone.jpg");
        submit(a);
        assertEquals(a.getString(R.string.image_not_exists), ShadowToast.getTextOfLatestToast());
        pick(a, jpeg.getAbsolutePath());
        submit(a); // category, name, tags and author all missing
        // Category is checked before name: its error text is on screen while the name field still
        // has no error.
        assertTrue(shows(a, a.getString(R.string.choose_category_et_error)));
        assertNull(name.getError());
        selectCategory(a, "Gaming");
        submit(a);
        assertEquals(a.getString(R.string.comic_name_et_error), String.valueOf(name.getError()));
        assertNull(tags.getError());
        name.setText("My Comic");
        submit(a);
        assertEquals(a.getString(R.string.enter_tag_et_error), String.valueOf(tags.getError()));
        // Tags come before author, so the author error is not shown yet.
        assertFalse(shows(a, a.getString(R.string.comic_author_et_error)));
        tags.setText("#fun");
        submit(a);
        assertTrue(shows(a, a.getString(R.string.comic_author_et_error)));
        // Choosing "not by me" makes a source link required, the last check reached here.
        a.findViewById(R.id.radio_button_not_by_me).performClick();
        submit(a);
        assertEquals(a.getString(R.string.source_link_et_error), String.valueOf(sourceLink.getError()));

        // No failed submit wrote an entry or created the community storage folder.
        assertTrue(tree().path("users").path(uid).path("userUploads").isMissingNode());
        assertFalse(new File(storage, "community").exists());
    }

    @Test
    public void aUserWhoseCanUploadIsFalseIsRefused() throws Exception {
        // canUpload is written false before the screen starts, so the form passes validation and
        // the refusal comes from the stored flag.
        FirebaseRefs.usersRef.child(uid).child("canUpload").setValue(false);
        idle();
        UploadActivity a = start();
        fillForm(a);
        submit(a);
        assertEquals(a.getString(R.string.error_uploading), ShadowToast.getTextOfLatestToast());
        assertTrue(tree().path("users").path(uid).path("userUploads").isMissingNode());
        assertTrue(tree().path("uploadsToApprove").isMissingNode());
        assertFalse(new File(storage, "community").exists());
    }

    @Test
    public void aDeniedCanUploadReadClosesTheProgressAndIsRefused() throws Exception {
        // Names the canUpload path for the database to deny; tearDown clears it.
        System.setProperty("firebase.database.denied", "users/" + uid + "/canUpload");
        UploadActivity a = start();
        fillForm(a);
        submit(a);
        // The latest dialog, shown for the upload, must be closed again after the failed read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.error_uploading), ShadowToast.getTextOfLatestToast());
        assertTrue(tree().path("users").path(uid).path("userUploads").isMissingNode());
        assertTrue(tree().path("uploadsToApprove").isMissingNode());
        assertFalse(new File(storage, "community").exists());
    }

    private static UploadActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class);
        // setup runs create through resume so the form and its first reads are ready.
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private void fillForm(UploadActivity a) {
        // Fills every checked field with "by me" chosen, so no source link is needed.
        pick(a, jpeg.getAbsolutePath());
        selectCategory(a, "Gaming");
        ((EditText) a.findViewById(R.id.name_et_upload)).setText("My Comic");
        ((EditText) a.findViewById(R.id.search_tags_et)).setText("#fun #GeekArt");
        a.findViewById(R.id.radio_button_by_me).performClick();
    }

    /** Taps the image card and answers the picker's request with the saved path, as ImageActivity does. */
    private static void pick(UploadActivity a, String path) {
        // Tapping the card must start the picker for a result with ImagePicker's request code.
        a.findViewById(R.id.pick_image_card_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImagePicker.IMAGE_PICKER_REQUEST_CODE, request.requestCode);
        // The picker answers with a String ArrayList extra; here it holds the single chosen path.
        Intent result = new Intent().putExtra(ImagePicker.EXTRA_IMAGE_PATH, new ArrayList<>(Collections.singletonList(path)));
        // Delivers the answer to the activity as if the picker had finished with RESULT_OK.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    private static void selectCategory(UploadActivity a, String category) {
        Spinner spinner = a.findViewById(R.id.spinner_category);
        // Selects by item value rather than index; an unknown category leaves the selection as it
        // was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (category.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    private static void submit(UploadActivity a) {
        a.findViewById(R.id.submit_btn_upload).performClick();
        // Idles after the click so toasts, storage writes and database callbacks all happen before
        // assertions.
        idle();
    }

    private static boolean shows(Activity a, String text) {
        // Searches the whole window for a TextView with exactly this text, for errors checked as
        // visible text rather than through getError.
        return hasText(a.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares characters of any CharSequence, so styled text matches too; the
        // loop stops at the first match.
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && !found; i++) {
            found = hasText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
