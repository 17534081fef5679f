package com.devlomi.geekscomics;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.g_2;
import com.devlomi.geekscomics.utils.FontUtils;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.facebook.o;
import com.mikepenz.materialdrawer.e.a_2;
import com.mikepenz.materialdrawer.e.b_2;
import com.mikepenz.materialdrawer.e.c;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the other setup calls in onCreate.
        UserPreferences.init(getApplicationContext());

        o.a(getApplicationContext());

        FontUtils.overrideDefaultFont(getApplicationContext(), "SERIF");

        // The handler returns its own icon for the PROFILE, ACCOUNT_HEADER and "customUrlItem"
        // tags and passes any other tag to super.
        b_2.a(new a_2() {
            @Override
            public Drawable a(Context ctx, String tag) {
                //custom drawables for the drawer tags
                Drawable icon = null;

                if (b_2.b_3.PROFILE.name().equals(tag)) {
                    icon = c.b(ctx);
                } else if (b_2.b_3.ACCOUNT_HEADER.name().equals(tag)) {
                    icon = new com.mikepenz.iconics.b_2(ctx).a(" ").p(R.color.primary).i(56);
                } else if ("customUrlItem".equals(tag)) {
                    icon = new com.mikepenz.iconics.b_2(ctx).a(" ").p(R.color.md_red_500).i(56);
                } else {
                    //otherwise let the default loader resolve the icon
                    icon = super.a(ctx, tag);
                }

                return icon;
            }

            @Override
            public void a(ImageView imageView) {
                g_2.a(imageView);
            }

            @Override
            public void a(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                g_2.b(imageView.getContext()).a(uri).a(placeholder).a(imageView);
            }
        });


    }
}
