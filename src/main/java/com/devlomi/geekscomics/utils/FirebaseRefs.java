/*
 * Static references to fixed Firebase Realtime Database nodes and Storage folders, built once when
 * the class is first loaded and shared by every caller. Comics, community and comic-of-the-day
 * data are split into separate ar and en nodes, while categories, users and the two hashtag
 * indexes are shared by both languages.
 */
package com.devlomi.geekscomics.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseRefs {
    /**
     * getInstance needs Firebase to be initialized before this class is first touched, because
     * every static field below is built from it at class load.
     */
    private static FirebaseDatabase database = FirebaseDatabase.getInstance();
    public static DatabaseReference rootRef = database.getReference();
    public static DatabaseReference arComicsRef = rootRef.child("arcomics");
    public static DatabaseReference enComicsRef = rootRef.child("encomics");
    public static DatabaseReference arCommunityRef = rootRef.child("arcommunity");
    public static DatabaseReference enCommunityRef = rootRef.child("encommunity");
    public static DatabaseReference arCotdRef = rootRef.child("arcotd");
    public static DatabaseReference enCotdRef = rootRef.child("encotd");
    public static DatabaseReference categoriesRef = rootRef.child("categories");
    public static DatabaseReference usersRef = rootRef.child("users");
    public static DatabaseReference hashtagsPerComicRef = rootRef.child("hashtagsPerComic");
    public static DatabaseReference comicsPerHashtagRef = rootRef.child("comicsPerHashtag");

    /**
     * Storage references exist only for the Arabic comics folder and a shared community folder.
     */
    public static StorageReference arComicsStorageRef = FirebaseStorage.getInstance().getReference().child("arcomics");
    public static StorageReference communityStorageRef = FirebaseStorage.getInstance().getReference().child("community");


}
