/*
 * Text span that measures and draws text with a typeface loaded from the app assets. Loaded
 * typefaces are shared by every instance through a static cache keyed by asset name, so each asset
 * is read from disk once per cache entry.
 */
package com.devlomi.geekscomics.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Cache for previously loaded typefaces.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache =
            new android.support.v4.util.LruCache<String, Typeface>(12);

    private Typeface typeface;

    /**
     * Load the {@link Typeface} from the assets, or take it from the cache if it was loaded before.
     */
    public CustomTypefaceSpan(Context context, String typefaceName) {
        // A cache miss returns null, which triggers the asset load below; a later span with the
        // same name reuses the stored Typeface.
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            // The assets come from the application context, so the load does not depend on the
            // caller's own context.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    /**
     * Measure state and draw state get the same typeface and flag, so the widths used for layout
     * match what is drawn.
     */
    @Override
    public void updateMeasureState(final TextPaint p) {
        p.setTypeface(typeface);

        // OR-ing adds subpixel positioning while keeping every flag the paint already had.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
