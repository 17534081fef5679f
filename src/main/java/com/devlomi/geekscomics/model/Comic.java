/*
 * Holds one comic's details for the app and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the values in a fixed sequence and the Parcel constructor reads
 * them back by position, so any field added, removed or reordered in one must be changed the same
 * way in the other. equals and hashCode both rest on id alone, so two Comic objects with the same
 * id match in sets and maps whatever their other fields hold.
 */
package com.devlomi.geekscomics.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class Comic implements Parcelable {
    private String id;
    private String name;
    private String imgLink;
    private String category;
    private String language;
    private String by;
    private String source;
    private String sourceLink;
    private int likes;
    private int dislikes;
    private int downloads;
    private long timestamp;
    private String date;
    /**
     * Lowercase copy of name; only setNameLowercased fills it, and setName does not update it.
     */
    private String nameLowercased;
    private String uploaderUid;
    private String comicPath;
    private String loc;


    public Comic() {

    }

    /**
     * Each read consumes the next value in the parcel, so the order of these calls is what maps
     * parcel values to fields.
     */
    protected Comic(Parcel in) {
        id = in.readString();
        name = in.readString();
        imgLink = in.readString();
        category = in.readString();
        language = in.readString();
        by = in.readString();
        source = in.readString();
        sourceLink = in.readString();
        likes = in.readInt();
        dislikes = in.readInt();
        downloads = in.readInt();
        timestamp = in.readLong();
        date = in.readString();
        nameLowercased = in.readString();
        uploaderUid = in.readString();
        loc = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Comic objects and arrays
     * from a Parcel.
     */
    public static final Creator<Comic> CREATOR = new Creator<Comic>() {
        @Override
        public Comic createFromParcel(Parcel in) {
            return new Comic(in);
        }

        @Override
        public Comic[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new Comic[size];
        }
    };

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

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public int getDownloads() {
        return downloads;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getNameLowercased() {
        return nameLowercased;
    }


    public String getLoc() {
        return loc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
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

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Derives nameLowercased from the current name, so call it after setName; name must not be
     * null here. For example, a name of "Star Wars" gives "star wars".
     */
    public void setNameLowercased() {

        this.nameLowercased = this.name.toLowerCase();
    }


    public void setLoc(String loc) {
        this.loc = loc;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that isn't a Comic, including null, is unequal; otherwise only the ids are
        // compared.
        if (obj instanceof Comic) {
            Comic comic = (Comic) obj;
            if (this.id.equals(comic.getId())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /** Built from id alone, as equals is, so equal comics give the same hash. */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor consumes values in the order they are written here.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imgLink);
        dest.writeString(category);
        dest.writeString(language);
        dest.writeString(by);
        dest.writeString(source);
        dest.writeString(sourceLink);
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(downloads);
        dest.writeLong(timestamp);
        dest.writeString(date);
        dest.writeString(nameLowercased);
        dest.writeString(uploaderUid);
        dest.writeString(loc);
    }
}
