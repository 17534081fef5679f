package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.PagedComicAdapter;
import com.devlomi.geekscomics.utils.GridSpacingDecorationOne;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.Query;

/**
 * Paged grid of community comics that can switch between two columns and one.
 */
public class CommunityFragment extends Fragment {
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    GridLayoutManager listLayoutManager;
    SwipeRefreshLayout swipeRefresh;

    com.galvovik.list.PagedList<Comic> comics;

    private AdView adView;

    boolean gridMode=true;

    private GridLayoutManager currentLayoutManager() {

        GridLayoutManager manager;

        if(gridMode)
            manager=gridLayoutManager;
        else manager=listLayoutManager;

        return  manager;
    }

    private void setupViews(View view) {

        Class<Comic> comicClass = Comic.class;
        Query query = UserPreferences.getCommunityRef().orderByKey();

        comics = new com.galvovik.list.PagedList<>(comicClass, query, 20, 20, false, true);

        final PagedComicAdapter adapter = new PagedComicAdapter(comics, getActivity());


        // The field itself is set up here with the span lookup, so the scroll check and the grid
        // toggle use the manager that is attached.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);


        // Posted so the spinner shows after the layout is measured; calling it directly during
        // setup may not display.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                comics.reset();
            }
        });

        gridLayoutManager.setReverseLayout(false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The adapter decides per position how many of the two columns an item spans.
                return adapter.viewTypeFor(i);
            }
        });


        recyclerView = (RecyclerView) view.findViewById(R.id.rv_community);
        recyclerView.setLayoutManager(gridLayoutManager);


        int spacing = (int) getResources().getDimension(R.dimen.spacing);
        recyclerView.addItemDecoration(new GridSpacingDecorationOne(2, spacing, true));


        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(null); // disable animations
        recyclerView.setHasFixedSize(false);

        comics.addStateListener(new com.galvovik.list.PagedList.StateListener() {
            @Override
            public void onStateChanged(com.galvovik.list.PagedList.StateListener.LoadState state) {

                switch (state) {
                    case LoadingContent: {
                        adapter.setLoadingVisible(true);
                        break;
                    }
                    case LoadingNoContent: {
                        adapter.setLoadingVisible(false);
                        break;
                    }
                    case Done:
                        swipeRefresh.setRefreshing(false);
                        adapter.setLoadingVisible(false);
                        break;
                    default:
                        break;
                }
            }


        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                {
                    // Upward scrolls never trigger a load.
                    if (dy < 0) return;
                    int lastVisiblePosition = currentLayoutManager().findLastVisibleItemPosition();

                    // Loads more once the last visible item is within 20 of the end, e.g. with 40
                    // loaded, reaching item 20 fetches the next page.
                    if (lastVisiblePosition >= comics.size() - 20) {
                        comics.loadNext();
                    }
                }
            }

        });

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }


    /**
     * The list-mode flags are static and shared, so they are reset here to start the next view in
     * grid mode.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PagedComicAdapter.listMode = false;
        GridSpacingDecorationOne.skipEdgeOffsets = false;
        gridMode = true;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community, container, false);
        swipeRefresh= (SwipeRefreshLayout) v.findViewById(R.id.swipe_to_refresh_community);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        listLayoutManager = new GridLayoutManager(getActivity(), 1);
        adView = (AdView) v.findViewById(R.id.adView_community);

        setupViews(v);
        setHasOptionsMenu(true);


        return v;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_view_mode, menu);
        MenuItem item = menu.findItem(R.id.grid_item);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The adapter flag, decoration flag and layout manager must change together or
                // spacing and cell layout disagree.
                if (gridMode) {
                    PagedComicAdapter.listMode = true;
                    item.setIcon(R.drawable.ic_view_quilt);
                    GridSpacingDecorationOne.skipEdgeOffsets =true;
                    gridMode = false;
                } else {
                    PagedComicAdapter.listMode = false;
                    item.setIcon(R.drawable.ic_view_stream);
                    GridSpacingDecorationOne.skipEdgeOffsets =false;
                    gridMode = true;



                }
                // Reassigning the manager forces a full relayout using the new column count.
                recyclerView.setLayoutManager(currentLayoutManager());
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the paging source when the fragment stops.
        comics.stop();



    }

}
