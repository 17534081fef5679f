/*
 * Stand-in for the unserved library HashtagView (com.greenfrvr.hashtagview), written for this
 * project's calls: SearchActivity and ComicDetailsActivity show tags with setData and react to a
 * tapped tag through addOnTagClickListener.
 */
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each item of its data as a tappable text tag, in the order given. A tapped tag hands its
 * item to every registered listener.
 */
public class HashtagView extends LinearLayout {

    public interface TagsClickListener {
        void onItemClicked(Object item);
    }

    private final List<TagsClickListener> clickListeners = new ArrayList<>();

    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnTagClickListener(TagsClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Replaces the shown tags with one tag per item; the tag text is the item's toString.
     */
    public <T> void setData(List<T> list) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (final T item : list) {
            TextView tag = new TextView(getContext());
            tag.setText(String.valueOf(item));
            tag.setPadding(padding, padding / 2, padding, padding / 2);
            tag.setClickable(true);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (TagsClickListener listener : new ArrayList<>(clickListeners)) {
                        listener.onItemClicked(item);
                    }
                }
            });
            addView(tag);
        }
    }
}
