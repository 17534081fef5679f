/*
 * Lists the signed-in user's comic uploads under userUploads in the realtime database, filtered by
 * a spinner with five options. Choosing All attaches a persistent listener that rebuilds the list
 * on each change. Choosing a status runs a one-time query on the stat child, after first detaching
 * any All listener, so only one source fills the list. Every load clears the list shared with the
 * adapter, reverses the results and updates the empty-state label. onDestroyView detaches the All
 * listener.
 */
package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.UploadsAdapter;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.ComicUpload;
import com.devlomi.geekscomics.status.ApprovalStatus;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserUploadsFragment extends Fragment {

    RecyclerView uploadsRecycler;
    UploadsAdapter uploadsAdapter;
    /**
     * Given to the adapter in bindViews and edited in place by every load; each load clears it
     * first, so switching filters does not mix results.
     */
    List<ComicUpload> uploads = new ArrayList<>();
    TextView emptyText;
    Spinner filterSpinner;
    List<String> filterOptions = new ArrayList<>();
    /** The "All" listener while that filter is shown; removed when another filter is chosen. */
    private ValueEventListener allUploadsListener;

    /**
     * With no listener attached, it only sets the field to null, so a second call does nothing
     * further.
     */
    private void removeAllUploadsListener() {
        if (allUploadsListener != null)
            FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("userUploads").removeEventListener(allUploadsListener);
        allUploadsListener = null;
    }


    /**
     * A persistent listener. It replaces the one of an earlier "All" selection, and it is removed
     * when a different filter is chosen, so it cannot overwrite the filtered list.
     */
    private void loadAllUploads() {
        removeAllUploadsListener();
        allUploadsListener = FirebaseRefs.usersRef
                .child(UserPreferences.getUid())
                .child("userUploads")

                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // The whole node arrives on each change, so the list is rebuilt rather
                        // than patched.
                        uploads.clear();
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            ComicUpload upload = childSnapshot.getValue(ComicUpload.class);
                            uploads.add(upload);


                        }
                        // Children arrive in key order, and reversing puts the last key first:
                        // keys k1, k2, k3 show as k3, k2, k1.
                        Collections.reverse(uploads);
                        uploadsAdapter.notifyDataSetChanged();
                        updateEmptyView();


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * A one-time read, so a filtered list does not update when uploads change until a filter is
     * chosen again; it begins by detaching the All listener.
     */
    private void loadUploadsByStatus(final ApprovalStatus status) {
        removeAllUploadsListener();
        // Matches children whose stat equals the String.valueOf form of the status. Equal stat
        // values fall back to key order, so the reversal below again puts the last key first.
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("userUploads")
                .orderByChild("stat")
                .equalTo(String.valueOf(status))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        uploads.clear();

                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            ComicUpload upload = childSnapshot.getValue(ComicUpload.class);
                            uploads.add(upload);

                        }
                        Collections.reverse(uploads);
                        uploadsAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The earlier list does not match this filter, so it is not kept.
                        uploads.clear();
                        uploadsAdapter.notifyDataSetChanged();
                        updateEmptyView();

                    }
                });
    }

    /**
     * Shows the label for an empty list and hides it otherwise.
     */
    private void updateEmptyView() {
        if (uploads.size() <= 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    /**
     * Also creates the uploads adapter and attaches it to the recycler, so it must run before any
     * load.
     */
    private void bindViews(View v) {
        uploadsRecycler = (RecyclerView) v.findViewById(R.id.rv_user_uploads);
        emptyText = (TextView) v.findViewById(R.id.no_uploads_tv);
        filterSpinner = (Spinner) v.findViewById(R.id.spinner_user_uploads);
        uploadsAdapter = new UploadsAdapter(getActivity(), uploads);
        uploadsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        uploadsRecycler.setAdapter(uploadsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_uploads, container, false);

        bindViews(v);

        // The order here must match the switch cases in onItemSelected; filterOptions is a field,
        // so it is cleared first, or recreating the view would add the five options again.
        filterOptions.clear();
        filterOptions.add(getString(R.string.spinner_all));
        filterOptions.add(getString(R.string.spinner_approved));
        filterOptions.add(getString(R.string.spinner_disapproved));
        filterOptions.add(getString(R.string.spinner_pending));
        filterOptions.add(getString(R.string.spinner_deleted));

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filterOptions);

        filterSpinner.setAdapter(adapter);

        // spinner positions follow the order of filterOptions above
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner reports its initial selection, position 0, once laid out, so the
                // first All load starts here.
                switch (adapterView.getSelectedItemPosition()) {
                    case 0:
                        loadAllUploads();
                        break;
                    case 1:
                        loadUploadsByStatus(ApprovalStatus.APPROVED);
                        break;
                    case 2:
                        loadUploadsByStatus(ApprovalStatus.DISAPPROVED);

                        break;
                    case 3:
                        loadUploadsByStatus(ApprovalStatus.PENDING);

                        break;
                    case 4:
                        loadUploadsByStatus(ApprovalStatus.DELETED);

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Status queries are one-time reads, so the All listener is the only one that can still be
        // attached here.
        removeAllUploadsListener();
    }


}
