package com.devlomi.geekscomics.model;

import android.support.annotation.Keep;

/**
 * One entry of the categories node: the category's name (its key) and its image link (its value).
 */
@Keep
public class CategoryItem {
    private String catName;
    private String catImg;

    public CategoryItem() {

    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatImg(String catImg) {
        this.catImg = catImg;
    }
}
