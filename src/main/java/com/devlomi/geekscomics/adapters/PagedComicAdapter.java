/*
 * Shows comics from a Firebase-backed PagedList in a RecyclerView, with one extra footer row at
 * the end that holds a progress bar for loading more. PagedAdapter turns list changes into row
 * notifications. A position maps to a list index by subtracting headerCount, which is 0 here. Each
 * comic row loads its cover with Glide, keeps a live listener on the user's "fav" node for its
 * heart, opens the details screen on tap and toggles the favourite when the heart is tapped. The
 * caller shows or hides the footer spinner through setLoadingVisible.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.balysv.materialripple.MaterialRippleLayout;
import com.galvovik.list.PagedAdapter;
import com.galvovik.list.PagedList;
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

public class PagedComicAdapter extends PagedAdapter<Comic> {
    /**
     * Cast to Activity for the transition, the snackbar and finish(), so it must be an Activity.
     */
    Context context;

    /**
     * Read only when the footer row is bound, so changing the field alone does not redraw the
     * footer.
     */
    private boolean loadingVisible = false;

    public PagedComicAdapter(PagedList pagedList, Context context) {
        // No headers and one footer, so getItemCount is the list size plus one and the footer is
        // always the last position.
        super(pagedList, 0, 1);
        this.context = context;
    }

    /**
     * checking inside user list if the item exists or Not
     * and showing the matching favorite icon
     *
     * @param comicId favorite row comic id
     */
    private void updateFavoriteIcon(final String comicId, final ImageView favIcon) {
        // Whether comicId exists under the user's fav node picks the icon. A read error leaves the
        // icon unchanged.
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
        // Reads fav once, then deletes the key if it is present or writes true if it is absent.
        // The outline icon is set only when the deletion succeeds, and the filled heart whenever
        // the write completes. The live listener from updateFavoriteIcon also redraws the icon.
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(comicId).exists()) {
                            dataSnapshot.child(comicId).getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful())
                                        favIcon.setImageResource(R.drawable.ic_favorite_border);

                                }
                            });


                        } else {

                            dataSnapshot.child(comicId).getRef().setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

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

    /**
     * Uses the same rule as getItemViewType. Example: with 10 comics the count is 11, so position
     * 10 is LOADING and positions 0 to 9 are ITEM.
     */
    public int viewTypeFor(int pos) {
        return (pos == getItemCount() - 1) ? PagedComicAdapter.LOADING : PagedComicAdapter.ITEM;
    }

    /**
     * The view-type values that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    public static final int ITEM = 1;
    public static final int LOADING = 2;

    /**
     * Static and shared by every instance; it picks the image placeholder and the name width rule.
     */
    public static boolean listMode = false;

    // setter to toggle loading more
    public void setLoadingVisible(boolean visible) {
        // Only a real change rebinds the footer row, and that bind reads loadingVisible to show or
        // hide the progress bar.
        if (visible != isLoadingVisible()) {
            loadingVisible = visible;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public boolean isLoadingVisible() {
        return loadingVisible;
    }

    /**
     * An empty list still has one row, at position 0, and that row is the footer.
     */
    @Override
    public int getItemViewType(int pos) {
        // the last row is the loading row
        return (pos == getItemCount() - 1) ? PagedComicAdapter.LOADING : PagedComicAdapter.ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switching on the computed type keeps each position matched to the holder class that
        // onCreateViewHolder built for it.
        switch (getItemViewType(position)) {
            case ITEM:
                // Subtracting headerCount turns the adapter position into the PagedList index.
                final Comic comic = pagedList.getItem(position-headerCount).getValue();
                PagedComicViewHolder viewHolder = (PagedComicViewHolder) holder;

                Glide.with(context).load(comic.getImgLink())
                        .placeholder(AppUtils.getPlaceholderRes(listMode))
                        .into(viewHolder.image);

                // Rows are reused, so on every bind the alignment is applied or removed depending
                // on whether the name starts with Arabic letters.
                if (AppUtils.startsWithArabic(comic.getName())){
                    AppUtils.alignToLeftOfFavRow(viewHolder.container);
                }else
                {
                    AppUtils.removeAlignLeftOf(viewHolder.container);
                }

                if(listMode){
                    AppUtils.setUnlimitedWidth(viewHolder.nameText);
                }else
                {
                    AppUtils.setComicNameMaxWidth(viewHolder.nameText,context);
                }
                // Each bind installs a new click listener that captures this row's comic.
                viewHolder.ripple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ComicDetailsActivity.class);
                        intent.putExtra("comic", comic);
                        // Shared-element transition on API 21 and up, with the cover shared under
                        // the name "trans".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context
                                    , viewHolder.image//the shared element
                                    , "trans"//the transition name of the shared element
                            );
                            context.startActivity(intent, options.toBundle());
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });

                viewHolder.nameText.setText(comic.getName());
                // The by-line is set as it is; an empty value is not hidden.
                viewHolder.byText.setText(comic.getBy());
                // Called on every bind, so a recycled row swaps its old fav listener for one tied
                // to the new comic.
                updateFavoriteIcon(comic.getId(), viewHolder.favIcon);
                viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Anonymous users are offered login instead. The action signs them out,
                        // opens login and finishes the current activity.
                        if (AppUtils.isAnonymousUser()) {
                            AppUtils.showSnackbarWithAction((Activity) context, context.getString(R.string.have_to_login_in), context.getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.signOutAndOpenLogin(context);
                                    ((Activity) context).finish();
                                }
                            });
                        } else {
                            toggleFavorite(comic.getId(), viewHolder.favIcon);

                        }
                    }
                });

                break;

            case LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // Visibility is read at bind time, which is why setLoadingVisible forces this row
                // to rebind.
                loadingViewHolder.progressBar.setVisibility(
                        isLoadingVisible() ? View.VISIBLE : View.GONE);
                break;

            default:
                // getItemViewType only produces ITEM and LOADING, so any other value is rejected.
                throw new IllegalArgumentException("Unknown type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        // ITEM rows inflate comic_row; LOADING rows inflate a separate layout that holds the
        // progress bar.
        switch (viewType) {
            case ITEM:
                v = inflater.inflate(R.layout.comic_row, parent, false);
                vh = new PagedComicViewHolder(v);
                break;

            case LOADING:
                v = inflater.inflate(R.layout.list_item_loading, parent, false);
                vh = new LoadingViewHolder(v);
                break;

            default:
                throw new IllegalArgumentException("Unknown type");
        }

        return vh;
    }

    /**
     * Looks up the comic_row children once per inflation, using the same ids as ComicAdapter's
     * holder.
     */
    public class PagedComicViewHolder extends RecyclerView.ViewHolder {

        ImageView image, favIcon;
        TextView nameText;
        TextView byText;
        MaterialRippleLayout ripple;
        LinearLayout container;


        public PagedComicViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.comic_image_row);
            favIcon = (ImageView) itemView.findViewById(R.id.fav_row);
            byText = (TextView) itemView.findViewById(R.id.comic_by_row);
            nameText = (TextView) itemView.findViewById(R.id.tv_comic_name_row);
            container = (LinearLayout) itemView.findViewById(R.id.linear_container_comic_row);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.ripple_container);

        }
    }

    // for loading more
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        /**
         * Keeps a reference to the footer's progress bar so that binding can toggle it.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }


}
