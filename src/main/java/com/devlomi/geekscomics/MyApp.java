/*
 * Sets up process-wide services once, before any activity starts: user preferences, the Facebook
 * SDK, a default font override, and the image loader that the navigation drawer uses. The drawer
 * loader sends each drawer image through Glide and supplies placeholders chosen by tag.
 */
package com.devlomi.geekscomics;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.devlomi.geekscomics.utils.FontUtils;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.facebook.FacebookSdk;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Each call gets the application context rather than an activity, so nothing set up here
        // holds on to an activity.
        UserPreferences.init(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());

        FontUtils.overrideDefaultFont(getApplicationContext(), "SERIF");

        // Registered globally, so the drawer library calls placeholder, set and cancel on this one
        // instance for all of its images.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //custom drawables for the drawer tags
                Drawable icon = null;

                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    icon = DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    // The account header and "customUrlItem" tags both get a blank 56dp square
                    // filled with a colour, and differ only in the colour resource.
                    icon = new com.mikepenz.iconics.IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    icon = new com.mikepenz.iconics.IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                } else {
                    //otherwise let the default loader resolve the icon
                    icon = super.placeholder(ctx, tag);
                }

                return icon;
            }

            @Override
            public void cancel(ImageView imageView) {
                // Stops any pending Glide request for a view that the drawer is recycling or
                // dropping.
                Glide.clear(imageView);
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }
        });


    }
}
