package com.devlomi.geekscomics.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.ComicAdapter;
import com.devlomi.geekscomics.utils.AppUtils;
import com.devlomi.geekscomics.utils.CustomTypefaceSpan;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.GridSpacingDecorationThree;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.Comic;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.greenfrvr.hashtagview.HashtagView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen. It takes queries from the search box, from tapped hashtags, or from a "cat" or
 * "tag" extra. Results from several queries are merged into one list.
 */
public class SearchActivity extends AppCompatActivity {


    RecyclerView resultsRecycler;
    SearchView searchView;
    List<Comic> comics = new ArrayList<>();
    ComicAdapter comicsAdapter;
    CircularProgressBar progressBar;
    TextView notFoundText;
    private AdView adView;
    boolean hasIntentQuery = false;
    String currentQuery = "";
    private HashtagView hashtagsView;
    List<String> tagNames = new ArrayList<>();
    FirebaseAnalytics analytics;
    /**
     * Set to true in setupResults and to false in onDestroy, so other code can tell whether this
     * screen exists.
     */
    public static boolean isActive = false;
    /**
     * Raised by each submitted search and by close; a callback from an earlier search sees another
     * value and drops its results.
     */
    private int searchGeneration = 0;

    private void addComic(Comic comic) {
        // Several queries can return the same comic, and this check keeps each one in the list
        // only once. It depends on Comic's equals.
        if (!comics.contains(comic))
            comics.add(comic);
    }

