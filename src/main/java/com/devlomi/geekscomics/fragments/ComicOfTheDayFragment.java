package com.devlomi.geekscomics.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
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
public class ComicOfTheDayFragment extends Fragment {
    RelativeLayout comicOfTheDayLayout;
    ImageView coverImage;

    public ComicOfTheDayFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comic_of_the_day, container, false);
        final Context context = getActivity();
        comicOfTheDayLayout = (RelativeLayout) v.findViewById(R.id.relative_cotd);
        coverImage = (ImageView) v.findViewById(R.id.cotd_img_view);
        // Only one child is requested, so the loop below runs at most once and the last listener
        // set wins.
        UserPreferences.getCotdRef().orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    final Comic comic = ds.getValue(Comic.class);
                    // The callback captures the context from creation time, so the image load
                    // still has a context if the fragment is detached.
                    Glide.with(context).load(comic.getImgLink())
                            .placeholder(R.drawable.placeholder_wide)
                            .into(coverImage);
                    comicOfTheDayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ComicDetailsActivity.class);
                            intent.putExtra("comic", comic);
                            // The extra flag tells the details screen that this comic came from
                            // the comic-of-the-day node.
                            intent.putExtra("cotd", true);
                            ComicOfTheDayFragment.this.startActivity(intent);
                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return v;
    }



}
