package com.devlomi.geekscomics.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.CustomUrlDrawerItem;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.FontUtils;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.fragments.AboutFragment;
import com.devlomi.geekscomics.fragments.MainFragment;
import com.devlomi.geekscomics.fragments.SettingsFragment;
import com.devlomi.geekscomics.fragments.TagsFragment;
import com.devlomi.geekscomics.model.CategoryItem;
import com.devlomi.geekscomics.services.FCMRegistrationService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.DrawerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen that owns the navigation drawer and the fragment container. Drawer items are told
 * apart only by their numeric identifiers, which the click listener in setupDrawer and
 * getSelectedDrawerItemId must keep in step.
 */
public class MainActivity extends AppCompatActivity {


    Toolbar toolbar;
    TabLayout tabLayout;

    private com.mikepenz.materialdrawer.AccountHeader accountHeader = null;
    com.mikepenz.materialdrawer.model.interfaces.IProfile profileItem;
    private Drawer drawer = null;
    String userId;
    String userName;
    String userEmail;
    String userPhoto;
    /**
     * Category drawer entries. The list object itself is handed to the categories drawer item, so
     * loadCategories refills it in place rather than replacing it; a new list would not reach the
     * drawer.
     */
    List<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> categories = new ArrayList<>();
    /** The categories listener, removed in onDestroy. */
    private ValueEventListener categoriesListener;


    //show the given fragment in the fragment container
    private void showFragment(Fragment fragment, String tag) {
        // Each replacement is added to the back stack, so onBackPressed can pop back to the
        // previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack((String) null)
                .commit();
    }

