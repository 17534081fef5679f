/*
 * Shows the most used hashtags in a two-column grid, most frequent first. onCreateView resets the
 * tags list, logs a screen view and sets the activity's toolbar title. It then reads the
 * hashTagsCount node once, ordered by value, and turns each key into an entry prefixed with "#".
 * The progress bar is hidden when the read returns or fails. The static isVisible flag is true
 * from view creation or resume until pause.
 */
package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.TagsAdapter;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsFragment extends Fragment {

    RecyclerView tagsRecycler;
    TagsAdapter adapter;
    /**
     * A field, so it survives view recreation and is cleared in onCreateView before each load; it
     * is given to the adapter and edited in place.
     */
    List<String> tags = new ArrayList<>();
    FirebaseAnalytics analytics;
    public static boolean isVisible = false;
    CircularProgressBar progressBar;

    /**
     * Logged on every view creation, with the fixed item name "Top Tags".
     */
    private void logScreenView() {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "screen");


        bundle.putString("item_name", "Top Tags");

        analytics.logEvent("view_item", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tags, container, false);
        isVisible = true;

        // Without this, a recreated view would append the loaded tags after the old ones.
        tags.clear();

        progressBar = (CircularProgressBar) v.findViewById(R.id.progress_top_tags);

        analytics = FirebaseAnalytics.getInstance(getActivity());

        logScreenView();

        adapter = new TagsAdapter(tags, getActivity());
        tagsRecycler = (RecyclerView) v.findViewById(R.id.rv_tags);
        tagsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tagsRecycler.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_item_top_tags));

        // ordered ascending by count, reversed below so the most used tags come first
        FirebaseRefs.rootRef.child("hashTagsCount").orderByValue().
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // Hidden first, so it goes away even when the node is empty.
                        progressBar.setVisibility(View.GONE);

                        if (dataSnapshot.getValue() != null) {


                            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                // Keys are the tag names, and the count value is used only for
                                // ordering. For example, a=3 and b=7 arrive as a, b and end up as
                                // #b, #a.
                                String key = "#" + childSnapshot.getKey();
                                tags.add(key);

                            }
                            Collections.reverse(tags);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On failure the list stays empty; only the progress bar is removed.
                        progressBar.setVisibility(View.GONE);

                    }
                });
        setUserVisibleHint(true);

        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
