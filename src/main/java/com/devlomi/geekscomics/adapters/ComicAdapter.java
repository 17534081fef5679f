/*
 * Binds a fixed list of comics to comic_row views in a RecyclerView, loads cover images with Glide
 * and shows each comic's favourite state from the user's "fav" node in Firebase. Tapping a row
 * opens the details screen with the comic as an extra. Tapping the heart toggles the favourite for
 * signed-in users and offers login to anonymous ones. The static SearchActivity.isActive flag
 * decides whether favourite state is looked up live; when it is false, every row shows the filled
 * heart. The static listMode flag, shared by all instances, picks the placeholder image and how
 * wide the name may grow.
 */
package com.devlomi.geekscomics.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.balysv.materialripple.MaterialRippleLayout;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.ComicDetailsActivity;
import com.devlomi.geekscomics.activities.SearchActivity;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class ComicAdapter extends RecyclerView.Adapter {
    /**
     * Used for Glide, for strings and for starting activities, and cast to Activity for
     * transitions, snackbars and finish(), so it must be an Activity.
     */
    private Context context;
    /**
     * Held by reference, so its size and order at bind time are what getItemCount and
     * onBindViewHolder read.
     */
    private List<Comic> comics;
    /**
     * Static, so setting it affects every ComicAdapter, and rows already on screen keep their look
     * until they are rebound.
     */
    public static boolean listMode = false;
    public ComicAdapter(Context context, List<Comic> comics) {
        this.context = context;
        this.comics = comics;

    }

    /**
     * checking inside user list if the item exists or Not
     * and showing the matching favorite icon
     *
     * @param comicId favorite row comic id
     */
    private void updateFavoriteIcon(final String comicId, final ImageView favIcon) {
        // Whether comicId exists under the user's fav node picks the outlined or filled icon. On a
        // read error the icon stays as it is.
        // The icon's tag holds the listener of the row's last bind, which is removed first, so a
        // recycled row keeps one listener.
        if (favIcon.getTag() != null)
            FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav").removeEventListener((ValueEventListener) favIcon.getTag());
        favIcon.setTag(FirebaseRefs.usersRef.child(UserPreferences.getUid())
                .child("fav")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.child(comicId).exists()) {
                            favIcon.setImageResource(R.drawable.ic_favorite_border);

                        } else {
                            favIcon.setImageResource(R.drawable.ic_favorite);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }));
    }

    /**
     * adding comic to user list if the item doesn't exist
     * <p>
     * removing comic from user list if the item exist
     */
    private void toggleFavorite(final String comicId, final ImageView favIcon) {
        // Reads the fav node once, then removes the comic's key if it is present or writes true
        // under it if it is absent. The icon changes only after the write completes and only while
        // SearchActivity.isActive, and the removal path also requires success.
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {
                            dataSnapshot.child(comicId).getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful() && SearchActivity.isActive)
                                        favIcon.setImageResource(R.drawable.ic_favorite_border);

                                }
                            });


                        } else {

                            dataSnapshot.child(comicId).getRef().setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                    if (SearchActivity.isActive)
                                        favIcon.setImageResource(R.drawable.ic_favorite);

                                }
                            });


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    @Override
    public int getItemCount() {
        // One row per comic, with no header or footer rows.
        return comics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position indexes comics directly.
        final Comic comic = comics.get(position);
        ComicViewHolder comicHolder = (ComicViewHolder) holder;
        //load comic image
        Glide.with(context).load(comic.getImgLink())
                .placeholder(AppUtils.getPlaceholderRes(listMode))
                .into(comicHolder.comicImage);

        // Reset first, so a recycled row never shows the previous comic's heart while the lookup
        // below is pending.
        comicHolder.favIcon.setImageResource(R.drawable.ic_favorite_border);

        //Check if comic name starting with Arabic letters
        if (AppUtils.startsWithArabic(comic.getName())){
            // Names that start with Arabic letters are aligned against the fav icon. The else
            // branch undoes this because rows are reused.
            AppUtils.alignToLeftOfFavRow(comicHolder.container);
        }else
        {
            AppUtils.removeAlignLeftOf(comicHolder.container);
        }

        //hide BY Text if it contains empty string
        if(comic.getBy().equals("")){
            comicHolder.byText.setVisibility(View.GONE);
        }else
        {
            comicHolder.byText.setVisibility(View.VISIBLE);
            comicHolder.byText.setText(comic.getBy());
        }

        //adjust name width depending on comic view style
        if(listMode){
            // In list mode the name may take any width; in grid mode its width is capped using the
            // context.
            AppUtils.setUnlimitedWidth(comicHolder.nameText);
        }else
        {
            AppUtils.setComicNameMaxWidth(comicHolder.nameText,context);
        }
        // Each bind installs a new listener that captures this position's comic and replaces the
        // listener from the row's earlier bind.
        comicHolder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComicDetailsActivity.class);
                intent.putExtra("comic", comic);
                // Shared-element transitions need API 21. The cover is shared under the name
                // "trans", which the details screen must use for the animation to match.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context
                            , comicHolder.comicImage//the shared element
                            , "trans"//the transition name of the shared element
                    );
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });

        // With SearchActivity.isActive a live listener tracks the real state; otherwise the heart
        // is shown filled with no lookup.
        if (SearchActivity.isActive) {

            updateFavoriteIcon(comic.getId(), comicHolder.favIcon);
        } else {
            comicHolder.favIcon.setImageResource(R.drawable.ic_favorite);

        }

        comicHolder.nameText.setText(comic.getName());
        // changing icon when added or removed from fav list
        comicHolder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users cannot keep favourites. The snackbar's login action signs them
                // out, opens login and finishes the current activity.
                if (AppUtils.isAnonymousUser()) {
                    AppUtils.showSnackbarWithAction((Activity) context, context.getString(R.string.have_to_login_in), context.getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.signOutAndOpenLogin(context);
                            ((Activity) context).finish();
                        }
                    });

                } else {
                    toggleFavorite(comic.getId(), comicHolder.favIcon);
                }

            }

        });

        // Runs after the visibility step above, so an empty by-line leaves empty text on a hidden
        // view.
        if(comic.getBy().equals("")){
            comicHolder.byText.setText("");
        }else
        {
            comicHolder.byText.setText(comic.getBy());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comic_row, parent, false);
        // Every row uses the same layout, so viewType is not read.
        return new ComicAdapter.ComicViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflation, so binding reuses them instead of
     * searching again.
     */
    class ComicViewHolder extends RecyclerView.ViewHolder {
        ImageView comicImage, favIcon;
        TextView nameText;
        TextView byText;
        MaterialRippleLayout ripple;
        private LinearLayout container;

        public ComicViewHolder(View itemView) {
            super(itemView);
            comicImage = (ImageView) itemView.findViewById(R.id.comic_image_row);
            favIcon = (ImageView) itemView.findViewById(R.id.fav_row);
            byText = (TextView) itemView.findViewById(R.id.comic_by_row);
            nameText = (TextView) itemView.findViewById(R.id.tv_comic_name_row);
            container = (LinearLayout) itemView.findViewById(R.id.linear_container_comic_row);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.ripple_container);



        }
    }
}
