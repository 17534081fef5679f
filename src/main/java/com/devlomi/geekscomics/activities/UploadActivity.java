/*
 * Lets a signed-in user submit a comic image for approval. The user picks one gallery image, which
 * is compressed, scaled and saved into a folder on external storage. The user then picks a
 * category loaded from the database, names the comic, adds at least one hashtag and says whether
 * it is their own work or gives a source. On submit, validateInput checks the form, then
 * uploadComic checks the user's canUpload flag and stores the file. saveComicData then writes the
 * record to the user's uploads, then to the approval queue, then writes its hashtags, each step
 * only after the one before succeeds.
 */
package com.devlomi.geekscomics.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.CustomTypefaceSpan;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.ComicUpload;
import com.devlomi.geekscomics.status.ApprovalStatus;
import com.fenlisproject.hashtagedittext.HashTagEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UploadActivity extends AppCompatActivity {

    Toolbar toolbar;
    RadioButton radioButtonByMe;
    RadioButton radioButtonNotByMe;
    RadioGroup radioGroupAuthor;
    LinearLayout authorLinear;
    /**
     * Plain file path of the picked image, used for the existence check. imageUri holds the same
     * path as a file URI for loading and uploading.
     */
    String imagePath;

    Spinner categorySpinner;
    ArrayAdapter<String> categoryAdapter;
    HashTagEditText tagsEditText;
    CardView pickImageCardView;
    ImageView imageViewPicked;
    EditText sourceLinkEt;
    EditText sourceNameEt;
    EditText nameEt;
    Button submitButton;
    List<String> categories = new ArrayList<>();
    /**
     * downloadUri and comicPath are filled only when the storage upload succeeds, just before
     * saveComicData reads comicPath.
     */
    Uri downloadUri = null;
    String comicPath = null;
    /**
     * Stays null until the picker returns an image. Validation and the back-press confirmation
     * both test it.
     */
    String imageUri = null;


    /**
     * Runs in two asynchronous steps behind a progress dialog the user cannot cancel. It reads the
     * upload permission once, then puts the file in storage. Every outcome, success, denial,
     * failure or a cancelled read, dismisses that dialog before going on or showing a toast.
     */
    private void uploadComic(final Uri imgUri) {


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
//determine if the user is allowed to upload or not
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("canUpload").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing canUpload value counts as allowed. Only a stored false blocks the
                // upload.
                boolean canUpload = true;
                if (dataSnapshot.getValue() != null) {
                    canUpload = dataSnapshot.getValue(Boolean.class);
                }
                if (canUpload) {

                    // The file is named "Comic" followed by the current time in milliseconds, so
                    // two uploads get the same name only if they start in the same millisecond.
                    FirebaseRefs.communityStorageRef.child("Comic" + new Date().getTime()).putFile(imgUri)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    downloadUri = taskSnapshot.getDownloadUrl();
                                    comicPath = taskSnapshot.getMetadata().getPath();
                                    progressDialog.dismiss();
                                    // The download URL becomes the record's image link. The
                                    // storage path saved just above goes into the record as well.
                                    saveComicData(String.valueOf(downloadUri));
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(UploadActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();

                                }
                            });


                } else {
                    progressDialog.dismiss();
                    Toast.makeText(UploadActivity.this, R.string.error_uploading, Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(UploadActivity.this, R.string.error_uploading, Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Builds the record from the form and chains three writes. Each write starts only when the one
     * before completes successfully, so a failure stops the chain and shows a toast.
     */
    private void saveComicData(String imgLink) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        String by = UserPreferences.getUserName();


        final ComicUpload comicUpload = new ComicUpload();
        // The same random id is stored in the record and used as the key of its hashtag map, which
        // links the two.
        final String id = UUID.randomUUID().toString();
        comicUpload.setId(id);
        comicUpload.setName(nameEt.getText().toString());
        comicUpload.setImgLink(imgLink);
        comicUpload.setBy(by);
        // Stores the selected category text. validateInput has already ruled out position 0, the
        // prompt entry.
        comicUpload.setCategory(categorySpinner.getSelectedItem().toString());
        comicUpload.setDate(AppUtils.getCurrentDate());
        comicUpload.setTimestamp(new Date().getTime());
        comicUpload.setSourceLink(sourceLinkEt.getText().toString());
        comicUpload.setSource(sourceNameEt.getText().toString());

        //set user id
        comicUpload.setUid(UserPreferences.getUid());

        // Only two values are written: "arabic" when the language preference says Arabic,
        // "english" for anything else.
        if (UserPreferences.isArabicLanguage())
            comicUpload.setUserLang("arabic");
        else
            comicUpload.setUserLang("english");

        //set community path
        comicUpload.setComicPath(comicPath); //The file path in fireStorage
        comicUpload.setStat(ApprovalStatus.PENDING);


        // Kept so that the entry can be taken back if the approval queue write fails.
        final DatabaseReference userUploadRef = FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("userUploads").push();
        // First write: a new push key under the user's own uploads. The record shows up there
        // before it reaches the queue.
        userUploadRef.setValue(comicUpload).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                if (task.isSuccessful()) {
                    // Second write, under its own push key in the approval queue. That key differs
                    // from the one under userUploads. The two copies share only the record's id.
                    FirebaseRefs.rootRef.child("uploadsToApprove").push().setValue(comicUpload).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            if (task.isSuccessful()) {
                                final HashMap<String, Object> hashTagsMap = new HashMap<>();
                                // validateInput requires at least one tag before the upload
                                // starts, so the map is normally not empty.
                                if (tagsEditText.getValues().size() > 0) {

                                    for (String str : tagsEditText.getValues()) {
                                        // Tags become keys with the value true, so two tags that
                                        // give the same search key are stored once.
                                        hashTagsMap.put(AppUtils.toSearchKey(str), true);
                                    }

                                        /*set hashTags object on firebaseDatabase */
                                    FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("hashTagsUpload")
                                            .child(id)
                                            .setValue(hashTagsMap)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        AppUtils.showDialog(UploadActivity.this, getString(R.string.upload_done), false,
                                                                getString(R.string.comic_has_been_uploaded_and_waiting_for_approving), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        finish();
                                                                    }
                                                                });

                                                    } else {
                                                        Toast.makeText(UploadActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });


                                } else {
                                    Toast.makeText(UploadActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Not queued for approval, so it leaves the user's list as well.
                                userUploadRef.removeValue();
                                Toast.makeText(UploadActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Runs right after the queue write starts, not when it finishes. From here on
                    // only toasts and the final dialog report progress.
                    progressDialog.dismiss();

                } else {
                    // The first write failed, so nothing was queued and no cleanup is needed.
                    progressDialog.dismiss();
                    Toast.makeText(UploadActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Only the bottom margin is set. Left, top and right are replaced with 0. The value is in
     * pixels, as setMargins takes it.
     */
    private void setAuthorMargin(int margin) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) radioButtonByMe.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        radioButtonByMe.setLayoutParams(params);
    }

    /**
     * The checks run in order and stop at the first failure, so each tap reports one problem. For
     * example, with an image and a category but an empty name, only the name error shows, even if
     * tags are missing too.
     */
    private boolean validateInput() {
        boolean valid = false;

        // The file is checked even when a URI is present, because the picked copy on external
        // storage can be gone before submit.
        if (imageUri == null)
            Toast.makeText(this, R.string.choose_an_image_et_error, Toast.LENGTH_SHORT).show();
        else if (!new File(imagePath).exists()) {
            Toast.makeText(UploadActivity.this, R.string.image_not_exists, Toast.LENGTH_SHORT).show();
        } else if (categorySpinner.getSelectedItemPosition() == 0)
            Snackbar.make(findViewById(android.R.id.content), R.string.choose_category_et_error, Snackbar.LENGTH_LONG).show();
        else if (nameEt.getText().toString().isEmpty())
            nameEt.setError(getString(R.string.comic_name_et_error));


        else if (tagsEditText.getValues().size() < 1)
            tagsEditText.setError(getString(R.string.enter_tag_et_error));

        else if (radioGroupAuthor.getCheckedRadioButtonId() == -1) {
            AppUtils.showSnackbar(UploadActivity.this, getString(R.string.comic_author_et_error));
        } else if (radioGroupAuthor.getCheckedRadioButtonId() == R.id.radio_button_not_by_me && sourceLinkEt.getText().toString().isEmpty()
                && sourceNameEt.getText().toString().isEmpty()) {
            // Reached only with "not by me" chosen and both source fields empty. Filling either
            // one is enough: a source name with no link passes.
            sourceLinkEt.setError(getString(R.string.source_link_et_error));
            sourceNameEt.setError(getString(R.string.source_name_et_error));
        } else
            valid = true;

        // Only the final else sets true, so any failed check returns false and nothing is
        // uploaded.
        return valid;

    }

    /**
     * The first list entry is the placeholder prompt, then one entry per child key of the
     * categories node. Every data change clears the list first, so entries do not repeat.
     */
    private void loadCategories() {

        //load categories into list
        FirebaseRefs.categoriesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                categories.clear();
                //add the first item before all the categories
                categories.add(getString(R.string.choose_category));
                //get category name and add it in array
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // The child key itself is the category name. The child's value is not read.
                    String categoryName = snapshot.getKey();
                    categories.add(categoryName);
                }
                categoryAdapter.notifyDataSetChanged();//notify that data has been changed


            }

            // On a cancelled read the list keeps what it had, which may be just the prompt or
            // nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    private void findViews() {
        tagsEditText = (HashTagEditText) findViewById(R.id.search_tags_et);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        pickImageCardView = (CardView) findViewById(R.id.pick_image_card_view);
        imageViewPicked = (ImageView) findViewById(R.id.image_view_picked);
        sourceLinkEt = (EditText) findViewById(R.id.source_link_et);
        sourceNameEt = (EditText) findViewById(R.id.source_name);
        submitButton = (Button) findViewById(R.id.submit_btn_upload);
        nameEt = (EditText) findViewById(R.id.name_et_upload);
        radioGroupAuthor = (RadioGroup) findViewById(R.id.radio_group_author);
        radioButtonByMe = (RadioButton) findViewById(R.id.radio_button_by_me);
        radioButtonNotByMe = (RadioButton) findViewById(R.id.radio_button_not_by_me);
        authorLinear = (LinearLayout) findViewById(R.id.author_linear);
    }

    /**
     * Opens the gallery for one image. It is compressed, scaled to 600 by 600, saved as JPG in the
     * picked images folder, and read back in onActivityResult.
     */
    private void openImagePicker() {

        new net.alhazmy13.mediapicker.Image.ImagePicker.Builder(this)
                .mode(net.alhazmy13.mediapicker.Image.ImagePicker.Mode.GALLERY)
                .compressLevel(net.alhazmy13.mediapicker.Image.ImagePicker.ComperesLevel.MEDIUM)
                .directory(getPickedImagesDir())
                .extension(net.alhazmy13.mediapicker.Image.ImagePicker.Extension.JPG)
                .scale(600, 600)
                .allowMultipleImages(false)
                .build();

    }


    /**
     * Creates the folder on first use so the picker has somewhere to write, and returns its path
     * either way.
     */
    private String getPickedImagesDir() {

        File pickedImagesDir = new File(Environment.getExternalStorageDirectory() + "/Geeks Comics/pickedImages");

        if (!pickedImagesDir.exists())
            pickedImagesDir.mkdirs();


        return pickedImagesDir.getPath();

    }

    /**
     * Deletes the same folder getPickedImagesDir creates, contents included, so copies made by the
     * picker do not pile up between sessions.
     */
    private void deletePickedImages() {

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard + "/Geeks Comics/pickedImages/");
        deleteRecursively(dir);
    }

    /**
     * Goes depth first: children are removed before their directory, because File.delete only
     * removes a directory that is empty. A plain file is just deleted.
     */
    public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be listed. That case is treated as
            // having no children, so the loop is skipped.
            for (File child : children == null ? new File[0] : children) {
                deleteRecursively(child);
            }
        }
        file.delete();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with this request code is read. The extra holds a list of
        // paths, and only the first is used, matching allowMultipleImages(false).
        if (requestCode == 42141 && resultCode == RESULT_OK) {
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");
            imageUri = "file:///" + mPaths.get(0);
            imagePath = mPaths.get(0);
            // Hides the "tap to pick" prompt once an image is shown in its place.
            findViewById(R.id.relative_tap_to_pick).setVisibility(View.GONE);
            Glide.with(UploadActivity.this).load(imageUri)
                    .fitCenter()
                    .into(imageViewPicked);

        }
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving only once an image has been picked. Otherwise there is nothing to
        // lose, and the activity finishes at once.
        if (imageUri != null) {
            AppUtils.showDialogWithTwoButtons(UploadActivity.this, getString(R.string.confirmation), true
                    , getString(R.string.confirm_exit), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        findViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SpannableString spannableString = new SpannableString(getString(R.string.upload_comic));
        // Draws the whole title, from index 0 to its length, in the bundled font.
        spannableString.setSpan(new CustomTypefaceSpan(this, "cairo-reg.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);


        // The listener stays registered, so categories added or removed later update the spinner
        // while the activity is alive.
        loadCategories();
        categoryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, categories);
        categorySpinner.setAdapter(categoryAdapter);

        radioGroupAuthor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // "By me" hides the source fields and adds bottom space under that button. Any
                // other choice shows the source fields and removes the space.
                if (i == R.id.radio_button_by_me) {
                    setAuthorMargin(100);
                    authorLinear.setVisibility(View.GONE);

                } else {
                    setAuthorMargin(0);
                    authorLinear.setVisibility(View.VISIBLE);

                }

            }
        });

        pickImageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upload starts only when every check passes. imageUri is already set at that
                // point, because validation fails while it is null.
                if (validateInput()) {
                    uploadComic(Uri.parse(imageUri));
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViews sets this view in onCreate, so the picked images folder is normally cleared
        // whenever the activity is destroyed.
        if (imageViewPicked != null)
            deletePickedImages();

        Log.d("appdebug", "UploadActivity onDestroy");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same confirmation when
        // an image has been picked.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