    /**
     * Every comic id stored under the normalized tag is looked up in both the comics and the
     * community collections. Each lookup is a separate query with its own callback.
     */
    private void searchByTag(final String tag) {
        final String normalizedTag = AppUtils.normalizeTag(tag);
        final int generation = searchGeneration;
        FirebaseRefs.comicsPerHashtagRef.child(normalizedTag).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != searchGeneration) return;
                if (dataSnapshot.getValue() != null) {

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String id = data.getKey();
                        queryComics("id",
                                id, UserPreferences.getComicsRef());

                        queryComics("id", id, UserPreferences.getCommunityRef());
                    }
                } else {
                    // Passes the tag, so the not-found path can log it; queryComics always passes
                    // an empty string.
                    updateResultsState(normalizedTag);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                updateResultsState("");

            }
        });
    }

    /**
     * Matches children whose field, named by the first argument, equals query. It is used with
     * "id" and "category" fields. The progress bar is shown here and hidden again by
     * updateResultsState.
     */
    private void queryComics(String field,
                             String query, DatabaseReference reference) {
        progressBar.setVisibility(View.VISIBLE);
        final int generation = searchGeneration;
        reference.orderByChild(field).equalTo(query).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != searchGeneration) return;
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        Comic comic = snap.getValue(Comic.class);
                        addComic(comic);
                        Log.d("COMIC", comic.getId());
                    }

                    comicsAdapter.notifyDataSetChanged();
                    updateResultsState("");
                } else {
                    updateResultsState("");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                updateResultsState("");

            }
        });
    }

    private void searchComicsByName(String comicName) {
        comicName = comicName.toLowerCase();
        final String searchName = comicName;
        final int generation = searchGeneration;
        UserPreferences.getComicsRef().orderByChild("nameLowercased").startAt(comicName).endAt(comicName + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != searchGeneration) return;
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        Comic comic = snap.getValue(Comic.class);
                        addComic(comic);
                    }
                    // Unlike the community search, a match here does not call updateResultsState, so
                    // the progress bar is left to the other queries.
                    comicsAdapter.notifyDataSetChanged();
                } else {
                    updateResultsState(searchName);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                updateResultsState("");

            }
        });
    }

    private void setResultsVisible(boolean value) {
        if (value)
            resultsRecycler.setVisibility(View.VISIBLE);
        else
            resultsRecycler.setVisibility(View.INVISIBLE);
    }

    /**
     * Same prefix query as searchComicsByName, run against the community collection.
     */
    private void searchCommunityByName(final String comicName) {
        String lowerName = comicName.toLowerCase();
        final int generation = searchGeneration;
        UserPreferences.getCommunityRef().orderByChild("nameLowercased").startAt(lowerName).endAt(lowerName + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != searchGeneration) return;


                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        Comic comic = snap.getValue(Comic.class);
                        addComic(comic);
                    }
                    comicsAdapter.notifyDataSetChanged();

                    updateResultsState("");

                } else {

                    updateResultsState(comicName);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                updateResultsState("");

            }

        });
    }


    //show or hide the not found message depending on the results,
    //log the query if it is not empty and hide the progressBar
    private void updateResultsState(String query) {

        // The query is logged as not found only when the list is empty and the query is not
        // empty. Callers pass an empty string to skip logging.
        if (comics.size() > 0) {
            notFoundText.setVisibility(View.GONE);
        } else {
            if (!query.equals(""))

                logSearchNotFound(query);

            notFoundText.setVisibility(View.VISIBLE);
        }


        //hide progress bar
        progressBar.setVisibility(View.GONE);


    }


    //log search term
    private void logSearchEvent(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        bundle.putString(FirebaseAnalytics.Param.VALUE, "saerch: " + query);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "userSearchQuery");
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }


    private void logSearchNotFound(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        bundle.putString(FirebaseAnalytics.Param.VALUE, "saerch: " + query);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "userSearchQueryNotFound");
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    private void logCategoryView(String category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "category");
        analytics.logEvent("search", bundle);
    }

    private void logHashtagView(String hashtag) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, hashtag);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "hashtag");
        analytics.logEvent("search", bundle);
    }


    private SpannableString makeTitleSpan(String title) {
        SpannableString s = new SpannableString(title);
        // Spans the whole title, from 0 to its length, with the bundled Cairo font.
        s.setSpan(new CustomTypefaceSpan(this, "cairo-reg.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;


    }

    private void bindViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        resultsRecycler = (RecyclerView) findViewById(R.id.rv_search);
        progressBar = (CircularProgressBar) findViewById(R.id.progress_bar_search);
        notFoundText = (TextView) findViewById(R.id.not_found_tv_search);
        hashtagsView = (HashtagView) findViewById(R.id.tags_hashtags_search);
        adView = (AdView) findViewById(R.id.adView_search);
    }

    private void loadPopularTags() {
        //get the top 10 tags
        FirebaseRefs.rootRef.child("hashTagsCount").orderByValue().limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot tags : dataSnapshot.getChildren()) {
                    String tagName = tags.getKey();

                    //prefix the tag name with #
                    String root = "#";
                    tagName = root + tagName;

                    tagNames.add(tagName);

                }


                //show the tag names
                hashtagsView.setData(tagNames);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setupResults() {
        //set RecyclerView configurations
        comicsAdapter = new ComicAdapter(SearchActivity.this, comics);
        // The flag is set here rather than in onCreate, so it is true only once the adapter
        // exists.
        isActive = true;

        int spacing = (int) this.getResources().getDimension(R.dimen.spacing);
        // Two columns, matching the GridLayoutManager span count below; the two numbers must stay
        // equal.
        resultsRecycler.addItemDecoration(new GridSpacingDecorationThree(2, spacing, true));


        resultsRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        resultsRecycler.setAdapter(comicsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        bindViews();


        //don't skip the edge offsets of the grid spacing
        GridSpacingDecorationThree.skipEdgeOffsets = false;
        loadPopularTags();
        setupResults();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // A category and a tag extra can both be present. Each runs its own query into the same
        // list, and the later one sets the title.
        if (getIntent().hasExtra("cat")) {

            hashtagsView.setVisibility(View.GONE);
            setResultsVisible(true);
            currentQuery = getIntent().getStringExtra("cat");
            logCategoryView(currentQuery);
            Log.d("category", currentQuery);


            queryComics("category", currentQuery, UserPreferences.getComicsRef());
            queryComics("category", currentQuery, UserPreferences.getCommunityRef());

            hasIntentQuery = true;

        }

        if (getIntent().hasExtra("tag")) {
            hashtagsView.setVisibility(View.GONE);
            setResultsVisible(true);
            currentQuery = getIntent().getStringExtra("tag");
            logHashtagView(currentQuery);
            Log.d("category", currentQuery);

            searchByTag(currentQuery);

            hasIntentQuery = true;

        }

        //Banner Ad
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        //TagView Listener
        hashtagsView.addOnTagClickListener(new HashtagView.TagsClickListener() {
            @Override
            public void onItemClicked(Object item) {

                // The search view is only created in onCreateOptionsMenu, so a tag tapped before
                // then is searched without filling in the box.
                if (searchView != null) {
                    (searchView).setQuery((CharSequence) item.toString(), false);
                    (searchView).clearFocus();
                }


                searchByTag(item.toString());
                hashtagsView.setVisibility(View.GONE);
                setResultsVisible(true);


            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);


        MenuItem searchItem = menu.findItem(R.id.search_item);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);


        //expand it
        searchView.onActionViewExpanded();

        // Collapsing the search view closes the screen.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // go back when the search view is collapsed
                SearchActivity.this.onBackPressed();
                return false;
            }
        });


        //the close search button
        ImageView mCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        //set click listener and clear the search text
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results are cleared and the hashtag cloud shown again, giving the same state
                // as a fresh screen.
                searchGeneration++;
                comics.clear();
                searchView.setQuery("", false);
                comicsAdapter.notifyDataSetChanged();
                notFoundText.setVisibility(View.GONE);
                hashtagsView.setVisibility(View.VISIBLE);


                setResultsVisible(false);
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hashtagsView.setVisibility(View.GONE);


                setResultsVisible(true);
                progressBar.setVisibility(View.VISIBLE);

                searchView.clearFocus();
                logSearchEvent(query);
                // Cleared before the three searches begin, since their callbacks all add to this
                // one list.
                searchGeneration++;
                comics.clear();
                notFoundText.setVisibility(View.GONE);
                searchByTag(query);
                searchComicsByName(query);

                //search in the community comics also
                searchCommunityByName(query);
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        //if a category or tag was passed then show it as the title


        if (hasIntentQuery) {
            // If the screen opened with a query, the search box is collapsed so the category or
            // tag name shows as the title.
            searchView.onActionViewCollapsed();
            getSupportActionBar().setTitle(makeTitleSpan(currentQuery));
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
