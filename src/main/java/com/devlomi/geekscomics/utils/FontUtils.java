/*
 * Applies the cairo-reg.ttf asset font in three ways: returning it, setting it on the toolbar
 * title view, or replacing Typeface defaults process-wide through reflection. Each method loads
 * the typeface from assets again instead of caching it.
 */
package com.devlomi.geekscomics.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.devlomi.geekscomics.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontUtils {
    public static Typeface getCairoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "cairo-reg.ttf");
    }

    public static void applyToolbarTitleFont(Activity activity) {
        // The activity layout must contain a Toolbar with id toolbar; without one, the loop throws
        // NullPointerException.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "cairo-reg.ttf");
                // The title view is found by comparing its text with the toolbar title, and the
                // loop stops at the first match; if nothing matches, no font changes.
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTypeface(typeface);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void overrideDefaultFont(final Context context, final String staticTypefaceFieldName) {
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), "cairo-reg.ttf");

        // On API 21 only, the private system font map is replaced with a map holding just
        // sans-serif, so every other family name disappears from that map.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            final Map<String, Typeface> newMap = new HashMap<>();
            //replace the sans-serif family in the system font map
            final String sansSerifFontFamily = "sans-serif";
            newMap.put(sansSerifFontFamily, customFontTypeface);

            final Field staticField;
            try {
                staticField = Typeface.class
                        .getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                // null is a valid target because the field is static.
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A failure only prints the stack trace and leaves the font map as it was.
                e.printStackTrace();
            }

        } else {
            try {
                // On every other version, the static Typeface field named by the caller is
                // overwritten; a wrong name or access failure is only logged.
                final Field staticField = Typeface.class
                        .getDeclaredField(staticTypefaceFieldName);
                staticField.setAccessible(true);
                staticField.set(null, customFontTypeface);
            } catch (Exception e) {
                Log.d("FontUtils", "cannot set font");
                e.printStackTrace();
            }
        }
    }
}
