/*
 * Keeps an ordered list of Firebase snapshots for a query that grows page by page. It reports row
 * changes to one change listener and load progress to any number of state listeners. Each load
 * limits the base query to the first or last limit children and attaches two listeners: a child
 * listener that places rows by key, and a one-time value listener that ends the load and detects
 * the end of data. reset restarts from initialSize and clears old rows only when new data arrives,
 * while loadNext widens the limit by pageSize and keeps the rows it already has.
 */
package com.galvovik.list;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class PagedList<T> {

    /**
     * True from reset or loadNext until the value event or a cancellation arrives; loadNext is
     * refused in the meantime.
     */
    private boolean loading;

    /**
     * Set when a value event returns fewer children than limit, and cleared again by any
     * child-added event.
     */
    private boolean reachedEnd;

    private boolean refreshing;

    /**
     * When true, rows come only from the value event, and child add, move and remove events are
     * ignored; child changes still apply.
     */
    private boolean listenOnly;

    /**
     * Set by reset. The next child-added or value event clears snapshots and dispatches Reset, so
     * old rows stay on screen until new data arrives.
     */
    private boolean needsReset;

    private Class<T> type;

    private Query baseQuery;

    /**
     * The limited query currently being listened to; it is null between detachListeners and load.
     */
    private Query query;

    private ChildEventListener childListener;

    private ValueEventListener valueListener;

    /**
     * Rows in display order, which in descending mode is the reverse of the query order.
     */
    private ArrayList<DataSnapshot> snapshots = new ArrayList<>();

    private int initialSize;

    private int pageSize;

    /**
     * How many children the current query asks for: initialSize after reset, plus pageSize for
     * each loadNext, lowered to the real count when fewer come back.
     */
    private int limit;

    private ChangeListener changeListener;

    private ErrorListener errorListener;

    /**
     * Ascending takes the first limit children in query order; descending takes the last limit and
     * stores them in reverse.
     */
    private boolean ascending;

    private ArrayList<StateListener> stateListeners = new ArrayList<>();

    public interface ChangeListener {
        enum ChangeType {
            Added,
            Changed,
            Removed,
            Moved,
            Reset
        }

        void onChange(ChangeType type, int index, int oldIndex);
    }

    public interface ErrorListener {
        void onError(DatabaseError e);
    }

    public interface StateListener {
        enum LoadState {
            LoadingNoContent,
            LoadingContent,
            Done
        }
        void onStateChanged(LoadState state);
    }

    /**
     * Loading starts right away. No listener is set yet, so notifications sent from inside the
     * constructor go nowhere.
     */
    public PagedList(Class<T> type, Query query, int initialSize, int pageSize, boolean ascending, boolean listenOnly) {
        this.type = type;
        this.baseQuery = query;
        this.initialSize = initialSize;
        this.pageSize = pageSize;
        this.ascending = ascending;
        this.listenOnly = listenOnly;

        reset();
    }

    private void dispatch(ChangeListener.ChangeType type) {
        dispatch(type, -1, -1);
    }

    private void dispatch(ChangeListener.ChangeType type, int index) {
        dispatch(type, index, -1);
    }

    /**
     * index and oldIndex are -1 when they do not apply. With no change listener set, the change is
     * dropped.
     */
    private void dispatch(ChangeListener.ChangeType type, int index, int oldIndex) {
        if (changeListener != null) {
            changeListener.onChange(type, index, oldIndex);
        }
    }

    private void dispatchError(DatabaseError e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    private void attachChildListener(Query query) {
        this.childListener = new ChildEventListener() {
            // Inserts the snapshot at a slot found through indexOfKey(s), skipping it when the
            // neighbouring slot already holds the same getKey().
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                reachedEnd = false;

                if (!listenOnly) {
                    // Read before the reset below clears the list, so only a list that was already
                    // empty triggers a state update for this add.
                    boolean firstAdded = snapshots.size() == 0;
                    if (needsReset) {
                        needsReset = false;
                        snapshots.clear();
                        dispatch(ChangeListener.ChangeType.Reset);
                    }

                    // Firebase passes in s the key of the child that comes before this one in
                    // query order, or null for the first child.
                    int index = 0;
                    // Ascending: the slot is right after the entry matching s, or the front when s
                    // is null. A match at that slot means the entry is already present.
                    if (ascending) {
                        // Example: rows [a, b] and child c with s "b" give index 2, so the rows
                        // become [a, b, c].
                        if (s != null) {
                            index = indexOfKey(s) + 1;
                        }

                        if (snapshots.size() >= index + 1 && snapshots.get(index).getKey().equals(dataSnapshot.getKey())) {
                            // already added
                            return;
                        }
                    }
                    else {
                        // Descending rows are stored in reverse, so the new child goes just before
                        // the entry for s, or at the end when s is null. Example: rows [b, a] and
                        // child c with s "b" give index 0 and rows [c, b, a].
                        if (s != null) {
                            index = indexOfKey(s);
                        }
                        else {
                            index = snapshots.size();
                        }

                        // In reverse order a copy of this child would sit just before the slot, at
                        // index-1.
                        if (index > 0 && index < snapshots.size() + 1 && snapshots.get(index-1).getKey().equals(dataSnapshot.getKey())) {
                            // already added
                            return;
                        }
                    }

                    // check if already exists for whatever reason
                    if (s != null || indexOfKey(dataSnapshot.getKey()) == -1) {
                        // With a null s the key is searched across the whole list, so an entry
                        // that already exists is not added again.
                        snapshots.add(index, dataSnapshot);

                        if (firstAdded) {
                            notifyStateListeners();
                        }

                        dispatch(ChangeListener.ChangeType.Added, index);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A change replaces the row in place when its key is present, in both modes;
                // unknown keys are ignored.
                int index = indexOfKey(dataSnapshot.getKey());
                if (index != -1) {
                    snapshots.set(index, dataSnapshot);
                    dispatch(ChangeListener.ChangeType.Changed, index);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                if (!listenOnly) {
                    // The row is removed first, and its new slot is then found with the same rule
                    // as in onChildAdded, so indexes are computed on the list without it.
                    int oldIndex = indexOfKey(dataSnapshot.getKey());
                    if (oldIndex != -1) {
                        snapshots.remove(oldIndex);
                        int newIndex = 0;
                        if (ascending) {
                            if (s == null) {
                                newIndex = 0;
                            }
                            else {
                                newIndex = indexOfKey(s) + 1;
                            }
                        }
                        else {
                            if (s == null) {
                                newIndex = snapshots.size();
                            }
                            else {
                                newIndex = indexOfKey(s);
                            }
                        }
                        snapshots.add(newIndex, dataSnapshot);
                        dispatch(ChangeListener.ChangeType.Moved, newIndex, oldIndex);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (!listenOnly) {
                    int index = indexOfKey(dataSnapshot.getKey());
                    if (index != -1) {
                        snapshots.remove(index);
                        dispatch(ChangeListener.ChangeType.Removed, index);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Detaches both listeners and ends the load before the error reaches the error
                // listener.
                stop();
                endCancelledLoad();
                dispatchError(databaseError);
            }
        };

        query.addChildEventListener(childListener);
    }

    private void attachValueListener(Query query) {
        this.valueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When getChildrenCount() is below limit, limit drops to it and the end is marked. For example,
                // limit 30 and getChildrenCount() of 27 give limit 27, and loadNext is refused afterwards.
                if (dataSnapshot.getChildrenCount() < limit) {
                    limit = (int) dataSnapshot.getChildrenCount();
                    reachedEnd = true;
                }
                // Clearing the flags lets loadNext run again, and the state listeners then hear
                // Done.
                loading = false;
                refreshing = false;

                if (!listenOnly) {
                    // No child came in after a reset: the new result is empty, so the old rows go.
                    if (needsReset) {
                        needsReset = false;
                        snapshots.clear();
                        dispatch(ChangeListener.ChangeType.Reset);
                    }
                    notifyStateListeners();
                }
                else {
                    if (needsReset) {
                        needsReset = false;
                        snapshots.clear();
                        dispatch(ChangeListener.ChangeType.Reset);
                    }

                    // listenOnly path: index starts at the current row count, so the limit check
                    // below compares against the total number of rows.
                    int index = snapshots.size();
                    if (ascending) {
                        // Ascending appends each unseen child in query order and reports Added at
                        // the child's new position.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (indexOfKey(snapshot.getKey()) <= -1) {
                                // doesn't exist yet
                                snapshots.add(snapshot);
                                dispatch(ChangeListener.ChangeType.Added, index);
                                index++;

                                if (index > limit) {
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // Descending appends the first unseen child and inserts each later one at
                        // that same slot, pushing earlier ones back, so the batch ends up
                        // reversed. Example: rows [x] with new a then b become [x, a] and then [x,
                        // b, a].
                        int insertIndex = -1;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (indexOfKey(snapshot.getKey()) <= -1) {
                                // doesn't exist yet
                                if (insertIndex == -1) {
                                    // insert first one at end
                                    snapshots.add(snapshot);
                                    insertIndex = snapshots.size()-1;
                                }
                                else {
                                    // add rest sequentially
                                    snapshots.add(insertIndex, snapshot);
                                }

                                dispatch(ChangeListener.ChangeType.Added, insertIndex);
                                index++;

                                if (index > limit) {
                                    break;
                                }
                            }
                        }
                    }
                    notifyStateListeners();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                stop();
                endCancelledLoad();
                dispatchError(databaseError);
            }
        };

        // Fires once. Firebase delivers it after the child events for the same data, so this
        // query's rows are already in place when it runs.
        query.addListenerForSingleValueEvent(valueListener);
    }

    /** A cancelled query ends its load, so loadNext is accepted again and the state leaves loading. */
    private void endCancelledLoad() {
        loading = false;
        refreshing = false;
        notifyStateListeners();
    }

    private void notifyStateListeners() {
        Iterator<StateListener> iterator = stateListeners.iterator();
        // Loading with no rows gives LoadingNoContent, loading with rows gives LoadingContent, and
        // anything else gives Done.
        StateListener.LoadState loadState = loading && snapshots.size() == 0 ? StateListener.LoadState.LoadingNoContent : loading ? StateListener.LoadState.LoadingContent : StateListener.LoadState.Done;

        while (iterator.hasNext()) {
            StateListener listener = iterator.next();
            listener.onStateChanged(loadState);
        }
    }

    /**
     * Builds a fresh limited query from baseQuery and attaches both listeners to it; the callers
     * detach the old pair first.
     */
    private void load() {
        if (ascending) {
            query = baseQuery.limitToFirst(limit);
        }
        else {
            query = baseQuery.limitToLast(limit);
        }

        attachChildListener(query);
        attachValueListener(query);
    }

    private void detachListeners() {
        // The null checks let this run on the constructor's first reset, when nothing is attached
        // yet.
        if (childListener != null) query.removeEventListener(childListener);
        if (valueListener != null) query.removeEventListener(valueListener);
        query = null;
        childListener = null;
        valueListener = null;
    }

    /**
     * Linear scan comparing getKey() with key; returns -1 when absent. It runs on nearly every event.
     */
    public int indexOfKey(String key) {
        int index = 0;
        for (DataSnapshot snapshot : snapshots) {
            if (snapshot.getKey().equals(key)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Converts the stored snapshot to type on each call. A DatabaseException during conversion
     * yields a KeyedItem whose value is null.
     */
    public KeyedItem<T> getItem(int index) {
        DataSnapshot snapshot = snapshots.get(index);
        T item = null;
        try {
            item = snapshot.getValue(type);
        } catch (DatabaseException e) { }
        return new KeyedItem<T>(snapshot.getKey(), item);
    }

    /**
     * Detaches the old query but leaves snapshots in place; needsReset makes the next incoming
     * event clear them.
     */
    public void reset() {
        detachListeners();
        limit = initialSize;
        reachedEnd = false;
        needsReset = true;
        loading = true;
        refreshing = true;
        notifyStateListeners();
        load();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Listeners are kept in the order they are added and are not removed anywhere here.
     */
    public void addStateListener(StateListener stateListener) {
        stateListeners.add(stateListener);
    }

    public void loadNext() {
        // Ignored while a load is running or once the end is reached. Example: with initialSize 20
        // and pageSize 10, the first call queries 30 children, and rows already held are skipped
        // when they arrive again.
        if (hasMore() && !loading) {
            detachListeners();
            limit += pageSize;
            loading = true;
            notifyStateListeners();
            load();
        }
    }

    /**
     * Detaches without touching the rows or flags, so the list keeps what it has and stops
     * receiving updates.
     */
    public void stop() {
        detachListeners();
    }

    /**
     * True until a value event comes back short of limit, and true again after any child is added.
     */
    public boolean hasMore() {
        return !reachedEnd;
    }

    /**
     * Counts only rows, with no header or footer rows.
     */
    public int size() {
        return snapshots.size();
    }

}
