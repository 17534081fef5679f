/*
 * Shows the signed-in user's notifications from the realtime database, with an empty-state label
 * when there are none. onCreateView wires a recycler to an adapter over the notifications list
 * field. It then attaches a persistent value listener on the user's notifications node, which
 * rebuilds that list on every change and refreshes the adapter and the label. onDestroyView
 * detaches that listener again.
 */
package com.devlomi.geekscomics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.adapters.NotificationAdapter;
import com.devlomi.geekscomics.utils.FirebaseRefs;
import com.devlomi.geekscomics.utils.UserPreferences;
import com.devlomi.geekscomics.model.NotificationModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsFragment extends Fragment {

    RecyclerView notificationsRecycler;
    NotificationAdapter adapter;
    /**
     * Handed to the adapter in onCreateView; the listener edits it in place and then calls
     * notifyDataSetChanged.
     */
    List<NotificationModel> notifications = new ArrayList<>();
    TextView emptyText;
    /** The notifications listener, removed in onDestroyView. */
    private ValueEventListener notificationsListener;

    /**
     * Shows the label for an empty list and hides it otherwise.
     */
    private void updateEmptyView() {
        if (notifications.size() <= 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_notifications, container, false);

        notificationsRecycler = (RecyclerView) v.findViewById(R.id.rv_notifications);
        emptyText = (TextView) v.findViewById(R.id.no_messages_tv);

        adapter = new NotificationAdapter(getActivity(), notifications);
        notificationsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationsRecycler.setAdapter(adapter);


        notificationsListener = FirebaseRefs.usersRef
                .child(UserPreferences.getUid())
                .child("notifications")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Each callback carries the whole node, so the list is rebuilt from
                        // scratch. A missing node leaves it empty, and the label is then shown.
                        notifications.clear();
                        if (dataSnapshot.getValue() != null) {


                            for (DataSnapshot noti : dataSnapshot.getChildren()) {
                                NotificationModel notification = noti.getValue(NotificationModel.class);
                                notifications.add(notification);
                            }
                        }

                        // newest first
                        Collections.reverse(notifications);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal builds a new reference to the same path, and the listener is matched by the
        // instance stored when it was attached.
        FirebaseRefs.usersRef.child(UserPreferences.getUid()).child("notifications").removeEventListener(notificationsListener);
    }
}
