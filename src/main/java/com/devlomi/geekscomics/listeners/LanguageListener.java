/*
 * Callback that receives the language chosen in a dialog, passed as "Arabic" or "English".
 */
package com.devlomi.geekscomics.listeners;

public interface LanguageListener {

    void onLanguageSelected(String language);
}
