package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.ExploreAdapter;
import com.devlomi.geekscomics.utils.GridSpacingDecorationTwo;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Paged grid of approved comics with a grid and list toggle, mirroring the community screen.
 */
public class ExploreFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    GridLayoutManager listLayoutManager;

    com.galvovik.list.PagedList<Comic> comics;
    ExploreAdapter comicAdapter;
    private AdView adView;
    boolean gridMode = true;

    private GridLayoutManager currentLayoutManager() {

        GridLayoutManager manager;

        if (gridMode)
            manager = gridLayoutManager;
        else manager = listLayoutManager;

        return manager;
    }


    private void setupViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_explore);
        swipeRefresh= (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_explore);
        adView = (AdView) view.findViewById(R.id.adView_explore);

        // Records a screen view event each time the view is built.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "screen");
        bundle.putString("item_name", "ExploreFragment");
        mFirebaseAnalytics.logEvent("view_item", bundle);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ExploreAdapter.listMode = false;
        GridSpacingDecorationTwo.skipEdgeOffsets = false;
        // The next view starts in grid mode too, matching the flags above.
        gridMode = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore, container, false);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        listLayoutManager = new GridLayoutManager(getActivity(), 1);

        setupViews(v);


        comics = new com.galvovik.list.PagedList<>(Comic.class, UserPreferences.getComicsRef().orderByKey(), 20, 20, false, true);

        comicAdapter = new ExploreAdapter(comics, getActivity());




        // Posted so the refresh spinner appears after the first layout pass.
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

        // The span lookup is set only on the two-column manager, because grid mode is true at this
        // point; the one-column manager keeps its default span.
        currentLayoutManager().setReverseLayout(false);


        currentLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The value returned as the adapter's view type is used directly as a span count,
                // so it must be 1 or 2.
                return comicAdapter.resolveViewType(i);
            }
        });

        recyclerView.setLayoutManager(currentLayoutManager());
        int spacing = (int) getResources().getDimension(R.dimen.spacing);
        recyclerView.addItemDecoration(new GridSpacingDecorationTwo(2, spacing, true));

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null); // disable animations
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(comicAdapter);

        comics.addStateListener(new com.galvovik.list.PagedList.StateListener() {
            @Override
            public void onStateChanged(com.galvovik.list.PagedList.StateListener.LoadState state) {

                switch (state) {
                    case LoadingContent: {
                        comicAdapter.setLoadingShown(true);
                        break;
                    }
                    case LoadingNoContent: {
                        comicAdapter.setLoadingShown(false);
                        break;
                    }
                    case Done:
                        swipeRefresh.setRefreshing(false);
                        comicAdapter.setLoadingShown(false);

                        break;
                    default:
                        break;
                }
            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can request the next page.
                if (dy < 0) return;
                int lastVisiblePosition = currentLayoutManager().findLastVisibleItemPosition();

                // Fetches the next page when the last visible item is within 20 positions of the
                // end of the loaded items.
                if (lastVisiblePosition >= comics.size() - 20) {
                    comics.loadNext();
                }
            }

        });

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);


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
                // The static adapter and decoration flags are shared by every instance, so they
                // must stay consistent with the layout manager picked below.
                if (gridMode) {
                    menuItem.setIcon(R.drawable.ic_view_quilt);
                    ExploreAdapter.listMode=true;
                    GridSpacingDecorationTwo.skipEdgeOffsets= true;
                    gridMode = false;
                } else {
                    menuItem.setIcon(R.drawable.ic_view_stream);
                    ExploreAdapter.listMode=false;
                    GridSpacingDecorationTwo.skipEdgeOffsets= false;
                    gridMode = true;


                }

                recyclerView.setLayoutManager(currentLayoutManager());


                return false;
            }
        });


        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public void onStop() {
        super.onStop();


        // Stops the paging source while the screen is not visible.
        comics.stop();

        Log.d("onStop", "Explore onStop");
    }

}
