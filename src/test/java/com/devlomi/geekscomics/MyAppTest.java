/*
 * Checks that the Application Robolectric builds from the manifest has set up its shared services
 * by the time a test runs. These are the user preferences, the Facebook SDK's application context,
 * the family behind the default serif typeface, and the drawer image loader's placeholders.
 */
package com.devlomi.geekscomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import com.devlomi.geekscomics.utils.UserPreferences;
import com.facebook.FacebookSdk;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Job 1: MyApp.onCreate, run by Robolectric as the manifest's Application. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void onCreateSetsUpPreferencesFacebookFontAndDrawerLoader() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        UserPreferences.getUserName(); // throws while the preferences are not initialised
        // The Facebook SDK must hold this very Application object, not some other context.
        assertSame(app, FacebookSdk.getApplicationContext());

        // Robolectric's legacy typeface shadow keeps the font description, so extracting it from
        // Typeface.SERIF shows which font file now backs the default serif face.
        ShadowLegacyTypeface serif = Shadow.extract(Typeface.SERIF);
        assertEquals("cairo-reg.ttf", serif.getFontDescription().getFamilyName());

        DrawerImageLoader.IDrawerImageLoader loader = DrawerImageLoader.getInstance().getImageLoader();
        // Custom-URL and account-header placeholders must be icon drawables; the profile
        // placeholder only has to exist, so any drawable type passes.
        assertTrue(loader.placeholder(app, "customUrlItem") instanceof IconicsDrawable);
        assertTrue(loader.placeholder(app, DrawerImageLoader.Tags.ACCOUNT_HEADER.name()) instanceof IconicsDrawable);
        assertNotNull(loader.placeholder(app, DrawerImageLoader.Tags.PROFILE.name()));
    }
}