    /**
     * Same transaction as showFragment, but the fragment first gets a "noti" flag in its
     * arguments. The who parameter is not read.
     */
    private void showFragmentFromNotification(Fragment fragment, String tag, String who) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("noti", true);
        // Arguments have to be attached before the transaction commits, so this step stays ahead
        // of it.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack((String) null)
                .commit();
    }


    //the Material Drawer Setup
    private void setupDrawer() {

        // Profile shown in the account header with identifier 100, kept apart from the drawer item
        // identifiers 0 to 9.
        profileItem = new ProfileDrawerItem()
                .withName(userName)
                .withEmail(userEmail)
                .withEnabled(!AppUtils.isAnonymousUser())
                .withIcon(userPhoto)
                .withIdentifier(100L);


        //account header with the profile item
        accountHeader = new com.mikepenz.materialdrawer.AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withSelectionListEnabledForSingleProfile(false)
                .withHeaderBackground(R.drawable.thumb)
                .addProfiles(profileItem)

                .withOnAccountHeaderProfileImageListener(new com.mikepenz.materialdrawer.AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile profile, boolean current) {

                        // Tapping the profile opens UserActivity only when isAnonymousUser is
                        // false; returning true in every case keeps the header from handling the
                        // tap further.
                        if (!AppUtils.isAnonymousUser()) {
                            startActivity(new Intent(MainActivity.this, UserActivity.class));
                        }

                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile iProfile, boolean current) {
                        return false;
                    }
                })

                .build();


        // Identifiers 0 to 9 below are the values the click listener switches on; changing one
        // means changing its branch too.
        PrimaryDrawerItem explore = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_explore)
                .withIcon(R.drawable.ic_explore)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(0L)
                .withTypeface(FontUtils.getCairoTypeface(this));

        PrimaryDrawerItem upload = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_upload)
                .withIcon(R.drawable.ic_file_upload)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(1L)
                .withSelectable(false).withTypeface(FontUtils.getCairoTypeface(this));


        PrimaryDrawerItem topTagsItem = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_top_tags)
                .withIcon(R.drawable.ic_label)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(2L).withTypeface(FontUtils.getCairoTypeface(this));

        ExpandableDrawerItem categoryDrawerItem = new ExpandableDrawerItem()
                .withName(R.string.drawer_item_categories)
                .withIcon(R.drawable.ic_menu)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(3L)
                .withSubItems(categories).withSelectable(false)
                .withTypeface(FontUtils.getCairoTypeface(this));

        PrimaryDrawerItem settings = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_settings)
                .withIcon(R.drawable.ic_settings)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(4L)
                .withTypeface(FontUtils.getCairoTypeface(this));

        PrimaryDrawerItem authItemDrawer = new PrimaryDrawerItem()
                .withName(getAuthActionLabel()).withIcon(R.drawable.ic_account_circle).withIconTintingEnabled(true).withIconColor(Color.DKGRAY).withIdentifier(8L)
                .withTypeface(FontUtils.getCairoTypeface(this));


        PrimaryDrawerItem about = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_about)
                .withIcon(R.drawable.ic_info)
                .withIconTintingEnabled(true)
                .withIconColor(Color.DKGRAY)
                .withIdentifier(5L)
                .withTypeface(FontUtils.getCairoTypeface(this));

        PrimaryDrawerItem shareItem = new PrimaryDrawerItem()
                .withName(R.string.share)
                .withSelectable(false)
                .withIcon(R.drawable.ic_menu_share).withIconTintingEnabled(true).withIconColor(Color.DKGRAY).withIdentifier(6L)

                .withTypeface(FontUtils.getCairoTypeface(this));


        PrimaryDrawerItem feedback = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_feedback)
                .withSelectable(false)
                .withIcon(R.drawable.ic_send).withIconTintingEnabled(true).withIconColor(Color.DKGRAY).withIdentifier(7L)

                .withTypeface(FontUtils.getCairoTypeface(this));


        PrimaryDrawerItem exitItem = new PrimaryDrawerItem()
                .withName(R.string.drawer_item_exit)
                .withSelectable(false)
                .withIcon(R.drawable.ic_exit_to_app).withIconTintingEnabled(true).withIconColor(Color.DKGRAY).withIdentifier(9L)

                .withTypeface(FontUtils.getCairoTypeface(this));


        // The upload entry's flag is set from the login state after it is built, so it tracks that
        // state at the moment the drawer is created.
        upload.withEnabled(!AppUtils.isAnonymousUser());


        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withSliderBackgroundColor(Color.parseColor("#FAFAFA"))
                .withItemAnimator(new com.mikepenz.itemanimators.AlphaCrossFadeAnimator())
                .withAccountHeader(accountHeader)
                .addDrawerItems(explore, upload, topTagsItem, categoryDrawerItem, new com.mikepenz.materialdrawer.model.DividerDrawerItem(), settings, about, feedback, shareItem, authItemDrawer, exitItem)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {

                        //get the selected category item to use it later
                        Nameable selectedCategoryItem = (Nameable) iDrawerItem;

                        // Identifier 3 is the categories parent and does nothing here. Identifiers
                        // 0, 2 and 4 are skipped if that fragment is already visible, so no
                        // duplicate lands on the back stack.
                        if (iDrawerItem.getIdentifier() == 0) {
                            if (!MainFragment.isVisible) {
                                showFragment(new MainFragment(), "MAIN_FRAGMENT");
                            }
                        } else if (iDrawerItem.getIdentifier() == 1) {
                            startActivity(new Intent(MainActivity.this, UploadActivity.class));
                        } else if (iDrawerItem.getIdentifier() == 2) {
                            if (!TagsFragment.isVisible)
                                showFragment(new TagsFragment(), "TOP_TAGS_FRAGMENT");
                        } else if (iDrawerItem.getIdentifier() == 3) {

                        } else if (iDrawerItem.getIdentifier() == 4) {
                            if (!SettingsFragment.isVisible)
                                showFragment(new SettingsFragment(), "SETTINGS_FRAGMENT");
                        } else if (iDrawerItem.getIdentifier() == 5) {

                            showFragment(new AboutFragment(), "ABOUT_FRAGMENT");
                        } else if (iDrawerItem.getIdentifier() == 7) {
                            sendFeedback();
                        } else if (iDrawerItem.getIdentifier() == 6) {
                            shareApp();
                        } else if (iDrawerItem.getIdentifier() == 8) {

                            logout();

                        } else if (iDrawerItem.getIdentifier() == 9) {
                            finish();

                        } else {
                            //this will be executed when user clicks on a category item of the drawer item
                            Intent i = new Intent(MainActivity.this, SearchActivity.class);
                            i.putExtra("cat", selectedCategoryItem.getName().getText());
                            startActivity(i);
                        }
                        // Returning false leaves the default drawer behaviour to run after the
                        // click.
                        return false;
                    }
                })

                .build();


    }


    private void logout() {
        // The Facebook check comes first, while a current user still exists, since it reads that
        // user's providers.
        if (isLinkedWithFacebook()) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    private void loadUserInfo() {
        userId = UserPreferences.getUid();
        userEmail = UserPreferences.getEmail();

        // The name is taken from preferences only when isAnonymousUser returns false; otherwise the
        // not-logged-in label is shown.
        if (AppUtils.isAnonymousUser()) {
            userName = getString(R.string.not_logged_in);

        } else {
            userName = UserPreferences.getUserName();
        }
        userPhoto = UserPreferences.getPhoto();
    }


    //initialize views
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

    }

    //get the drawer item id of the currently visible fragment
    //so it could be selected again after popping the back stack
    private long getSelectedDrawerItemId() {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TagsFragment tagsFragment = (TagsFragment) getSupportFragmentManager().findFragmentByTag("TOP_TAGS_FRAGMENT");
        SettingsFragment s = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");


        long selectedItemId = 0;
        if (mainFragment != null && mainFragment.isVisible()) {
            selectedItemId = 0;
        } else if (tagsFragment != null && tagsFragment.isVisible()) {
            selectedItemId = 2;
        } else if (s != null && s.isVisible()) {
            selectedItemId = 4;
        }
        return selectedItemId;
    }

    private void loadCategories() {
        // Listens for changes rather than reading once, so the category entries are rebuilt
        // whenever the database node changes. Each child key is a title and its value is an image
        // URL.
        categoriesListener = FirebaseRefs.categoriesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so that a repeated update does not duplicate entries.
                categories.clear();
                for (DataSnapshot category : dataSnapshot.getChildren()) {
                    String catTitle = category.getKey();
                    String catPhoto = category.getValue(String.class);

                    CategoryItem categoryItem = new CategoryItem();

                    categoryItem.setCatName(catTitle);
                    categoryItem.setCatImg(catPhoto);

                    CustomUrlDrawerItem categoryDrawerItem = new CustomUrlDrawerItem()
                            .withName(catTitle)
                            .withIcon(catPhoto)
                            .withIconTintingEnabled(true)
                            .withIconColor(Color.DKGRAY).withSelectable(false).withTypeface(FontUtils.getCairoTypeface(MainActivity.this));
                    categories.add(categoryDrawerItem);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The label is chosen from isAnonymousUser in the same way as loadUserInfo: true gives the
     * login text, false gives sign out.
     */
    private String getAuthActionLabel() {
        if (AppUtils.isAnonymousUser()) {
            return getString(R.string.login);

        } else {
            return getString(R.string.signout);
        }
    }

    /**
     * Dereferences the current user with no null check, so this method must only run while a user
     * is signed in.
     */
    private boolean isLinkedWithFacebook() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        for (UserInfo userInfo : user.getProviderData()) {
            if (userInfo.getProviderId().equals("facebook.com")) {
                return true;
            }
        }
        return false;
    }


    private void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Download now Geeks Comics App! it contains a lot of Funny Comics for Geeks with different Categories.\nDownload it now from the link\n" + getResources().getString(R.string.app_link));
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_choose_an_app)));
    }


    //an email intent if the user click on feedback button
    private void sendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            // A chooser is used so there is no default app. The catch shows a toast when no email
            // app can handle the intent.
            startActivity(Intent.createChooser(i, getString(R.string.choose_email_app)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_apps_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. On the main fragment it ends the activity. Otherwise
        // it pops the back stack.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (MainFragment.isVisible) {


            finish();
        } else {
            getSupportFragmentManager().popBackStack();

            // The 200 ms delay gives the pop time to finish, so getSelectedDrawerItemId sees the
            // fragment that is now visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.setSelection(getSelectedDrawerItemId());
                }
            }, 200);


        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();

        //set the drawer toolbar as the Activity Toolbar
        setSupportActionBar(toolbar);

        FontUtils.applyToolbarTitleFont(this);


        //dont show activity's title
        getSupportActionBar().setTitle("");

        //load user info
        loadUserInfo();


        //setup drawer
        setupDrawer();
        // The icon replaces the photo only when isAnonymousUser is true. The header is then given
        // the updated profile so the change shows.
        if (AppUtils.isAnonymousUser()) {
            profileItem.withIcon(R.drawable.ic_account_circle_white);
        }
        //update the profile item
        accountHeader.updateProfile(profileItem);


        //show fragment
        if (!getIntent().hasExtra("notiCotd"))
            showFragment(new MainFragment(), "MAIN_FRAGMENT");
        else
            showFragmentFromNotification(new MainFragment(), "MAIN_FRAGMENT", "noti");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //if the cotd notifications were previously enabled, enable them again
        if (UserPreferences.isCotdEnabled()) {
            UserPreferences.enableCotdNotifications();
        }

        // The language is set once from the device locale, and only if the user has not chosen
        // one.
        if (!UserPreferences.hasLanguageSet()) {

            if (AppUtils.isArabicLocale(this))
                UserPreferences.setLanguage("Arabic");
            else
                UserPreferences.setLanguage("English");

        }


        //register for FCM notifications
        startService(new Intent(this, FCMRegistrationService.class));


        // Runs after setupDrawer, which has already been given the categories list; entries appear
        // when the listener fills that list.
        loadCategories();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (categoriesListener != null)
            FirebaseRefs.categoriesRef.removeEventListener(categoriesListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.search_item_main);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the main fragment is already showing, it is not replaced; a "MNOTI" broadcast is sent
        // to it instead.
        if (intent.hasExtra("notiCotd"))
            if (!MainFragment.isVisible)
                showFragmentFromNotification(new MainFragment(), "MAIN_FRAGMENT", "noti");
            else
                sendBroadcast(new Intent("MNOTI"));


    }
}
