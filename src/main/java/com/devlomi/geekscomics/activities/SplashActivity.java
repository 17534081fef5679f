/*
 * Decides which screen follows the splash at launch. It reads the current Firebase user and checks
 * the network, then reads the appMode node once. Maintenance shows a dialog that closes the app,
 * and a version mismatch shows an update dialog. Otherwise a signed-in user goes to MainActivity
 * after their login info is saved, and a signed-out user goes to LoginActivity. With no
 * connection, or when the read is cancelled, an error state with a retry button replaces the
 * progress bar. isVisible is set in onCreate and onResume and cleared in onStop, so a callback
 * that arrives while the activity is stopped does not start the next screen.
 */
package com.devlomi.geekscomics.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.NetworkUtils;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SplashActivity extends AppCompatActivity {
    private ImageView splashImage;
    private TextView noInternetText;
    private Button retryButton;
    private CircularProgressBar progressBar;
    /**
     * True between onCreate/onResume and onStop. The database callbacks test it before starting
     * MainActivity or LoginActivity, because a screen started while the splash is stopped would
     * jump in front of whatever the user went to.
     */
    boolean isVisible = false;
    /** Set by onCreate's check, so the onResume that follows it does not read the node again. */
    private boolean checkedOnCreate = false;


    /**
     * Path for a signed-in user. The single-value listener reads appMode once and is then removed,
     * so each call of checkLogin costs one read.
     */
    private void checkAppVersion(final FirebaseUser currentUser) {
        FirebaseRefs.rootRef.child("appMode").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final boolean isMaintenance = dataSnapshot.child("maintenance").getValue(Boolean.class);
                String latestVer = dataSnapshot.child("ver").getValue(String.class);
                boolean shouldUpdate = dataSnapshot.child("shouldUpdate").getValue(Boolean.class);
                //get the current version
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String currentVer = pInfo.versionName;

                // Maintenance wins over any version result. Versions are compared as whole
                // strings, so any difference counts as an update, whichever side is newer: "1.2"
                // against "1.3" or "1.3" against "1.2" both take the update branch. shouldUpdate
                // then picks the forced dialog or the optional one.
                if (isMaintenance) {
                    showMaintenanceDialog();
                } else if (!latestVer.equals(currentVer)) {
                    if (shouldUpdate) {
                        showImportantUpdateDialog();
                    } else {
                        showUpdateDialog(currentUser);
                    }

                } else {

                    //save login info
                    UserPreferences.saveLoginInfo(currentUser.getEmail(), currentUser.getUid());

                    // If the activity was stopped when the data arrived, nothing happens here. The
                    // next onResume runs checkLogin again and gets to this point while visible.
                    if (isVisible) {
                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task, so Back from
                        // MainActivity does not return to the splash.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        finish();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is treated like a lost connection, so the retry button can
                // start the whole check again.
                showErrorState(true);

            }
        });

    }

    /**
     * Yes opens the store and leaves the splash in place. No continues the way the up-to-date path
     * does: it saves login info and starts MainActivity with a cleared task. It needs no isVisible
     * check, because a tap means the activity is on screen.
     */
    private void showUpdateDialog(final FirebaseUser currentUser) {
        AppUtils.showDialogWithTwoButtons(SplashActivity.this, getString(R.string.new_update), true, getString(R.string.new_update_dialog_message), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openPlayStore();

            }
        }, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserPreferences.saveLoginInfo(currentUser.getEmail(), currentUser.getUid());

                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * Switches between the loading look (progress bar, normal icon) and the error look (sad icon,
     * message, retry button). The two sets of views are always shown opposite each other.
     */
    private void showErrorState(boolean show) {

        if (show) {
            progressBar.setVisibility(View.GONE);
            splashImage.setImageResource(R.drawable.sad_splash_ic);
            noInternetText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            splashImage.setImageResource(R.drawable.icon_big);
            noInternetText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

        }

    }

    private void findViews() {
        splashImage = (ImageView) findViewById(R.id.splash_img);
        noInternetText = (TextView) findViewById(R.id.no_internet_tv_splash);
        retryButton = (Button) findViewById(R.id.btn_retry_connect);
        progressBar = (CircularProgressBar) findViewById(R.id.progress_comic_details);
    }

    /**
     * Entry point for the whole check. It runs on create, on each later resume, on retry. Without a
     * network connection it shows the error state and makes no database read.
     */
    private void checkLogin() {

        //if the user is not logged in show login screen. else show main activity
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Both branches test connectivity before any database read. Only the follow-up differs:
        // the login-screen check for no user, the version check with login saving for a signed-in
        // user.
        if (currentUser == null) {
            if (!NetworkUtils.isConnected(this)) {
                showErrorState(true);
            } else {
                //user is not logged in so check app version and appMode
                checkAppModeForLogin();
            }
        } else {

            if (!NetworkUtils.isConnected(this)) {
                showErrorState(true);
            } else {
                checkAppVersion(currentUser);
            }
        }
    }

    /**
     * Same appMode read and version comparison as checkAppVersion, for a signed-out user. It saves
     * no login info, and when nothing blocks it the next screen is LoginActivity.
     */
    private void checkAppModeForLogin() {
        FirebaseRefs.rootRef.child("appMode").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final boolean isMaintenance = dataSnapshot.child("maintenance").getValue(Boolean.class);
                String latestVer = dataSnapshot.child("ver").getValue(String.class);
                boolean shouldUpdate = dataSnapshot.child("shouldUpdate").getValue(Boolean.class);
                //get the current version
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String currentVer = pInfo.versionName;


                // Maintenance still comes first. After that, only a forced update stops the user
                // here.
                if (isMaintenance) {
                    showMaintenanceDialog();
                } else if (!latestVer.equals(currentVer) && shouldUpdate) {
                    // An update that is not forced does not stop a signed-out user: the else
                    // branch below opens the login screen.
                    if (shouldUpdate) {
                        showImportantUpdateDialog();
                    }

                } else {
                    if (isVisible) {
                        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showErrorState(true);
            }
        });
    }


    /**
     * The only button opens the store. The dialog gives no way on to the next screen, and coming
     * back from the store resumes the activity, which runs the check again.
     */
    private void showImportantUpdateDialog() {

        AppUtils.showDialog(SplashActivity.this, getString(R.string.new_update), false,
                getString(R.string.important_update_dialog), getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPlayStore();

                    }
                });

    }

    /**
     * OK only finishes the splash. No next screen is started, so the app closes while maintenance
     * is on.
     */
    private void showMaintenanceDialog() {
        AppUtils.showDialog(SplashActivity.this, getString(R.string.maintenance_mode), false,
                getString(R.string.maintenance_mode_meesage), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
    }


    /**
     * Tries the market: scheme, which an installed store app handles. If no activity can take it,
     * ActivityNotFoundException is caught and the same details page is opened as a web URL.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        findViews();
        // Set before checkLogin so that a result arriving before onResume may still navigate.
        isVisible = true;

        checkLogin();
        // Set after checkLogin so that the onResume which follows onCreate skips a second read.
        // Later resumes find it false and check again.
        checkedOnCreate = true;

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts back the loading look before retrying. If the retry fails again, checkLogin
                // or onCancelled shows the error state once more.
                showErrorState(false);
                checkLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        Log.d("onResumeSplash", "OnResume");
        // The check also runs here, so a user who returns to the splash, for example after leaving
        // for the store, is checked again. On first launch this runs right after onCreate, so the
        // check made there is not repeated.
        if (checkedOnCreate) {
            checkedOnCreate = false;
            return;
        }
        checkLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, pending callbacks only update state and never start an activity. The check
        // is redone in the next onResume.
        isVisible = false;
    }
}
