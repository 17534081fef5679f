/*
 * Data holder for a comic a user has submitted, pairing the comic's own details with review
 * fields: an approval status, a response date, a disapprove reason, the uploader's uid and
 * language, and a comic path. It has no equals or hashCode, so instances compare by identity.
 */
package com.devlomi.geekscomics.model;

import android.support.annotation.Keep;

import com.devlomi.geekscomics.status.ApprovalStatus;

@Keep
public class ComicUpload {
    private String id;
    private String name;
    private String imgLink;
    private String category;
    private String language;
    private String by;
    private String source;
    private String sourceLink;

    private String comicPath;
    /**
     * Review state of the upload; stays null until setStat is called.
     */
    private ApprovalStatus stat;
    private String responseDate;
    private String disapproveReason;
    private String date;
    /**
     * Kept in step with name by setName; there is no separate setter.
     */
    private String nameLowercased;
    private String uid;
    private String userLang;
    private long timestamp;


    /**
     * Lets an instance be created empty and then filled through the setters.
     */
    public ComicUpload() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getBy() {
        return by;
    }

    public String getSource() {
        return source;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public ApprovalStatus getStat() {
        return stat;
    }

    public String getResponseDate() {
        return responseDate;
    }

    public String getDate() {
        return date;
    }

    public String getUserLang() {
        return userLang;
    }


    public String getComicPath() {
        return comicPath;
    }

    public String getUid() {
        return uid;
    }

    public String getDisapproveReason() {
        return disapproveReason;
    }

    public String getNameLowercased() {
        return nameLowercased;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets name and its lowercase copy together, so this setter never leaves them out of step; a
     * null name throws NullPointerException from toLowerCase after name has already been assigned.
     * For example, "Naruto" stores "naruto" in nameLowercased.
     */
    public void setName(String name) {
        this.name = name;

        this.nameLowercased = name.toLowerCase();
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setDisapproveReason(String disapproveReason) {
        this.disapproveReason = disapproveReason;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setStat(ApprovalStatus stat) {
        this.stat = stat;
    }

    public void setResponseDate(String responseDate) {
        this.responseDate = responseDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserLang(String userLang) {
        this.userLang = userLang;
    }



    public void setComicPath(String comicPath) {
        this.comicPath = comicPath;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
