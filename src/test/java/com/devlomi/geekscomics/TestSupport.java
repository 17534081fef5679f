package com.devlomi.geekscomics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * Shared set-up for the tests: a fresh copy of the seed database (and fresh storage and topic
 * files) behind the Firebase stand-in, no signed-in user, and a way to let the main looper run
 * until the stand-ins' posted events have arrived.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Points the Firebase stand-in at a new copy of stubs/seed-database.json and signs out. */
    public static File freshDatabase() throws IOException {
        File dir = Files.createTempDirectory("geekscomics-test").toFile();
        File db = new File(dir, "database.json");
        Files.copy(new File("stubs/seed-database.json").toPath(), db.toPath());
        System.setProperty("firebase.database.file", db.getAbsolutePath());
        System.setProperty("firebase.storage.dir", new File(dir, "storage").getAbsolutePath());
        System.setProperty("firebase.messaging.file", new File(dir, "topics.txt").getAbsolutePath());
        System.clearProperty("firebase.database.denied");
        FirebaseAuth.getInstance().signOut();
        idle();
        return db;
    }

    /** Runs the main looper a few times, so posted events and their follow-ups are delivered. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The database tree as the stand-in last wrote it. */
    public static JsonNode tree() throws IOException {
        return new ObjectMapper().readTree(new File(System.getProperty("firebase.database.file")));
    }

    /** The topics the messaging stand-in holds, one per line. */
    public static String topics() throws IOException {
        File f = new File(System.getProperty("firebase.messaging.file"));
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * How many listeners the database stand-in holds at this path ("a/b/c") that were written in
     * the class owner (anonymous listener classes inside it included).
     */
    public static int listeners(String path, Class<?> owner) throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        Field queryPath = Query.class.getDeclaredField("path");
        queryPath.setAccessible(true);
        int count = 0;
        for (Object registration : (List<?>) registrations.get(FirebaseDatabase.getInstance())) {
            Object query = field(registration, "query");
            Object listener = field(registration, "valueListener");
            if (listener == null) listener = field(registration, "childListener");
            Class<?> type = listener.getClass();
            while (type.getEnclosingClass() != null && type != owner) type = type.getEnclosingClass();
            if (type == owner && path.equals(String.join("/", (List<String>) queryPath.get(query)))) count++;
        }
        return count;
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The view showing this text; with rowOfList, the list row (such as a drawer row) holding it. */
    public static View find(View v, String text, boolean rowOfList) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, rowOfList);
                if (found != null) return rowOfList && g instanceof RecyclerView ? g.getChildAt(i) : found;
            }
        }
        return null;
    }
}
