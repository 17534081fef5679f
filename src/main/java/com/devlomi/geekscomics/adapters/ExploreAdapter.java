/*
 * Binds a paged list of Comic snapshots into a RecyclerView whose last position is always a
 * loading row and every earlier position is a comic card. Comic cards read their comic from
 * pagedList, offset by the base class's headerCount, and query the signed-in user's "fav" node in
 * Firebase to show and toggle the favorite icon. Tapping a card opens ComicDetailsActivity. The
 * loading row's progress bar follows the loadingShown flag, which callers change through
 * setLoadingShown. The context must be an Activity, because listeners set at bind time cast it for
 * transitions, snackbars and finish.
 */
package com.devlomi.geekscomics.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.balysv.materialripple.MaterialRippleLayout;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.ComicDetailsActivity;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ExploreAdapter extends com.galvovik.list.PagedAdapter<Comic> {
    /**
     * Used for Glide, string lookups and starting activities; the click handlers also cast it to
     * Activity, so an Activity must be passed in.
     */
    Context context;
    /**
     * Static, so switching list mode changes the name ellipsis and placeholder for every
     * instance on its next bind, not only this one.
     */
    public static boolean listMode = false;
    /**
     * Whether the loading row at the last position shows its progress bar. It is read only when
     * that row is bound, so changing it redraws nothing until setLoadingShown notifies the row.
     */
    private boolean loadingShown = false;


    public ExploreAdapter(com.galvovik.list.PagedList config, Context context) {
        // The 0 and 1 passed here are kept as they stand; the offset super.headerCount read in
        // onBindViewHolder comes from this base class.
        super(config, 0, 1);
        this.context = context;
    }

    /**
     * Reads the user's whole "fav" node once and shows the filled icon when it has a child keyed
     * by comicId, otherwise the border icon. The result arrives asynchronously. On a cancelled
     * read nothing changes, so the icon keeps the border image the caller set beforehand.
     */
    private void loadFavoriteIcon(final String comicId, final ImageView icon) {
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.child(comicId).exists())
                    icon.setImageResource(R.drawable.ic_favorite_border);
                else
                    icon.setImageResource(R.drawable.ic_favorite);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Flips one comic's favorite state. It first reads the "fav" node once, then removes the
     * comicId child if it is present or writes true under it if it is absent. The icon is changed
     * only inside the write's completion callback, never at tap time.
     */
    private void toggleFavorite(final String comicId, final ImageView icon) {
        FirebaseRefs.usersRef.child(UserPreferences.getUid())
                .child("fav")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {//if fav is already exists then delete fav (Toggle fav)
                            dataSnapshot.child(comicId)
                                    .getRef()
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            if (task.isSuccessful()) {
                                                // The border icon is set only when the removal
                                                // succeeded; a failed removal leaves the filled icon
                                                // in place.
                                                icon.setImageResource(R.drawable.ic_favorite_border);
                                            }
                                        }
                                    });
                        } else {//favorite the comic
                            dataSnapshot.child(comicId)
                                    .getRef()
                                    .setValue(true)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            icon.setImageResource(R.drawable.ic_favorite);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    public int resolveViewType(int position) {
        if(position==this.getItemCount()-1)
            return 2;
        return 1;
    }

    /**
     * Stores the flag and notifies the last position, which getItemViewType maps to the loading
     * row, so that row is rebound with the new visibility. Nothing is notified when the value is
     * unchanged: calling setLoadingShown(true) twice triggers one rebind.
     */
    public void setLoadingShown(boolean shown) {

        if(shown != getLoadingShown()) {
            loadingShown = shown;
            Log.d("count",getItemCount()+"");
            notifyItemChanged(getItemCount() -1);
        }
    }

    public boolean getLoadingShown() {
        return loadingShown;
    }


    @Override
    public int getItemViewType(int position) {
        // The last position, by whatever getItemCount reports, is the loading row (type 2), and
        // all others are comic rows (type 1). With a count of 11, position 10 is the loading row
        // and positions 0 to 9 are comics.
        if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (getItemViewType(i)) {
            case 1:
                // Adapter positions are shifted by super.headerCount to index into the underlying snapshots;
                // the loading row is never looked up here.
                final Comic comic = (Comic) pagedList.getItem(i - super.headerCount).getValue();
                Log.d("indexOffset",super.headerCount+"");
                Log.d("IMPORTANT",comic.getName());
                final ComicViewHolder comicHolder = (ComicViewHolder) holder;
                // Names starting with Arabic text get their container placed left of the favorite
                // icon. Other names have that rule removed explicitly, because a recycled holder
                // may still carry it from a previous row.
                if (AppUtils.startsWithArabic(comic.getName())) {
                    AppUtils.alignToLeftOfFavRow(comicHolder.container);
                } else {
                    AppUtils.removeAlignLeftOf(comicHolder.container);
                }

                // listMode is read at bind time, so rows already on screen keep their old ellipsis
                // and placeholder until they are rebound.
                if (listMode)
                    AppUtils.setSingleLineEllipsis(comicHolder.nameText);
                else
                    AppUtils.setTwoLineEllipsis(comicHolder.nameText, context);

                comicHolder.nameText.setText(comic.getName());

                Glide.with(context)
                        .load(comic.getImgLink())
                        .placeholder(AppUtils.getPlaceholderRes(listMode))
                        .into(comicHolder.comicImage);

                // A new listener is set on every bind and captures this row's comic and holder, so
                // a recycled view opens the comic it currently shows.
                comicHolder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(context, ComicDetailsActivity.class);
                        i.putExtra("comic", comic);
                        i.putExtra("explore", true);

                        // On API 21 and above the comic image is shared with the details screen
                        // under the transition name "trans", which needs context to be an
                        // Activity. Older versions start the screen without a transition.
                        if (Build.VERSION.SDK_INT >= 21) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, comicHolder.comicImage, "trans");
                            context.startActivity(i, options.toBundle());
                        } else {
                            context.startActivity(i);
                        }

                    }
                });
                comicHolder.nameText.setText(comic.getName());
                // Reset to the border icon before the asynchronous lookup, so a recycled holder
                // does not show the previous comic's favorite state while the read is in flight.
                comicHolder.favIcon.setImageResource(R.drawable.ic_favorite_border);
                loadFavoriteIcon(comic.getId(), comicHolder.favIcon);

                comicHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d("CLICKED", "CLICKED");

                        // Anonymous users get a snackbar instead of a toggle. Its action signs
                        // out, opens login and finishes the current activity.
                        if (AppUtils.isAnonymousUser()) {
                            AppUtils.showSnackbarWithAction(
                                    (Activity) context, context.getString(R.string.have_to_login_in),
                                    context.getString(R.string.login),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            AppUtils.signOutAndOpenLogin(context);

                                            ((Activity) context).finish();
                                        }
                                    }
                            );

                        } else {
                            toggleFavorite(comic.getId(), comicHolder.favIcon);
                        }

                    }
                });
                break;
            case 2:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // Visibility is set in both directions, since the same loading holder is rebound
                // whenever setLoadingShown notifies it.
                loadingViewHolder.progressBar.setVisibility(
                        getLoadingShown() ? View.VISIBLE : View.GONE);
                break;
            // Not reached with getItemViewType as written, which only returns 1 or 2.
            default:
                throw new IllegalArgumentException("Unknown type");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder vh;
        // The view type is the one getItemViewType returned: 1 inflates a comic card and 2
        // inflates the loading row.
        switch(i) {
            case 1:

                View comicRow = inflater.inflate(R.layout.comic_row, viewGroup, false);
                comicRow.findViewById(R.id.comic_by_row).setVisibility(View.GONE);//we dont need by so hide it
                vh = new ComicViewHolder(comicRow);
                break;
            case 2:
                View loadingItem = inflater.inflate(R.layout.list_item_loading, viewGroup, false);
                vh = new LoadingViewHolder(loadingItem);
                break;
            default:
                throw new IllegalArgumentException("Unknown type");
        }

        return vh;
    }

    /**
     * Holds the loading row's spinner, whose visibility onBindViewHolder sets from loadingShown.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
    /**
     * Caches the views of one comic card. container is the layout whose alignment flips for Arabic
     * names, and rippleLayout receives the card's click.
     */
    public static class ComicViewHolder extends RecyclerView.ViewHolder {
        public ImageView comicImage;
        public ImageView favIcon;
        public TextView nameText;
        LinearLayout container;
        private MaterialRippleLayout rippleLayout;
        private CardView cardView;

        public ComicViewHolder(View itemView) {
            super(itemView);
            comicImage = (ImageView) itemView.findViewById(R.id.comic_image_row);
            favIcon = (ImageView) itemView.findViewById(R.id.fav_row);
            nameText = (TextView) itemView.findViewById(R.id.tv_comic_name_row);
            container = (LinearLayout) itemView.findViewById(R.id.linear_container_comic_row);
            cardView = (CardView) itemView.findViewById(R.id.card_view_comic_row);
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.ripple_container);
        }
    }
}
