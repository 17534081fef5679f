/*
 * Checks that MyFCMService turns incoming Firebase messages into posted notifications, reading
 * them back through Robolectric's shadow of NotificationManager. Each test feeds messages through
 * receive, which runs onMessageReceived on its own thread while the main looper is idled. It then
 * looks up notifications by id and inspects the Intent inside each tap PendingIntent. A message
 * whose data title is the comic of the day, in English or Arabic, gives notification 101, which
 * opens MainActivity with the notiCotd flag. Other messages take ids from 5001 up and open
 * UserActivity.
 */
package com.devlomi.geekscomics.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.devlomi.geekscomics.activities.MainActivity;
import com.devlomi.geekscomics.activities.UserActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Job 16: messages received by MyFCMService become notifications opening the right screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFCMServiceTest {
    private MyFCMService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // The id counters are shared by every instance, so each test starts them afresh.
        MyFCMService.notificationId = 5000;
        // With these starting values the asserts below expect 5001 and 5002 for the first two
        // plain messages and 101 for a comic of the day, so each counter is advanced before it is
        // used.
        MyFCMService.comicNotificationId = 100;
        // Built through Robolectric's service controller so onCreate has run before any message is
        // handled.
        service = Robolectric.buildService(MyFCMService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void plainMessagesOpenUserActivity() throws Exception {
        // A Bundle with the gcm.notification.* keys gives a RemoteMessage that carries a
        // notification payload instead of data entries, so both message forms are covered.
        Bundle payload = new Bundle();
        payload.putString("gcm.notification.title", "Upload approved");
        payload.putString("gcm.notification.body", "Your comic is live");
        receive(new RemoteMessage(payload));
        // A data title other than the comic of the day also gives a plain notification.
        receive(new RemoteMessage.Builder("app@localhost")
                .addData("title", "News").addData("body", "Something new").addData("img", "file:///none.png")
                .build());

        // Two entries show that the second message got a fresh id instead of replacing the first.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertPlain(shadowOf(manager).getNotification(5001), "Upload approved", "Your comic is live");
        assertPlain(shadowOf(manager).getNotification(5002), "News", "Something new");
        // Each notification has its own one-shot tap intent: tapping one leaves the other working.
        shadowOf(manager).getNotification(5001).contentIntent.send();
        shadowOf(manager).getNotification(5002).contentIntent.send();
    }

    @Test
    public void comicOfTheDayPostsBigPictureOpeningMainActivity() throws Exception {
        // A real 40x30 PNG on disk gives the image loader a file URI it can decode, so the big
        // picture can be attached.
        File img = Files.createTempFile("cotd", ".png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", img);
        receive(cotd("Comic of The Day", img.toURI().toString()));

        // Comic notifications use the separate counter, so the first one is 101.
        Notification n = shadowOf(manager).getNotification(101);
        assertNotNull(n);
        assertEquals("Comic of The Day", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new comic", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The picture extra is filled in only when the image was loaded and attached in
        // big-picture style.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // getSavedIntent exposes the Intent wrapped by the tap PendingIntent, which the
        // PendingIntent API itself does not hand out.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("notiCotd", false));
    }

    @Test
    public void arabicComicOfTheDayWithUnloadableImageStillPosts() throws Exception {
        // The temp directory exists but the file in it was never written, so loading the image
        // fails.
        File missing = new File(Files.createTempDirectory("cotd").toFile(), "missing.png");
        receive(cotd("كوميك اليوم", missing.toURI().toString()));

        Notification n = shadowOf(manager).getNotification(101);
        assertNotNull(n);
        assertEquals("كوميك اليوم", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // There is no picture, yet the notification is still posted with its title and its
        // MainActivity tap target.
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("notiCotd", false));
    }

    /**
     * Builds a data-only message with the three keys the comic-of-the-day tests use; the body is
     * fixed so the text assertion can rely on it.
     */
    private static RemoteMessage cotd(String title, String img) {
        return new RemoteMessage.Builder("app@localhost")
                .addData("title", title).addData("body", "A new comic").addData("img", img).build();
    }

    /**
     * Shared checks for a plain notification: its title, its body, and a tap intent aimed at
     * UserActivity.
     */
    private static void assertPlain(Notification n, String title, String body) {
        assertNotNull(n);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Delivers the message on a worker thread, as the system does (the picture is fetched with a
     * blocking get(), which the image library refuses on the main thread), while the main looper
     * runs the loads it posts.
     */
    private void receive(final RemoteMessage message) throws Exception {
        // Holds any exception from the worker so it can be rethrown on the test thread; thrown on
        // the worker alone it would be lost and the test would pass.
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.onMessageReceived(message);
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        worker.start();
        long deadline = System.currentTimeMillis() + 20000;
        // Idling the main looper every 10 ms runs the loads the worker is blocked on; without it
        // get() would never return. The loop gives up after 20 seconds.
        while (worker.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A worker that is still running here means the 20-second deadline passed.
        assertFalse("message handling did not finish", worker.isAlive());
        // Rethrown wrapped, so a failure inside onMessageReceived fails the test with its original
        // cause attached.
        if (failure.get() != null) throw new AssertionError(failure.get());
    }
}
