/*
 * Stand-in for Firebase's FirebaseMessaging, used under Robolectric in place of the unserved Cloud
 * Messaging client: the subscribed topics are kept in memory and, when system property
 * "firebase.messaging.file" is set, written to that file one topic per line after each change.
 * When that property names another file than before, the topics are read again from it (none if
 * it does not exist), so each run or test starts from its own file.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging instance;

    private final Set<String> topics = new TreeSet<>();
    private String loadedFile;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        checkTopic(topic);
        load();
        topics.add(topic);
        Log.d(TAG, "subscribed to " + topic);
        save();
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        checkTopic(topic);
        load();
        topics.remove(topic);
        Log.d(TAG, "unsubscribed from " + topic);
        save();
    }

    private static void checkTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
    }

    private void load() {
        String path = System.getProperty("firebase.messaging.file");
        if (Objects.equals(path, loadedFile)) return;
        loadedFile = path;
        topics.clear();
        if (path == null || !new File(path).isFile()) return;
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) topics.add(line.trim());
            }
        } catch (IOException e) {
            Log.e(TAG, "could not read the topics from " + path, e);
        }
    }

    private void save() {
        String path = loadedFile;
        if (path == null) return;
        try {
            File file = new File(path);
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            Files.write(file.toPath(), new ArrayList<>(topics), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "could not write the topics to " + path, e);
        }
    }
}
