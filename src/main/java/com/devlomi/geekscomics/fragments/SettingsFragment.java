/*
 * Settings screen that shows the app language, the comics language and a comic-of-the-day
 * checkbox, each read from UserPreferences when the view is built. Tapping the comics row opens a
 * dialog and refreshes that label when the dialog is dismissed. Tapping the notifications-language
 * row opens a language picker. The choice is written to the user's "lang" node in the realtime
 * database and, on success, to the local preference. The cotd row toggles the preference and the
 * checkbox together.
 */
package com.devlomi.geekscomics.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.listeners.LanguageListener;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.NetworkUtils;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SettingsFragment extends Fragment {

    LinearLayout languageLayout, notificationsLanguageLayout, cotdLayout;
    CheckBox cotdCheckBox;
    /**
     * Static and shared by every instance; true from onCreateView or onResume until onPause.
     */
    public static boolean isVisible = false;
    TextView comicsLangText, appLangText;

    /**
     * The label follows the stored preference: Arabic when isArabicLanguage is true, English
     * otherwise.
     */
    private void updateAppLanguageText() {
        if (UserPreferences.isArabicLanguage())
            appLangText.setText(getString(R.string.arabic));

        else appLangText.setText(getString(R.string.english));
    }

    /**
     * isArabicComics true means both languages are shown; false means English only.
     */
    private void updateComicsLanguageText() {
        if (UserPreferences.isArabicComics()) {
            comicsLangText.setText(getString(R.string.english_and_arabic));
        } else {
            comicsLangText.setText(getString(R.string.english_only));
        }
    }

    /**
     * Offline, only a snackbar appears and nothing is written or stored. Online, the local
     * preference changes only after the server confirms the write, so a failed write leaves the
     * preference as it was.
     */
    private void saveNotificationLanguage(final String lang) {
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showSnackbar(getActivity(), getString(R.string.lang_not_saved_connection_error));
        } else {
            AppUtils.showSnackbar(getActivity(), getString(R.string.saving));
            FirebaseRefs.usersRef.child(UserPreferences.getUid())
                    .child("lang")
                    .setValue(lang)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The screen may be gone by now: the preference is still stored, and
                            // the snackbars and label only change while it is attached.
                            if (task.isSuccessful()) {
                                if (isAdded())
                                    AppUtils.showSnackbar(getActivity(), getString(R.string.lang_saved));
                                UserPreferences.setLanguage(lang);
                                if (isAdded())
                                    updateAppLanguageText();
                            } else {
                                if (isAdded())
                                    AppUtils.showSnackbar(getActivity(), getString(R.string.lang_not_saved_connection_error));

                            }


                        }
                    });
        }


    }

    private void bindViews(View v) {
        cotdCheckBox = (CheckBox) v.findViewById(R.id.settings_checkbox_cotd);
        languageLayout = (LinearLayout) v.findViewById(R.id.settings_choose_comic_language_linear);
        notificationsLanguageLayout = (LinearLayout) v.findViewById(R.id.settings_choose_notifications_language_linear);
        cotdLayout = (LinearLayout) v.findViewById(R.id.cotd_relative);
        comicsLangText = (TextView) v.findViewById(R.id.comics_lang_tv_settings);
        appLangText = (TextView) v.findViewById(R.id.tv_lang_settings);
    }


    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(v);
        isVisible = true;

        // The toolbar belongs to the activity and is shared with other screens, which set their
        // own titles.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_item_settings));

        // The checkbox only mirrors the preference; the row click below changes both of them.
        cotdCheckBox.setChecked(UserPreferences.isCotdEnabled());

        updateComicsLanguageText();
        updateAppLanguageText();

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label re-reads the preference on dismiss, however the dialog is closed.
                AppUtils.showComicsLanguageDialog(getActivity(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        updateComicsLanguageText();
                    }
                }, true);
            }
        });

        notificationsLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen language goes through saveNotificationLanguage, which first checks
                // for a connection.
                AppUtils.showLanguageDialog(getActivity(), null, new LanguageListener() {
                    @Override
                    public void onLanguageSelected(String lang) {
                        saveNotificationLanguage(lang);
                    }
                });
            }
        });

        // toggles the comic of the day notifications
        cotdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored preference decides the new state, and the checkbox is set to match
                // it.
                if (UserPreferences.isCotdEnabled()) {
                    cotdCheckBox.setChecked(false);
                    UserPreferences.disableCotdNotifications();
                } else {
                    cotdCheckBox.setChecked(true);
                    UserPreferences.enableCotdNotifications();
                }
            }
        });

        setUserVisibleHint(true);

        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
