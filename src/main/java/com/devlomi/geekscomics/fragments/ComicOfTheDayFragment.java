package com.devlomi.geekscomics.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a.a.g_2;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.ComicDetailsActivity;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the single comic of the day and opens its details when tapped.
 */
public class ComicOfTheDayFragment extends p {
    RelativeLayout comicOfTheDayLayout;
    ImageView coverImage;

    public ComicOfTheDayFragment() {
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comic_of_the_day, container, false);
        final Context context = n();
        comicOfTheDayLayout = (RelativeLayout) v.findViewById(R.id.relative_cotd);
        coverImage = (ImageView) v.findViewById(R.id.cotd_img_view);
        // Only one child is requested, so the loop below runs at most once and the last listener
        // set wins.
        UserPreferences.getCotdRef().e().b(1).a(new ValueEventListener() {
            @Override
            public void a(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.f()) {
                    final Comic comic = ds.a(Comic.class);
                    // The callback captures the context from creation time, so the image load
                    // still has a context if the fragment is detached.
                    g_2.b(context).a(comic.getImgLink())
                            .a(R.drawable.placeholder_wide)
                            .a(coverImage);
                    comicOfTheDayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(n(), ComicDetailsActivity.class);
                            intent.putExtra("comic", comic);
                            // The extra flag tells the details screen that this comic came from
                            // the comic-of-the-day node.
                            intent.putExtra("cotd", true);
                            ComicOfTheDayFragment.this.a(intent);
                        }
                    });

                }
            }

            @Override
            public void a(DatabaseError databaseError) {

            }
        });
        return v;
    }



}
