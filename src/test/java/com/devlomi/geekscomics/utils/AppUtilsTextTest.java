package com.devlomi.geekscomics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text rules search (jobs 8, 10), upload (job 11) and the comic lists (jobs 4, 5, 7, 8) rest
 * on: tag normalizing, search keys and the right-to-left check for comic names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTextTest {

    @Test
    public void normalizeTagAndSearchKeyLowercaseAndDropSpaces() {
        assertEquals("superhero", AppUtils.normalizeTag("#Super Hero"));
        assertEquals("ab", AppUtils.normalizeTag("##A #B "));
        assertEquals("plain", AppUtils.normalizeTag("plain"));
        assertEquals("كوميكعربي", AppUtils.normalizeTag("#كوميك عربي"));

        assertEquals("ironman", AppUtils.toSearchKey("Iron Man"));
        assertEquals("#tag", AppUtils.toSearchKey("#Tag")); // # kept, unlike normalizeTag
        assertEquals("onetwothree", AppUtils.toSearchKey("One Two Three"));
    }

    @Test
    public void startsWithArabicChecksTheFirstThreeCharacters() {
        assertTrue(AppUtils.startsWithArabic("كوميك اليوم"));
        assertTrue(AppUtils.startsWithArabic("  كوميك")); // trimmed first
        assertTrue(AppUtils.startsWithArabic("كوميك Comic")); // only the start counts
        assertTrue(AppUtils.startsWithArabic("ع ب")); // inner space ignored
        assertTrue(AppUtils.startsWithArabic("ك")); // shorter than three
        assertTrue(AppUtils.startsWithArabic("\uFECB\uFEEE\uFEE3")); // presentation forms B
        assertTrue(AppUtils.startsWithArabic("")); // blank passes, as the code says
        assertTrue(AppUtils.startsWithArabic("   "));

        assertFalse(AppUtils.startsWithArabic("Comic كوميك"));
        assertFalse(AppUtils.startsWithArabic("كوa"));
        assertFalse(AppUtils.startsWithArabic("ك1"));
        assertFalse(AppUtils.startsWithArabic("ع\tب"));
        assertFalse(AppUtils.startsWithArabic("\uFB50\uFB51")); // presentation forms A not accepted
        assertFalse(AppUtils.startsWithArabic("\u0750\u0751")); // Arabic supplement not accepted
    }
}
