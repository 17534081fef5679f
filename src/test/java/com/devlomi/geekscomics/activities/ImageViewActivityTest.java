/*
 * Opens the full image screen with a "url" extra and polls the main looper, bounded at 15 seconds,
 * until loading ends. A readable PNG must end with a drawable on the PhotoView, the spinner gone
 * and no toast. A missing file must end with the spinner gone and the "error :(" toast.
 */
package com.devlomi.geekscomics.activities;

import static com.devlomi.geekscomics.TestSupport.idle;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

/** Job 9: the full image screen, started as ComicDetailsActivity starts it (the "url" extra). */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void showsTheSpinnerUntilTheImageIsLoaded() throws Exception {
        File png = new File(Files.createTempDirectory("t3-image").toFile(), "comic.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageViewActivity a = start("file://" + png.getAbsolutePath());
        PhotoView image = a.findViewById(R.id.image_view_full_screen);
        View spinner = a.findViewById(R.id.progress_image_full_screen);
        // Loading may finish off the main thread, so each round idles the looper and sleeps 20 ms
        // instead of relying on one idle. The spinner must stay visible on every round until a
        // drawable appears. If the 15-second deadline passes, the assertions after the loop fail.
        long deadline = System.currentTimeMillis() + 15000;
        while (image.getDrawable() == null && System.currentTimeMillis() < deadline) {
            assertEquals("spinner while loading", View.VISIBLE, spinner.getVisibility());
            idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, spinner.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadHidesTheSpinnerAndShowsTheErrorToast() throws Exception {
        // The file does not exist, so the load has to fail.
        ImageViewActivity a = start("file:///nonexistent/t3/missing.png");
        View spinner = a.findViewById(R.id.progress_image_full_screen);
        long deadline = System.currentTimeMillis() + 15000;
        while (spinner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(ShadowToast.showedToast("error :("));
    }

    private static ImageViewActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }
}
