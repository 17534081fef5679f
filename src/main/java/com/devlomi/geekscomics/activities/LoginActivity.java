/*
 * Signs the user in to Firebase with Google, Facebook or anonymously, saves a profile record, then
 * opens the main screen. Each path shows the non-cancelable progress dialog and ends in
 * saveUserInfo once the Firebase sign-in completes. saveUserInfo writes name, photo, language and
 * email under the user's uid in FirebaseRefs.usersRef. A successful write shows the
 * comics-language dialog, and closing that dialog starts MainActivity in a cleared task. The
 * Google profile is kept in a field because getProviderUserInfo reads it after sign-in.
 */
package com.devlomi.geekscomics.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
    /**
     * Index 0 holds the Google photo URL and index 1 the display name, both from the last
     * successful Google result. getProviderUserInfo returns this very array for Google users.
     */
    String[] googleAccountInfo = new String[2];
    /**
     * Written only by the auth state listener when a signed-in user is reported.
     */
    String currentUserId = "";
    SignInButton googleSignInButton;
    LoginButton facebookLoginButton;
    TextView skipLoginText;
    GoogleApiClient googleApiClient;
    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;
    com.facebook.CallbackManager callbackManager;
    ProgressDialog progressDialog;


    /**
     * Exchanges the Facebook access token for a Firebase credential. saveUserInfo runs before the
     * success check, so it handles the progress dialog in both outcomes, and a failure also adds
     * the auth_failed toast.
     */
    private void handleFacebookAccessToken(final com.facebook.AccessToken token) {
        Log.d("demo_user", "handleFacebookAccessToken");

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d("demo_user", "signInWithCredential:onComplete:" + task.isSuccessful());
                        saveUserInfo();


                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("demo_user", "signInWithCredential", task.getException());
                            // Any exception from crash logging is swallowed so the failure toast
                            // below still appears.
                            try {
                                FirebaseCrash.log("Facebook Login Failed " + task.getException());
                            }catch (Exception e){
                                // crash reporting failures are ignored
                            }
                            Toast.makeText(LoginActivity.this, getString(R.string.auth_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Builds the Firebase credential from the account's ID token alone, with a null access token.
     * This needs the ID token requested in initGoogleSignIn. The listener is bound to this
     * activity, so it is dropped if the activity stops first.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("demo_user", "firebaseAuthWithGoogle:" + acct.getId());


        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        saveUserInfo();
                        Log.d("demo_user", "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Log.w("demo_user", "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, R.string.auth_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * The user's details are passed both as intent extras and through UserPreferences. NEW_TASK
     * together with CLEAR_TASK replaces the current task, so Back from the main screen does not
     * return to the login screen.
     */
    private void startMainActivity(String uid, String userName, String email, String photo) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("userName", userName);
        intent.putExtra("email", email);
        intent.putExtra("photo", photo);

        UserPreferences.setPhoto(photo);
        UserPreferences.setUserName(userName);
        UserPreferences.setUid(uid);
        UserPreferences.setEmail(email);


        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }


    /**
     * requestIdToken is what makes acct.getIdToken() usable in firebaseAuthWithGoogle.
     * enableAutoManage ties the client's connection to this activity's lifecycle, and a connection
     * failure only shows a toast.
     */
    private void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Toast.makeText(LoginActivity.this, R.string.error_signin, Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * Must run after setContentView. It creates firebaseAuth, the dialog and the auth listener
     * that onStart later registers.
     */
    private void initViews() {
        googleSignInButton = (SignInButton) findViewById(R.id.google_sign_in_btn);
        facebookLoginButton=(LoginButton) findViewById(R.id.fb_login_btn);
        skipLoginText= (TextView) findViewById(R.id.skip_login_tv);

        firebaseAuth = FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        initAuthListener();

    }

    private void initAuthListener() {
        // The listener only records the uid and logs; navigation is driven by the sign-in
        // callbacks instead.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    currentUserId = user.getUid();
                    // User is signed in
                    Log.d("demo_user", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("demo_user", "onAuthStateChanged:signed_out");
                }
            }
        };
    }



    /**
     * Walks the providers linked to the current user, so the caller must ensure a user is signed
     * in. For Facebook the photo is a Graph picture URL built from the provider uid with height
     * 500, and the loop keeps going. For Google it returns googleAccountInfo and stops. An
     * anonymous user matches neither provider, so both slots stay null.
     */
    private String[] getProviderUserInfo() {
        String[] data = new String[2]; //first -> photo , second -> user name

        for (UserInfo profile : firebaseAuth.getCurrentUser().getProviderData()) {
           System.out.println(profile.getProviderId());
            String providerId=profile.getProviderId();
            if(providerId.equals("facebook.com")){
                data[0]="https://graph.facebook.com/"+profile.getUid()+"/picture?height=500";
                data[1]=profile.getDisplayName();
            }else if(providerId.equals("google.com")){
                // Replaces the local array with the shared field, so a caller that changed the
                // result would change googleAccountInfo as well.
                data=googleAccountInfo;
                break;
            }
        }
        return data;
    }

/**
 * Anonymous sign-in uses the same completion path as the other providers: saveUserInfo first, then
 * a toast on failure.
 */
private void signInAnonymously(){
    firebaseAuth.signInAnonymously()
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d("demo_user", "signInAnonymously:onComplete:" + task.isSuccessful());
                    saveUserInfo();
                    // If sign in fails, display a message to the user.
                    if (!task.isSuccessful()) {
                        Log.w("demo_user", "signInAnonymously", task.getException());
                        Toast.makeText(LoginActivity.this, getString(R.string.auth_failed),
                                Toast.LENGTH_SHORT).show();

                    }

                }
            });
}
    /**
     * Reads the signed-in user from the FirebaseAuth singleton, not from the task result. A null
     * user means no sign-in took hold, and the dialog is closed with an error.
     */
    private void  saveUserInfo(){
        FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null) {
            final String userId = user.getUid();
            final String email = user.getEmail();

//SELECT APP LANG
            String lang="english";

            // Both branches overwrite the initial value: an Arabic locale stores "arabic" and any
            // other locale stores "english".
            boolean isArabic = AppUtils.isArabicLocale(this);
            if(isArabic){
                lang ="arabic";
            }else{
                lang = "english";
            }

            // Each call walks the provider list again. For an anonymous user both photo and
            // userName are null.
            final String photo = getProviderUserInfo()[0];
            final String userName = getProviderUserInfo()[1];

            final HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("userName", userName);
            userInfo.put("userPhoto", photo);
            userInfo.put("lang", lang);
            userInfo.put("userEmail", email);

            // The map is written as the whole userInfo child, replacing whatever was stored there
            // before.
            FirebaseRefs.usersRef
                    .child(userId)
                    .child("userInfo")
                    .setValue(userInfo)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // A failed write closes the progress dialog, which is not cancelable,
                            // and tells the user.
                            if(task.isSuccessful()) {
                               // Navigation runs on dismissal, so MainActivity opens however the
                               // language dialog is closed. The progress dialog stays up until
                               // then.
                               AppUtils.showComicsLanguageDialog(LoginActivity.this, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        progressDialog.dismiss();
                                        startMainActivity(userId, userName, email, photo);

                                    }
                                },false);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(LoginActivity.this, getString(R.string.error_signin), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }else{
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.error_signin), Toast.LENGTH_SHORT).show();

        }


        }








    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook callback manager so the login button gets its
        // result. Request code 0 matches the Google intent started in the sign-in click handler.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("demo_user", String.valueOf(result.getStatus()));
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // An account without a photo gives a null URL rather than a null-pointer failure.
                String photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                String userName = account.getDisplayName();
                // Stored before the Firebase sign-in so getProviderUserInfo can use it later;
                // index 0 is filled from account.getPhotoUrl() as the photo slot.
                googleAccountInfo[0] = photoUrl;
                googleAccountInfo[1] = userName;

                firebaseAuthWithGoogle(account);
            } else {
                // firebaseAuthWithGoogle is never reached on this path, so the dialog has to be
                // closed here.
                try {
                    FirebaseCrash.log("Google Signin Failed " + result.getStatus());
                }catch (Exception e){
                    // crash reporting failures are ignored
                }
                progressDialog.dismiss();
                Toast.makeText(this, R.string.signin_failed, Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must come before the listeners below, because they use progressDialog, and
        // onStart uses firebaseAuth.
        initViews();

        // Requests the email and public profile permissions. The callback manager must exist
        // before registerCallback uses it.
        facebookLoginButton.setReadPermissions("email", "public_profile");
        callbackManager = CallbackManager.Factory.create();

        initGoogleSignIn();


googleSignInButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The dialog is closed either in onActivityResult on failure or through saveUserInfo.
        progressDialog.show();
        Intent googleIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(googleIntent, 0);
    }
});

facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
    @Override
    public void onSuccess(LoginResult loginResult) {
        progressDialog.show();
        handleFacebookAccessToken(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        // The dialog is shown only in onSuccess, so closing it here simply ensures none is left
        // showing.
        progressDialog.dismiss();
        Toast.makeText(LoginActivity.this, R.string.cancelled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException error) {
        progressDialog.dismiss();
        Toast.makeText(LoginActivity.this, getString(R.string.error) + error, Toast.LENGTH_SHORT).show();
        FirebaseCrash.log("Facebook Login Failed "+error);
    }
});


skipLoginText.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Anonymous sign-in starts only after the user presses OK. Cancel has a null listener and
        // just closes the dialog.
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(getString(R.string.confirmation))
                .setMessage(R.string.skip_login_dialog_message)
                .setNegativeButton(getString(R.string.cancel),null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        signInAnonymously();
                    }
                }).show();



    }
});


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaking the dialog's window if the activity is destroyed while it
        // is showing.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop, so the listener reports changes only while the
        // activity is visible.
        firebaseAuth.addAuthStateListener(authStateListener);


    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }

    }
}
