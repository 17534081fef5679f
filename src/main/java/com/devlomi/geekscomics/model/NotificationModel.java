package com.devlomi.geekscomics.model;

import android.support.annotation.Keep;

/**
 * A message stored under the user's "notifications" node. It is read from the database by class,
 * so it keeps a no-argument constructor and a setter for each field.
 */
@Keep
public class NotificationModel {
    private String title;
    private String message;
    private String date;


    public NotificationModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
