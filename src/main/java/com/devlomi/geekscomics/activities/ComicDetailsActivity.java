/*
 * Shows one comic's detail screen and lets a signed-in user like, dislike, favorite, download,
 * share or report it, backed by Firebase Realtime Database. onCreate binds views, then
 * readIntentExtras fills the shared fields (comicId, loc, isCotd and the comic's text and counts),
 * either from a parcelled Comic or, for the "approved" extra, from a later database query. Every
 * lookup of the comic goes through getComicsReference, which picks a node from loc and isCotd and
 * queries it by its "id" child. Per-user reactions live under the user's "like", "dislike" and
 * "fav" nodes, keyed by comic id and valued with getLocationKey. loadCounts keeps a live listener
 * that onDestroy removes, so comicId and loc must not change in between.
 */
package com.devlomi.geekscomics.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.balysv.materialripple.MaterialRippleLayout;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.ExtraKeys;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.devlomi.geekscomics.status.ApprovalStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.greenfrvr.hashtagview.HashtagView;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds view references and the comic's attributes as plain instance state; the asynchronous
 * Firebase callbacks below read and overwrite these fields, so they reflect whichever load
 * finished last.
 */
public class ComicDetailsActivity extends AppCompatActivity {

    TextView likeCountTv, dislikeCountTv, categoryTv, reportTv, sourceTv;
    TextView downloadsCountTv;
    TextView byTv, comicTitleTv, dateTv;
    TextView uploadStatTv, rejectReasonTv, tagsLabelTv;
    ImageView comicImg, userImg;
    ImageButton downloadBtn, favBtn, shareBtn, likeBtn, dislikeBtn;
    HashtagView tagsView;
    LinearLayout titleBar;
    Toolbar toolbar;
    /**
     * Copies of the comic's attributes, filled either from the intent's Comic or by
     * loadComicDetails; loc names the database node the comic lives in and drives both
     * getComicsReference and getLocationKey.
     */
    String comicId, language, source, sourceLink, imgLink, by, comicName, comicCategory, date, loc;
    /**
     * Counts as received with the comic; onCreate shows them once, after which loadCounts replaces
     * the displayed numbers with live values without touching these fields.
     */
    int likes, dislikes, downloads;
    private NativeExpressAdView adView;
    /**
     * Only set when the intent carries a parcelled Comic; it stays null on the "approved" path.
     */
    Comic comic;
    DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download started from this
     * screen.
     */
    long downloadId;
    FirebaseAnalytics firebaseAnalytics;
    MaterialRippleLayout saveRipple, favRipple, shareRipple, likeRipple, dislikeRipple;
    /**
     * Set from the "cotd" extra; when true, both getComicsReference and getLocationKey ignore loc
     * and use the values from UserPreferences instead.
     */
    boolean isCotd = false;
    /** The live counts listener, removed in onDestroy. */
    private ValueEventListener countsListener;


