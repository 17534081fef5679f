package com.devlomi.geekscomics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does what the launcher does. MyApp is the Application (Robolectric creates it from the
 * manifest), then the manifest's launcher activity is set up against the database stand-in loaded
 * from a copy of stubs/seed-database.json. Once the splash routes, the screen it reached is set up
 * and its texts are printed. Not matched by surefire's default includes; run it with
 * `mvn -q test -Dtest=AppMain -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {
    @Test
    public void start() throws Exception {
        File db = new File("target/run/database.json");
        db.getParentFile().mkdirs();
        Files.copy(new File("stubs/seed-database.json").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("firebase.database.file", db.getAbsolutePath());
        System.setProperty("firebase.storage.dir", new File("target/run/storage").getAbsolutePath());

        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("STARTED " + splash.getClass().getSimpleName());

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        if (next == null) {
            System.out.println("STAYED on " + splash.getClass().getSimpleName());
            printTexts(splash.getWindow().getDecorView());
            return;
        }
        Class<? extends Activity> reached =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(reached, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("REACHED " + reached.getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) System.out.println("  TEXT " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
