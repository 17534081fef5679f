/*
 * Static helpers used across screens. Dialogs for choosing the interface language and the comics
 * language write through UserPreferences. The rest are shortcuts for snackbars and alert dialogs,
 * RelativeLayout rule and TextView width tweaks, Firebase sign-in checks, and string helpers that
 * normalize tags or detect Arabic text. The language dialogs save the choice before dismissing, so
 * a dismiss listener already sees the new preference. Snackbars attach to the activity's content
 * root, so the activity must have its content set.
 */
package com.devlomi.geekscomics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.LoginActivity;
import com.devlomi.geekscomics.listeners.LanguageListener;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {


    public static int getPlaceholderRes(boolean isWidthImage) {
        // Wide images get the wide placeholder, all others the tall one.
        return isWidthImage ? R.drawable.placeholder_wide : R.drawable.placeholder_tall;
    }


    public static Drawable getDrawableCompat(Context context, int res) {
        return ContextCompat.getDrawable(context, res);
    }


    /**
     * remove "#" sign and white spaces from searching
     */
    public static String normalizeTag(String tagOrCategory) {
        // Example: "#Super Hero" becomes "superhero"; lowercasing uses the default locale, and
        // every # and space is removed, not only the leading ones.
        tagOrCategory = tagOrCategory.toLowerCase();
        if (tagOrCategory.contains("#"))
            tagOrCategory = tagOrCategory.replace("#", "");

        if (tagOrCategory.contains(" "))
            tagOrCategory = tagOrCategory.replace(" ", "");

        return tagOrCategory;
    }

    public static void hideTabLayout(Activity context) {
        // The activity must contain a view with id tab_layout, or findViewById returns null and
        // this throws.
        context.findViewById(R.id.tab_layout).setVisibility(View.GONE);
    }

    public static void showLanguageDialog(Activity context, DialogInterface.OnDismissListener dismissListener, LanguageListener listener) {
        // Inflated with a null parent, so the root layout params from the XML are not applied.
        View child = LayoutInflater.from(context).inflate(R.layout.dialog_choose_language_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        RadioGroup rg = (RadioGroup) child.findViewById(R.id.choose_language_radio_group);
        Button btn = (Button) child.findViewById(R.id.save_button_choose_language);
        //listening to dialog dismiss so we can execute some codes after that ..

        dialog.setOnDismissListener(dismissListener);
        //when the save is clicked we save the chosen language
        // then execute the listener
        btn.setOnClickListener(v -> {
            // -1 means no radio button is checked; the dialog stays open and a snackbar asks the
            // user to choose.
            if (rg.getCheckedRadioButtonId() == -1) {
                showSnackbar(context, context.getString(R.string.choose_langugae));
                return;
            }
            // Any checked button other than the Arabic one counts as English. The preference is
            // stored before the listener runs and the dialog is dismissed last, so the dismiss
            // listener fires after both.
            if (rg.getCheckedRadioButtonId() == R.id.arabic_radio_lang) {
                UserPreferences.setLanguage("Arabic");
                listener.onLanguageSelected("Arabic");
                dialog.dismiss();
            } else {
                UserPreferences.setLanguage("English");
                listener.onLanguageSelected("English");
                dialog.dismiss();
            }

        });


        dialog.setView(child);
        dialog.show();
    }

    public static void showComicsLanguageDialog(Activity context, DialogInterface.OnDismissListener dismissListener, boolean cancellable) {
        View child = LayoutInflater.from(context).inflate(R.layout.dialog_choose_comics_language_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        RadioGroup rg = (RadioGroup) child.findViewById(R.id.choose_comics_language_radio_group);
        Button btn = (Button) child.findViewById(R.id.save_button_choose_language);

        //listening to dialog dismiss so we can execute some codes after that ..

        dialog.setOnDismissListener(dismissListener);
        //when the save is clicked we save the chosen comics language
        btn.setOnClickListener(v -> {
            if (rg.getCheckedRadioButtonId() == -1) {
                showSnackbar(context, context.getString(R.string.choose_langugae));
                return;
            }
            // The button with id english_and_arabic_radio stores "arabic", and any other checked
            // button stores "english"; setComicLanguage also adjusts the notification topics.
            if (rg.getCheckedRadioButtonId() == R.id.english_and_arabic_radio) {
                UserPreferences.setComicLanguage("arabic");
                dialog.dismiss();
            } else {
                UserPreferences.setComicLanguage("english");
                dialog.dismiss();
            }
            // Runs after dismiss and is anchored to the activity's content view, not to the
            // dialog.
            showSnackbar(context, context.getString(R.string.lang_saved));

        });

        // When not cancellable, back presses and outside taps do not close the dialog, so only the
        // save button does.
        dialog.setCancelable(cancellable);
        dialog.setView(child);
        dialog.show();
    }

    public static void showSnackbar(Activity context, String message) {
        // The duration is fixed at LENGTH_LONG.
        Snackbar.make(context.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbarWithAction(Activity context, String message, String action, View.OnClickListener onAction) {
        Snackbar.make(context.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(action, onAction)
                .show();
    }

    public static void showDialog(Context context, String title, boolean isCancelable, String content,
                                  String positiveButton, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(isCancelable)
                .setMessage(content)
                .setPositiveButton(positiveButton, listener)
                .show();

    }

    public static void showDialogWithTwoButtons(Context context, String title, boolean isCancelable, String content,
                                                String positiveButton, DialogInterface.OnClickListener listener,
                                                String negativeButton, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title)
                .setCancelable(isCancelable)
                .setMessage(content)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, negativeListener).show();


    }

    public static void alignToLeftOfFavRow(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Adds LEFT_OF fav_row without clearing other rules; the view's params must be
        // RelativeLayout params, or the cast throws.
        params.addRule(RelativeLayout.LEFT_OF, R.id.fav_row);
        view.setLayoutParams(params);
    }


    public static void alignToLeftOf(View view, int id) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // RIGHT_OF is removed first so the view is not constrained on both sides; removeRule needs
        // API 17 or later.
        params.removeRule(RelativeLayout.RIGHT_OF);
        params.addRule(RelativeLayout.LEFT_OF, id);
        view.setLayoutParams(params);
    }

    public static void setUnlimitedWidth(TextView tv) {
        // Integer.MAX_VALUE in effect removes the width limit.
        tv.setMaxWidth(Integer.MAX_VALUE);
    }

    public static void setComicNameMaxWidth(TextView name, Context context) {
        // getDimension returns pixels as a float, and the cast truncates toward zero.
        float maxWidth = context.getResources().getDimension(R.dimen.max_width_comic_name);
        name.setMaxWidth((int) maxWidth);
    }

    public static boolean isAnonymousUser() {
        return FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().isAnonymous();
    }

    public static boolean isArabicLocale(Context context) {
        Locale current;
        // Configuration.getLocales exists from API 24, and older versions read the locale field;
        // only the first, preferred locale is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            current = context.getResources().getConfiguration().getLocales().get(0);

        } else {
            current = context.getResources().getConfiguration().locale;

        }


        // getDisplayLanguage() names the language in the default display locale, and the result
        // must equal this exact Arabic-script string.
        return current.getDisplayLanguage().equals("العربية");
    }

    public static String getCurrentDate() {
        // Day first and zero-padded; Locale.US keeps ASCII digits whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return format.format(new Date());
    }

    public static void showTabLayout(Activity context) {
        context.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
    }

    public static String toSearchKey(String input) {
        // Unlike normalizeTag, # signs are kept: "Iron Man" becomes "ironman".
        if (input.contains(" "))
            return input.replace(" ", "").toLowerCase();
        else
            return input.toLowerCase();
    }

    public static void signOutAndOpenLogin(Context context) {
        FirebaseAuth.getInstance().signOut();
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void removeAlignLeftOf(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.removeRule(RelativeLayout.LEFT_OF);
        view.setLayoutParams(params);
    }

    public static void setSingleLineEllipsis(TextView tv) {
        // Ends text past one line with an ellipsis, and lifts the width limit at the same time.
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxLines(1);
        tv.setMaxWidth(Integer.MAX_VALUE);

    }

    public static void setTwoLineEllipsis(TextView tv, Context context) {
        // Caps the width at max_width_comic_name and ends text that overflows two lines with an
        // ellipsis.
        float maxWidth = context.getResources().getDimension(R.dimen.max_width_comic_name);
        tv.setMaxWidth((int) maxWidth);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxLines(2);

    }

    public static void alignToRightParent(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Adds ALIGN_PARENT_RIGHT without removing earlier rules such as LEFT_OF.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);
    }

    public static boolean startsWithArabic(String text) {
        //checks at most the first three characters of the trimmed text
        String trimmed = text.trim();
        // Shorter text is checked whole, and an empty or blank string passes isArabicText and
        // returns true.
        if (trimmed.length() < 3) {
            String startsWith = trimmed.substring(0, trimmed.length());
            return isArabicText(startsWith);
        } else {
            String startsWith = trimmed.substring(0, 3);
            return isArabicText(startsWith);
        }
    }


    private static boolean isArabicText(String text) {
        // Inner spaces are removed so they do not fail the check, but tabs or newlines inside the
        // text still do.
        text = text.trim().replaceAll(" ", "");
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            //only the Arabic block and the Arabic presentation forms B block are accepted
            if ((c < 0x0600 || c > 0x06FF)
                    && (c < 0xFE70 || c > 0xFEFF)) {
                // One character outside both ranges makes the whole text non-Arabic; an Arabic
                // letter followed by a Latin letter or an ASCII digit returns false.
                return false;
            }
            // Advances by code point, so a character outside the Basic Multilingual Plane is read
            // once and fails the range test.
            i += Character.charCount(c);
        }
        return true;
    }
}
