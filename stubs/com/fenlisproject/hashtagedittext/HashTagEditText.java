/*
 * Stand-in for the unserved library HashTagEditText (com.fenlisproject.hashtagedittext), written
 * for this project's calls: UploadActivity counts and stores the hashtags typed into it.
 */
package com.fenlisproject.hashtagedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit box for hashtags: the words typed, separated by white space, are its values.
 */
public class HashTagEditText extends AppCompatEditText {

    public HashTagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the typed words in order with every "#" removed; words left empty are dropped.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        for (String word : getText().toString().split("\\s+")) {
            String value = word.replace("#", "");
            if (!value.isEmpty())
                values.add(value);
        }
        return values;
    }
}
