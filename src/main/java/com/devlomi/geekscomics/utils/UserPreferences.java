/*
 * Static access to two private SharedPreferences files, userInfo and settings. They store the
 * user's name, photo, email and uid, the interface language, the comics language and the
 * comic-of-the-day notification choice. init must run first, since every accessor dereferences
 * userPrefs directly and throws NullPointerException while it is null. The stored comics language
 * decides which ar or en database reference and messaging topic callers get. Changing that
 * language or toggling notifications also updates Firebase Cloud Messaging topic subscriptions.
 */
package com.devlomi.geekscomics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

public class UserPreferences {
    private static DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    private static DatabaseReference arComicsRef = rootRef.child("arcomics");
    private static DatabaseReference enComicsRef = rootRef.child("encomics");
    private static DatabaseReference arCommunityRef = rootRef.child("arcommunity");
    private static DatabaseReference enCommunityRef = rootRef.child("encommunity");
    private static DatabaseReference arCotdRef = rootRef.child("arcotd");
    private static DatabaseReference enCotdRef = rootRef.child("encotd");
    private static SharedPreferences settingsPrefs;
    private static SharedPreferences userPrefs;

    public static String getUserName() {
        return userPrefs.getString("userName", "");
    }

    public static void init(Context context) {
        // Each file is opened only once, so later calls keep the instances from the first context
        // passed.
        if (userPrefs == null)
            userPrefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (settingsPrefs == null)
            settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void setUserName(String userName) {
        userPrefs.edit().putString("userName", userName).apply();
    }

    /**
     * Email and uid are written as two separate apply() edits.
     */
    public static void saveLoginInfo(String email, String uid) {
        UserPreferences.setEmail(email);
        UserPreferences.setUid(uid);
    }

    public static String getPhoto() {
        return userPrefs.getString("photo", "");
    }

    public static void setPhoto(String photo) {
        userPrefs.edit().putString("photo", photo).apply();
    }

    public static String getUid() {
        /*
        if the user is logged in we will return FirebaseAuth uid
        otherwise return shared preferences uid if the user didn't login to the
        app
         */
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        else
            return userPrefs.getString("uid", "");
    }

    public static void setUid(String uid) {
        userPrefs.edit().putString("uid", uid).apply();
    }

    /**
     * Subscribes to the single topic matching the current comics language, then stores true under
     * the cotd key.
     */
    public static void enableCotdNotifications() {
        if (UserPreferences.isArabicComics())
            FirebaseMessaging.getInstance().subscribeToTopic("arcotd");
        else FirebaseMessaging.getInstance().subscribeToTopic("encotd");
        userPrefs.edit().putBoolean("cotd", true).apply();
    }

    public static void setEmail(String email) {
        userPrefs.edit().putString("email", email).apply();
    }

    /**
     * Unsubscribes from both topics whatever the comics language is, then stores false.
     */
    public static void disableCotdNotifications() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("arcotd");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("encotd");
        userPrefs.edit().putBoolean("cotd", false).apply();

    }

    /**
     * The subscription update runs before the new language is stored and uses the passed value,
     * not the stored one.
     */
    public static void setComicLanguage(String language) {
        updateCotdSubscription(language);
        userPrefs.edit().putString("comicLang", language).apply();
    }

    public static void setLanguage(String language) {
        userPrefs.edit().putString("language", language).apply();

    }

    /**
     * Defaults to true, so notifications count as enabled until disableCotdNotifications stores
     * false.
     */
    public static boolean isCotdEnabled() {
        return userPrefs.getBoolean("cotd", true);
    }

    public static String getEmail() {
        return userPrefs.getString("email", "");
    }

    /**
     * When notifications are enabled, this only drops the other language's topic: "arabic" in any
     * case leaves encotd, and any other value leaves arcotd. Nothing is subscribed here.
     */
    private static void updateCotdSubscription(String language) {
        if (UserPreferences.isCotdEnabled()) {
            if (language.equalsIgnoreCase("arabic"))
                FirebaseMessaging.getInstance().unsubscribeFromTopic("encotd");
            else
                FirebaseMessaging.getInstance().unsubscribeFromTopic("arcotd");
        }
    }

    public static boolean isArabicComics() {
        // With no stored value, the comics language defaults to Arabic; the comparison ignores
        // case, so "arabic" and "Arabic" both match.
        return userPrefs.getString("comicLang", "arabic").equalsIgnoreCase("arabic");
    }

    public static boolean hasLanguageSet() {
        // True once any value has been stored under language, which in this class happens only
        // through setLanguage.
        return userPrefs.contains("language");
    }

    public static boolean isArabicLanguage() {
        // Defaults to "Arabic" when unset, so the interface counts as Arabic until a language is
        // saved.
        return userPrefs.getString("language", "Arabic").equalsIgnoreCase("arabic");
    }

    /**
     * The ref and topic getters read the stored comics language on every call, so their results
     * switch at once after setComicLanguage.
     */
    public static DatabaseReference getComicsRef() {
        if (isArabicComics())
            return arComicsRef;
        else return enComicsRef;

    }

    public static DatabaseReference getCotdRef() {
        if (isArabicComics())
            return arCotdRef;
        else
            return enCotdRef;
    }

    public static String getCotdTopic() {
        if (isArabicComics())
            return "arcotd";
        else
            return "encotd";
    }

    public static DatabaseReference getCommunityRef() {
        if (isArabicComics())
            return arCommunityRef;
        else
            return enCommunityRef;
    }
}