    /**
     * Adds the translucent-status flag only on Lollipop and later; older versions keep the default
     * status bar.
     */
    private void makeStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Opens an email chooser addressed to a fixed feedback address with the subject "Report". The
     * message/rfc822 type limits the choices to apps that handle email; if none can, the
     * ActivityNotFoundException becomes a short toast instead of a crash.
     */
    private void sendReportEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mailhost.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_apps_available, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a plain-text share message and lets the user pick an app. For comicName Foo the text
     * is check_out_comic, then Foo in quotes between spaces, then from_geeks_comics_app, a period
     * and a newline, download_from_this_link, another newline and the app_link string.
     */
    private void shareComic() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String appLink = getResources().getString(R.string.app_link);


        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.check_out_comic)
                        + " \"" + comicName + "\" "
                        + getString(R.string.from_geeks_comics_app)
                        + ".\n" + getString(R.string.download_from_this_link) + "\n" + appLink
        );
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_choose_an_app)));

    }

    /**
     * Maps the comic's location to its database node. isCotd wins over loc; otherwise the five
     * named keys pick their refs, and any other value, "encotd" included, falls to enCotdRef. loc
     * must not be null when isCotd is false, because a switch on a null String throws
     * NullPointerException.
     */
    private DatabaseReference getComicsReference() {
        DatabaseReference comicRef;
        if (isCotd)
            comicRef = UserPreferences.getCotdRef();
        else {
            switch (loc) {
                case "arcomics":
                    comicRef = FirebaseRefs.arComicsRef;
                    break;
                case "encomics":
                    comicRef = FirebaseRefs.enComicsRef;
                    break;
                case "arcommunity":
                    comicRef = FirebaseRefs.arCommunityRef;
                    break;
                case "encommunity":
                    comicRef = FirebaseRefs.enCommunityRef;
                    break;

                case "arcotd":
                    comicRef = FirebaseRefs.arCotdRef;
                    break;

                default:
                    comicRef = FirebaseRefs.enCotdRef;
                    break;
            }
        }
        return comicRef;
    }

    /**
     * color is a resource id resolved through ContextCompat.getColor against this activity, not an
     * ARGB value.
     */
    private void tintButton(ImageButton button, int color) {
        button.setColorFilter(ContextCompat.getColor(this, color));
    }

    /**
     * ORs in the underline flag so the view's existing paint flags are kept.
     */
    private void underlineText(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void openLink(String link) {
        if (URLUtil.isValidUrl(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } else Toast.makeText(this, R.string.link_invalid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the comic once by its id child and fills both views and fields from it; used on the
     * approved path, where the intent carries only an id. Every matching child overwrites the same
     * views and fields, so the last match wins, and an empty result leaves the screen as onCreate
     * drew it. loc must be set first, since getComicsReference reads it.
     */
    private void loadComicDetails(final String comId) {
        getComicsReference()
                .orderByChild("id")
                .equalTo(comId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        //loop through the result
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Comic comic = ds.getValue(Comic.class);
                            // Each match is mapped onto Comic; this local image link feeds Glide
                            // and is then copied to the field below.
                            String imgLink = comic.getImgLink();

                            sourceTv.setText(comic.getSource());
                            // A non-empty source link gets underlined; a null or empty link hides
                            // the source view entirely.
                            if (comic.getSourceLink() != null && !comic.getSourceLink().equals("")) {
                                underlineText(sourceTv);
                            } else sourceTv.setVisibility(View.GONE);
                            byTv.setText(getString(R.string.by) + " " + comic.getBy());
                            comicTitleTv.setText(comic.getName());
                            categoryTv.setText(comic.getCategory());
                            downloadsCountTv.setText(getString(R.string.downloads) + " :" + comic.getDownloads());
                            dateTv.setText(comic.getDate());

                            // The wide placeholder is loaded as a thumbnail request so something
                            // shows while the real image downloads.
                            Glide.with(ComicDetailsActivity.this)
                                    .load(imgLink)
                                    .thumbnail(Glide.with(ComicDetailsActivity.this).load(R.drawable.placeholder_wide).centerCrop())
                                    .into(comicImg);

                            //set the values to variables so when saving the comic on user favorites list or downloading it
                            comicId = comic.getId();
                            language = comic.getLanguage();
                            source = comic.getSource();
                            sourceLink = comic.getSourceLink();
                            // Qualified with the outer instance because the local imgLink above
                            // shadows the field.
                            ComicDetailsActivity.this.imgLink = comic.getImgLink();
                            by = comic.getBy();
                            comicName = comic.getName();
                            comicCategory = comic.getCategory();
                            date = comic.getDate();
                            likes = comic.getLikes();
                            dislikes = comic.getDislikes();
                            downloads = comic.getDownloads();

                            // Logged per match, after comicName is updated, so the event carries
                            // the loaded name.
                            logSelectContent(comId, comicName);

                        }

                    }

                    // Errors are ignored, so a failed read leaves the screen as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Logs a SELECT_CONTENT analytics event with the id, the name, the content type "comicDetails"
     * and a readable summary. It is called from readIntentExtras on the parcelled-Comic path and
     * from loadComicDetails on the approved path.
     */
    private void logSelectContent(String id, String comicName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, comicName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "comicDetails");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "comicName is: " + comicName + " and id is: " + id);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Starts SearchActivity with a single extra; callers pass "tag" with a hashtag such as
     * "#cats", or "cat" with the category text.
     */
    private void openSearch(String key, String value) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Signs out of Firebase and opens LoginActivity; finish removes this screen so back cannot
     * return to it.
     */
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Applies the upload-state extras once the fields are read. "pending" hides the public actions
     * and shows a PENDING stat, and "disapproved" on top of it switches the stat to DELETED and
     * shows the reason extra. "approved" triggers loadComicDetails only when "pending" is absent.
     */
    private void handleIntentState() {
        if (getIntent().hasExtra("pending")) {
            hideActionsForPending();

            uploadStatTv.setText("STAT: " + ApprovalStatus.PENDING);
            if (getIntent().hasExtra("disapproved")) {
                //this comic is disapproved, show DELETED in the upload stat and show the reject reason
                String reason = getIntent().getStringExtra("reason");
                rejectReasonTv.setVisibility(View.VISIBLE);
                uploadStatTv.setText("STAT: " + ApprovalStatus.DELETED);
                rejectReasonTv.setText(getString(R.string.reason) + ": " + reason);
            }
        } else if (getIntent().hasExtra("approved")) {
            loadComicDetails(getIntent().getStringExtra(ExtraKeys.comicIdExtra));
        }
    }

    /**
     * Attaches a persistent listener to the comic's query, so the like, dislike and download
     * numbers refresh whenever the node changes; the listener is kept in countsListener for
     * onDestroy. comicId and loc must already be set, and readIntentExtras sets both on either
     * path.
     */
    private void loadCounts() {
        countsListener = getComicsReference()
                .orderByChild("id")
                .equalTo(comicId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node yields a null value and nothing is touched, so the counts
                        // stay as onCreate set them.
                        if (dataSnapshot.getValue() != null) {
                            //loop through the result
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                // The counts are unboxed into int, so each matched comic needs
                                // likes, dislikes and downloads children; a missing one gives
                                // null, and unboxing it throws NullPointerException.
                                int likeCount = ds.child("likes").getValue(Integer.class);
                                int dislikeCount = ds.child("dislikes").getValue(Integer.class);
                                int downloadsCount = ds.child("downloads").getValue(Integer.class);

                                //set them
                                likeCountTv.setText(likeCount + "");
                                dislikeCountTv.setText(dislikeCount + "");
                                // For example, 12 downloads shows the downloads string, a space
                                // and 12.
                                downloadsCountTv.setText(getString(R.string.downloads) + " " + downloadsCount);

                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Returns the string stored as the value of the user's like, dislike and fav entries. It
     * mirrors getComicsReference case by case: isCotd returns the COTD topic, the five named
     * locations return themselves, and anything else returns "encotd". The same non-null loc
     * precondition applies.
     */
    private String getLocationKey() {
        String locationKey;
        if (isCotd)
            locationKey = UserPreferences.getCotdTopic();
        else {
            switch (loc) {
                case "arcomics":
                    locationKey = "arcomics";
                    break;
                case "encomics":
                    locationKey = "encomics";
                    break;
                case "arcommunity":
                    locationKey = "arcommunity";
                    break;
                case "encommunity":
                    locationKey = "encommunity";
                    break;

                case "arcotd":
                    locationKey = "arcotd";
                    break;

                default:
                    locationKey = "encotd";
                    break;
            }
        }
        return locationKey;
    }

    /**
     * Hides every control that only makes sense for a published comic: the save, favorite and
     * share rows, the like and dislike ripples, the download button, the counts and the report
     * link. The upload stat line is the one view made visible.
     */
    private void hideActionsForPending() {
        findViewById(R.id.linear_save).setVisibility(View.GONE);
        findViewById(R.id.linear_fav).setVisibility(View.GONE);
        findViewById(R.id.linear_share).setVisibility(View.GONE);
        likeRipple.setVisibility(View.GONE);
        dislikeRipple.setVisibility(View.GONE);

        saveRipple.setVisibility(View.GONE);
        downloadBtn.setVisibility(View.GONE);

        downloadsCountTv.setVisibility(View.GONE);
        reportTv.setVisibility(View.GONE);
        dislikeCountTv.setVisibility(View.GONE);
        likeCountTv.setVisibility(View.GONE);
        uploadStatTv.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the shared fields from the intent and must run before any query, since comicId and loc
     * feed every lookup. With "approved", only comicId and loc are known, with loc picked from the
     * user's Arabic or English preference, and the rest arrives later through loadComicDetails.
     * Otherwise the intent must carry a parcelled "comic"; if it is missing, getParcelableExtra
     * returns null and getId throws.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("approved")) {
            if (UserPreferences.isArabicComics())
                loc = "arcommunity";
            else
                loc = "encommunity";
            comicId = intent.getStringExtra(ExtraKeys.comicIdExtra);


        } else {
            comic = intent.getParcelableExtra("comic");
            comicId = comic.getId();
            language = comic.getLanguage();
            source = comic.getSource();
            sourceLink = comic.getSourceLink();
            imgLink = comic.getImgLink();
            by = comic.getBy();
            comicName = comic.getName();
            comicCategory = comic.getCategory();

            date = comic.getDate();
            likes = comic.getLikes();
            dislikes = comic.getDislikes();
            downloads = comic.getDownloads();
            // Here loc comes from the Comic itself, unlike the approved path, which derives it
            // from the user's preference.
            loc = comic.getLoc();

            // Set after loc, so a COTD comic still has loc filled, but every lookup then uses the
            // COTD reference and topic instead.
            if (intent.hasExtra("cotd"))
                isCotd = true;
            logSelectContent(comicId, comicName);
            setupUserAvatar();
        }
        // Runs last on both paths, so the pending and approved handling sees the fields already
        // set.
        handleIntentState();
    }

    /**
     * When the title begins with Arabic text, the avatar moves to the right edge and the title bar
     * is laid out to its left. It is only called on the parcelled-Comic path, where comicName is
     * already known.
     */
    private void setupUserAvatar() {
        //if the user avatar is appeared on left align it to the right of title bar
        if (AppUtils.startsWithArabic(comicName)) {
            AppUtils.alignToRightParent(userImg);
            AppUtils.alignToLeftOf(titleBar, R.id.user_img);
        }
    }

    /**
     * Opens ImageViewActivity with the current imgLink under "url"; on the approved path the field
     * stays at its default until loadComicDetails fills it.
     */
    private void openFullImage() {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putExtra("url", imgLink);
        startActivity(intent);
    }

    /**
     * Reads the user's like, dislike and fav nodes once each and marks the buttons the user has
     * already used. The three reads are independent and may finish in any order, and an absent id
     * changes nothing. The paths are built from UserPreferences.getUid and comicId, so both must
     * be set.
     */
    private void loadUserReactions() {

        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("like")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The snapshot holds the user's whole like node, so child(comicId) checks
                        // just this comic's entry.
                        if (dataSnapshot.child(comicId).exists()) {
                            likeBtn.setColorFilter(ContextCompat.getColor(ComicDetailsActivity.this, R.color.colorAccent));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("dislike")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {
                            dislikeBtn.setColorFilter(ContextCompat.getColor(ComicDetailsActivity.this, R.color.colorAccent));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("fav")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {
                            // A favorite shows the filled heart; the border icon is set only when
                            // toggleFavorite removes the entry.
                            favBtn.setImageResource(R.drawable.ic_favorite);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    /**
     * Lists the comic's hashtags. For a pending upload they come from the user's own
     * hashTagsUpload/comicId node, otherwise from hashtagsPerComicRef/comicId. Only the child keys
     * are used: children "funny" and "cats" become "#funny" and "#cats".
     */
    private void loadHashtags() {
        if (getIntent().hasExtra("pending")) {
            //get hashtags from the user's uploads
            FirebaseRefs
                    .usersRef
                    .child(UserPreferences.getUid())
                    .child("hashTagsUpload")
                    .child(comicId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                // we have hashtags so get Data
                                findViewById(R.id.progress_hor_comic_details).setVisibility(View.GONE);
                                // The list is typed as Object because it is handed straight to
                                // tagsView.setData.
                                List<Object> tags = new ArrayList<Object>();
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    String hashtag = "#" + ds.getKey();
                                    tags.add(hashtag);
                                }
                                tagsView.setData(tags);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            FirebaseRefs
                    .hashtagsPerComicRef
                    .child(comicId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.getValue() != null) {
                                // we have hashtags so get Data
                                findViewById(R.id.progress_hor_comic_details).setVisibility(View.GONE);
                                List<Object> tags = new ArrayList<Object>();
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    String hashtag = "#" + ds.getKey();
                                    tags.add(hashtag);
                                }
                                tagsView.setData(tags);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }


    }

    /**
     * Flips the like state using one read of the user's like node. If comicId is present, it is
     * removed and the button returns to white; otherwise comicId is written with getLocationKey as
     * its value, and removeDislike then clears any dislike.
     */
    private void toggleLike() {
        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("like")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The snapshot's child ref for comicId serves both the remove and the
                        // write, so no second path needs building.
                        if (dataSnapshot.child(comicId).exists()) {

                            //already liked it
                            //remove id from user's like node
                            dataSnapshot
                                    .child(comicId)
                                    .getRef()
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // Tinted white only once the removal has succeeded.
                                                tintButton(likeBtn, android.R.color.white);
                                                AppUtils.showSnackbar(ComicDetailsActivity.this, getString(R.string.unliked));

                                            }
                                        }
                                    });

                        } else {

                            //add id to user's like node
                            dataSnapshot
                                    .child(comicId)
                                    .getRef()
                                    .setValue((Object) getLocationKey())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            // a like replaces any dislike
                                            removeDislike();

                                            tintButton(likeBtn, R.color.accent);
                                            AppUtils.showSnackbar(ComicDetailsActivity.this, getString(R.string.liked));

                                        }
                                    });


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Mirror of toggleLike on the dislike node: an existing entry is removed and the button turns
     * white; otherwise the entry is written with the location key, and removeLike drops any like.
     */
    private void toggleDislike() {
        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("dislike")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {

                            //already diskliked it
                            //remove id from user's dislike node
                            dataSnapshot
                                    .child(comicId)
                                    .getRef()
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                tintButton(dislikeBtn, android.R.color.white);
                                                AppUtils.showSnackbar(ComicDetailsActivity.this, getString(R.string.undisliked));
                                            }
                                        }
                                    });

                        } else {

                            //add id to user's dislike node
                            dataSnapshot
                                    .child(comicId)
                                    .getRef()
                                    .setValue((Object) getLocationKey())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            // a dislike replaces any like
                                            removeLike();

                                            tintButton(dislikeBtn, R.color.accent);
                                            AppUtils.showSnackbar(ComicDetailsActivity.this, getString(R.string.disliked));

                                        }
                                    });


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Deletes this comic from the user's dislike node and whitens the dislike button on success.
     * It is called after a like is written, whether or not a dislike exists.
     */
    private void removeDislike() {
        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("dislike")
                .child(comicId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            tintButton(dislikeBtn, android.R.color.white);
                        }
                    }
                });
    }

    /**
     * Counterpart of removeDislike for the like node, called after a dislike is written.
     */
    private void removeLike() {
        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("like")
                .child(comicId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            tintButton(likeBtn, android.R.color.white);

                        }
                    }
                });
    }

    /**
     * Toggles the comic in the user's fav node with one read. A present entry is removed and the
     * icon reverts to the border heart; an absent one is written with the location key and the
     * filled heart is shown. The snackbar texts here are literal strings, not resources.
     */
    private void toggleFavorite() {
        FirebaseRefs
                .usersRef
                .child(UserPreferences.getUid())
                .child("fav")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {

                            dataSnapshot
                                    .child(comicId)
                                    .getRef()
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                favBtn.setImageResource(R.drawable.ic_favorite_border);
                                                AppUtils.showSnackbar(ComicDetailsActivity.this, "Removed From Favorite");

                                            }
                                        }
                                    });
                        } else {
                            dataSnapshot.child(comicId).getRef().setValue((Object) getLocationKey()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    //the comic's location key is stored under its id
                                    favBtn.setImageResource(R.drawable.ic_favorite);
                                    AppUtils.showSnackbar(ComicDetailsActivity.this, "Added to Favorite");
                                }
                            });
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Resolves all view references and the analytics instance. It must run before
     * readIntentExtras, whose calls to logSelectContent, setupUserAvatar and hideActionsForPending
     * use them.
     */
    private void bindViews() {
        downloadBtn = (ImageButton) findViewById(R.id.download_img_btn);
        favBtn = (ImageButton) findViewById(R.id.fav_img_btn);
        shareBtn = (ImageButton) findViewById(R.id.share_img_btn);
        likeBtn = (ImageButton) findViewById(R.id.like_btn);
        dislikeBtn = (ImageButton) findViewById(R.id.dislike_btn);

        byTv = (TextView) findViewById(R.id.by_tv);
        comicTitleTv = (TextView) findViewById(R.id.comic_title_detail);
        likeCountTv = (TextView) findViewById(R.id.like_count_tv);
        dislikeCountTv = (TextView) findViewById(R.id.dislike_count_tv);
        sourceTv = (TextView) findViewById(R.id.source_tv);
        categoryTv = (TextView) findViewById(R.id.category_tv);
        downloadsCountTv = (TextView) findViewById(R.id.downloads_count_tv);
        reportTv = (TextView) findViewById(R.id.report_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);

        comicImg = (ImageView) findViewById(R.id.comic_img);
        userImg = (ImageView) findViewById(R.id.user_img);
        tagsView = (HashtagView) findViewById(R.id.tags_tv);
        uploadStatTv = (TextView) findViewById(R.id.upload_stat_details);
        rejectReasonTv = (TextView) findViewById(R.id.reject_reason_tv);


        saveRipple = (MaterialRippleLayout) findViewById(R.id.ripple_save_img_btn);
        favRipple = (MaterialRippleLayout) findViewById(R.id.ripple_fav_img_btn);
        shareRipple = (MaterialRippleLayout) findViewById(R.id.ripple_share_img_btn);
        likeRipple = (MaterialRippleLayout) findViewById(R.id.ripple_like_img_btn);
        dislikeRipple = (MaterialRippleLayout) findViewById(R.id.ripple_dislike_img_btn);
        tagsLabelTv = (TextView) findViewById(R.id.tv_label_tags);

        titleBar = (LinearLayout) findViewById(R.id.comic_title_bar);

        adView = (NativeExpressAdView) findViewById(R.id.adView_native);

        // Created here so the instance exists before readIntentExtras logs the first event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


    }


    //DOWNLOAD COMIC
    public void downloadComic(final String url, final String fileName) {
        //first check if storage permission is approved
        final Gota gota = new Gota(this);

        // Asks for external-storage write permission through Gota before touching storage; the
        // callback may run later, after the user answers the prompt, so the download starts only
        // then.
        gota.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Gota.OnRequestPermissionsBack() {
                    @Override
                    public void onRequestBack(GotaResponse gotaResponse) {
                        // The folder is created and the file queued only when every requested
                        // permission is granted.
                        if (gotaResponse.isAllGranted()) {
                            // Files go into a "Geeks Comics" folder at the root of external
                            // storage, and mkdirs creates it on first use.
                            File geeksComicsFolder = new File(Environment.getExternalStorageDirectory(), "Geeks Comics");
                            Log.d("comic_log", "" + geeksComicsFolder);
                            if (!geeksComicsFolder.exists()) {
                                geeksComicsFolder.mkdirs();
                            }
                            // DownloadManager performs the transfer in a system service, and the
                            // request's title makes fileName the label shown in the download
                            // notification.
                            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri downloadUri = Uri.parse(url);

                            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                            //Restrict the types of networks over which this download may proceed.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                            //Set the title of this download, to be displayed in notifications (if enabled).
                            request.setTitle(fileName);
                            //Set the local destination for the downloaded file to a path within the public external storage directory
                            request.setDestinationUri(Uri.fromFile(new File(geeksComicsFolder, fileName)));
                            // enqueue returns the id the system assigns to this download, and that
                            // id is kept in downloadId.
                            downloadId = downloadManager.enqueue(request);
                        }
                        // Checked separately from isAllGranted, so a denial shows the toast and
                        // nothing is queued.
                        if (gotaResponse.hasDeniedPermission())
                            Toast.makeText(ComicDetailsActivity.this, R.string.no_permissions_toast, Toast.LENGTH_SHORT).show();
                    }

                }
        );


    }

    /**
     * Sets up the screen in a fixed order: layout and views, toolbar, intent fields, static view
     * values and click listeners, then the asynchronous loads for hashtags, reactions and live
     * counts, and finally the ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_details);

        bindViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar_details);
        makeStatusBarTranslucent();
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must precede everything below, which reads source, sourceLink, by and the counts from
        // the fields it fills.
        readIntentExtras();


        //set views properties
        sourceTv.setText(source);
        // Only a non-empty source link becomes clickable; the click asks for confirmation in a
        // two-button dialog before calling openLink, and the "no" button gets no listener.
        if (sourceLink != null && !sourceLink.equals("")) {
            underlineText(sourceTv);
            sourceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.showDialogWithTwoButtons(ComicDetailsActivity.this, getString(R.string.confirmation), true,
                            getString(R.string.open_link_in_browser) + sourceLink,
                            getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openLink(sourceLink);
                                }
                            }, getString(R.string.no), null);
                }
            });
        }

        // This triggers only on an empty string, not on null.
        if (by != null && by.equals("")) {
            //if there is no name available hide textbox and show launcher icon
            byTv.setVisibility(View.GONE);
            userImg.setImageResource(R.mipmap.ic_launcher);
        }

        if (source != null && source.equals("")) {
            //if no source available, hide the sourcetv, or show LINK if a source link is available.
            if ((sourceLink != null && sourceLink.equals(""))) {
                sourceTv.setVisibility(View.GONE);
            } else {
                sourceTv.setText("LINK");
            }
        }

        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReportEmail();
            }
        });


        // The category is underlined because tapping it runs a category search.
        underlineText(categoryTv);

        //set views values
        byTv.setText(getString(R.string.by) + " " + by);
        likeCountTv.setText(likes + "");
        comicTitleTv.setText(comicName);
        dislikeCountTv.setText(dislikes + "");
        categoryTv.setText(comicCategory);
        // Replaced by loadCounts once the live counts arrive.
        downloadsCountTv.setText(getString(R.string.downloads) + downloads);
        dateTv.setText(date);

        //load comic image
        if (!getIntent().hasExtra("approved"))
            Glide
                    .with(this)
                    .load(imgLink)
                    .placeholder(R.drawable.placeholder_wide)
                    .into(comicImg);


        //DOWNLOAD BUTTON CLICK LISTENER
        saveRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous user is shown the login prompt, and the action itself runs only in
                // the else branch.
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else {
                    // Increments the stored downloads count for every child matching the id by
                    // reading the current value once and writing it plus one, so 7 becomes 8.
                    // downloadComic below starts straight away and does not wait for this write.
                    getComicsReference()
                            .orderByChild("id")
                            .equalTo(comicId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    //loop through the result
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                        //increment downloads
                                        DatabaseReference comicRef = ds.getRef();
                                        int currentDownloads = ds.child("downloads").getValue(Integer.class);
                                        comicRef.child("downloads").setValue(currentDownloads + 1);
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                    // Uses a name built from the current milliseconds, so repeated downloads of
                    // the same comic get distinct files; 12345 ms would yield Comic12345.jpg.
                    downloadComic(imgLink, "Comic" + new Date().getTime() + ".jpg");

                }
            }
        });

        // Same behaviour as the save ripple: the button and its surrounding ripple each carry a
        // copy of the handler.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else {
                    getComicsReference()
                            .orderByChild("id")
                            .equalTo(comicId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    //loop through the result
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                        //increment downloads
                                        DatabaseReference comicRef = ds.getRef();
                                        int currentDownloads = ds.child("downloads").getValue(Integer.class);
                                        comicRef.child("downloads").setValue(currentDownloads + 1);
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                    downloadComic(imgLink, "Comic" + new Date().getTime() + ".jpg");
                }
            }
        });


        // The favorite ripple and button both call toggleFavorite for signed-in users; anonymous
        // users get the login snackbar, whose action signs them out to reach LoginActivity.
        favRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else
                    toggleFavorite();
            }
        });
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else
                    toggleFavorite();
            }
        });

        // Like and dislike have handlers only on their ripples; anonymous users are sent to
        // sign-in the same way.
        likeRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else toggleLike();
            }
        });


        dislikeRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAnonymousUser()) AppUtils.showSnackbarWithAction(ComicDetailsActivity.this,
                        getString(R.string.have_to_login_in),
                        getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signOut();
                            }
                        });
                else toggleDislike();
            }
        });

        //SHARE BUTTON CLICK LISTENER
        shareRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareComic();
            }
        });

        // Sharing needs no account, so neither share handler checks for an anonymous user.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareComic();
            }
        });

        // Started after readIntentExtras has set comicId, which both hashtag paths need.
        loadHashtags();
        //HASHTAG CLICK LISTENER
        tagsView.addOnTagClickListener(new HashtagView.TagsClickListener() {
            @Override
            public void onItemClicked(Object item) {
                // item is the string built in loadHashtags, leading "#" included.
                openSearch("tag", item.toString());
            }
        });
        // The image and the toolbar both open the full-size image.
        comicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullImage();
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullImage();
            }
        });

        categoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches by the category as currently displayed, which loadComicDetails may have
                // replaced.
                openSearch("cat", categoryTv.getText().toString());
            }
        });
        // Both need comicId, and loadCounts also needs loc and isCotd, all set by readIntentExtras
        // above.
        loadUserReactions();
        loadCounts();
        // The native ad loads in the background and does not hold up the comic's own content.
        AdRequest adRequest =   new AdRequest
    .Builder()
    .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }



    /**
     * Detaches the live counts listener. The query is rebuilt from the same loc, isCotd and
     * comicId that loadCounts used, so those fields must be unchanged by now.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countsListener != null)
            getComicsReference().orderByChild("id").equalTo(comicId).removeEventListener(countsListener);
        // Sets the exit animation for this screen.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_left);

    }

    /**
     * The toolbar's up arrow reports android.R.id.home; it is handled as a back press and
     * consumed, while other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumeBackEvent;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            consumeBackEvent = true;
        } else {
            consumeBackEvent = super.onOptionsItemSelected(item);
        }
        return consumeBackEvent;
    }

}
