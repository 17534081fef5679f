package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.ComicAdapter;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.GridSpacingDecorationThree;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's favourites by resolving each favourite id against the comics, community and
 * comic-of-the-day nodes.
 */
public class FavoritesFragment extends Fragment {

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    GridLayoutManager listLayoutManager;

    ComicAdapter favoritesAdapter;
    TextView noFavoritesText;
    List<Comic> favorites = new ArrayList<>();
    boolean gridMode = true;
    private AdView adView;
    /** The listener on the user's favourite ids, removed in onDestroyView. */
    private ChildEventListener favoritesListener;
    /** The favourite ids as last heard; a lookup that answers after its id was removed adds nothing. */
    private List<String> favoriteIds = new ArrayList<>();


    /**
     * Listens to the current user's favourite ids; each added or changed id is resolved again, and
     * a removed id is dropped from the list.
     */
    private void subscribeToFavorites() {
        favoritesListener = FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav")
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        final String comicId = dataSnapshot.getKey();
                        favoriteIds.add(comicId);
                        loadComicById(comicId);


                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        final String comicId = dataSnapshot.getKey();
                        loadComicById(comicId);
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        //remove
                        final String comicId = dataSnapshot.getKey();
                        favoriteIds.remove(comicId);
                        // The empty-state text is refreshed after removal so it can show once the
                        // last favourite is gone.
                        removeFavorite(comicId);

                        updateEmptyState();
                    }


                });
    }

    /**
     * Duplicates are skipped by equals, so a changed-child event does not add a second copy when
     * Comic compares by value.
     */
    private void addFavorite(Comic comic) {
        if (!favoriteIds.contains(comic.getId()))
            return;
        if (!favorites.contains(comic))
            favorites.add(comic);
    }

    private void updateEmptyState() {
        if (favorites.size() > 0) {
            noFavoritesText.setVisibility(View.GONE);
        } else {
            noFavoritesText.setVisibility(View.VISIBLE);

        }
    }

    private GridLayoutManager currentLayoutManager() {

        GridLayoutManager manager;

        if (gridMode)
            manager = gridLayoutManager;
        else manager = listLayoutManager;

        return manager;
    }


    private void setupRecyclerView() {

        favoritesAdapter = new ComicAdapter(getActivity(), favorites);

        // This local two-column manager is not the field, so the first toggle replaces it with the
        // field managers.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = (int) getResources().getDimension(R.dimen.spacing);
        recyclerView.addItemDecoration(new GridSpacingDecorationThree(2, spacing, true));

        recyclerView.setAdapter(favoritesAdapter);

    }


    /**
     * Lookup order is comics, then community, then comic of the day; each step runs only when the
     * previous query returns no value.
     */
    private void loadComicById(final String id) {
        //get the comic id from firebase and load it
        Query comicsQuery = UserPreferences.getComicsRef().orderByChild("id").equalTo(id);
        // A single read, not a live listener, so later edits to the comic itself are not
        // reflected.
        comicsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Comic comic = ds.getValue(Comic.class);
                        Log.d("mComic", "comic from Snap is " + comic.getName());
                        Log.d("snapComicId", comic.getId());
                        addFavorite(comic);
                        updateEmptyState();



                    }
                    favoritesAdapter.notifyDataSetChanged();
                } else {
                    //if it is null , check in Community
                    loadFromCommunity(id);
                }


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Last place searched; if nothing is found here the id is silently ignored.
     */
    private void loadFromCotd(final String id) {
        Query query = UserPreferences.getCotdRef().orderByChild("id").equalTo(id);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Comic comic = ds.getValue(Comic.class);
                        Log.d("mComic", "comic from Snap is " + comic.getName());
                        Log.d("snapComicId", comic.getId());
                        addFavorite(comic);
                        updateEmptyState();


                    }

                    favoritesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void loadFromCommunity(final String id) {
        //get the comic id from firebase and load it
        Query query = UserPreferences.getCommunityRef().orderByChild("id").equalTo(id);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Comic comic = ds.getValue(Comic.class);
                        Log.d("mComic", "comic from Snap is " + comic.getName());
                        Log.d("snapComicId", comic.getId());
                        addFavorite(comic);
                        updateEmptyState();


                    }

                    favoritesAdapter.notifyDataSetChanged();
                } else {
                    //if it is null , check in cotd
                    loadFromCotd(id);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    public FavoritesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        noFavoritesText = (TextView) v.findViewById(R.id.no_favorites_tv);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_favorites);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        listLayoutManager = new GridLayoutManager(getActivity(), 1);
        adView = (AdView) v.findViewById(R.id.adView_favorites);

        setupRecyclerView();

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);


        subscribeToFavorites();

        setHasOptionsMenu(true);
        return v;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_view_mode, menu);
        MenuItem item = menu.findItem(R.id.grid_item);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (gridMode) {
                    menuItem.setIcon(R.drawable.ic_view_quilt);
                    GridSpacingDecorationThree.skipEdgeOffsets=true;
                    ComicAdapter.listMode =true;
                    gridMode = false;
                } else {
                    menuItem.setIcon(R.drawable.ic_view_stream);
                    GridSpacingDecorationThree.skipEdgeOffsets=false;
                    ComicAdapter.listMode =false;
                    gridMode = true;


                }

                recyclerView.setLayoutManager(currentLayoutManager());


                return false;
            }
        });


        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * Removing while indexing forward skips the element that shifts into slot i, so two adjacent
     * copies of the same id would leave one behind.
     */
    public void removeFavorite(final String comicId) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId().equals(comicId)) {
                favorites.remove(i);
            }
        }

        favoritesAdapter.notifyDataSetChanged();

    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("onDestroyFav", "onStop");
        // Only the adapter flag is reset here; the decoration flag keeps whatever the last toggle
        // set.
        ComicAdapter.listMode =false;

    }

    /**
     * Sets the shared flags back to this screen's mode, since onStop reset the adapter flag and
     * another screen may have changed the decoration flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        ComicAdapter.listMode = !gridMode;
        GridSpacingDecorationThree.skipEdgeOffsets = !gridMode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("fav").removeEventListener(favoritesListener);
        // The next view's listener lists every favourite again.
        favoriteIds.clear();
        favorites.clear();
    }

}
