/*
 * Drives PagedList over a query on node "t", recording each change callback as text such as
 * "Added@3" or "Moved@3<0" and each load state. Lists are built with a first page size, a step
 * added by each loadNext, an order flag and a read-once flag. Each loadNext asks the query for a
 * larger limit, and rows already held are skipped. Rows are placed by the previous key each child
 * arrives with, live updates follow while listening, and reset starts over from the first page.
 */
package com.galvovik.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galvovik.list.PagedList.StateListener.LoadState.Done;
import static com.galvovik.list.PagedList.StateListener.LoadState.LoadingContent;

import com.devlomi.geekscomics.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules jobs 4 and 5 rest on: PagedList driven by a query of the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {
    private DatabaseReference node;
    private final List<String> changes = new ArrayList<>();
    private final List<PagedList.StateListener.LoadState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        node = FirebaseDatabase.getInstance().getReference().child("t");
    }

    @After
    public void tearDown() {
        // Cleared after every test, so a failed assertion in the cancellation test cannot leave
        // node "t" refused for the tests that follow.
        System.clearProperty("firebase.database.denied");
    }

    @Test
    public void pagesInsertAtThePreviousKeySlotSkipDuplicatesAndStopAtTheEnd() {
        node.setValue(Map.of("k1", "k1", "k2", "k2", "k3", "k3", "k4", "k4", "k5", "k5"));
        TestSupport.idle();
        // Takes 3 rows first, then 2 more per loadNext, so the query limits go 3, 5, 7.
        PagedList<String> list = watch(new PagedList<>(String.class, node.orderByKey(), 3, 2, false, false));
        TestSupport.idle();
        assertEquals(List.of("k5", "k4", "k3"), values(list)); // the last 3 by key, newest first
        // Children arrive as k3, k4, k5. k3 has no previous key and goes to the end of the empty
        // list, and each later child takes its previous key's slot, pushing that row down, so all
        // land at 0.
        assertEquals(List.of("Reset", "Added@0", "Added@0", "Added@0"), changes);
        assertEquals(List.of(LoadingContent, Done), states);

        changes.clear();
        list.loadNext();
        list.loadNext(); // ignored while the first is loading
        TestSupport.idle();
        assertEquals(List.of("k5", "k4", "k3", "k2", "k1"), values(list)); // k3..k5 delivered again: skipped
        // The limit-5 query delivers k1 first with no previous key, so it is appended at 3. k2
        // follows with previous key k1, takes k1's slot and so also lands at 3.
        assertEquals(List.of("Added@3", "Added@3"), changes);
        assertTrue(list.hasMore()); // 5 children for a limit of 5

        list.loadNext();
        TestSupport.idle();
        assertFalse(list.hasMore()); // 5 children for a limit of 7
        assertEquals(Done, states.get(states.size() - 1));
        // Once the end is reached, loadNext does nothing, not even a state change.
        int stateCount = states.size();
        list.loadNext();
        assertEquals(stateCount, states.size());

        changes.clear();
        // The last query's listener is still live: k6 arrives with previous key k5 and takes its
        // slot at 0.
        node.child("k6").setValue("k6");
        TestSupport.idle();
        node.child("k4").setValue("k4 changed");
        TestSupport.idle();
        node.child("k3").removeValue();
        TestSupport.idle();
        assertEquals(List.of("k6", "k5", "k4 changed", "k2", "k1"), values(list));
        // Each index is the row's position at that moment: k4 sat at 2 after k6 came in, and k3
        // sat at 3.
        assertEquals(List.of("Added@0", "Changed@2", "Removed@3"), changes);
        assertTrue(list.hasMore()); // a new child clears the end
    }

    @Test
    public void ascendingListsFollowThePreviousKeyAndMovesGoToTheNewSlot() {
        node.setValue(Map.of("a", 1L, "b", 2L, "c", 3L, "d", 4L));
        TestSupport.idle();
        // With the order flag true, rows follow the query order, and each child goes just after
        // its previous key.
        PagedList<Long> ascending = watch(new PagedList<>(Long.class, node.orderByValue(), 4, 2, true, false));
        TestSupport.idle();
        assertEquals(List.of(1L, 2L, 3L, 4L), values(ascending));
        // Limit 6 returns the same four rows, all skipped, and fewer than 6 rows means there is no
        // more.
        ascending.loadNext(); // all four delivered again
        TestSupport.idle();
        assertEquals(List.of(1L, 2L, 3L, 4L), values(ascending));
        assertFalse(ascending.hasMore());

        // A second list on the same node, with no listeners, shows that the newest-first order
        // reacts to the same move.
        PagedList<Long> forward = new PagedList<>(Long.class, node.orderByValue(), 10, 10, false, false);
        TestSupport.idle();
        assertEquals(List.of(4L, 3L, 2L, 1L), values(forward));

        changes.clear();
        node.child("a").setValue(10L); // a moves from first to last by value
        TestSupport.idle();
        assertEquals(List.of(2L, 3L, 4L, 10L), values(ascending));
        // A move reports the new index 3 and the old index 0, then a change at the new slot for
        // the new value.
        assertEquals(List.of("Moved@3<0", "Changed@3"), changes);
        assertEquals(List.of(10L, 4L, 3L, 2L), values(forward));
    }

    @Test
    public void listenOnlyReadsEachBatchNewestFirstAndResetReplacesTheRows() {
        node.setValue(Map.of("k1", "k1", "k2", "k2", "k3", "k3"));
        TestSupport.idle();
        // Read-once mode: each batch is read a single time and not kept live.
        PagedList<String> list = watch(new PagedList<>(String.class, node.orderByKey(), 2, 2, false, true));
        TestSupport.idle();
        assertEquals(List.of("k3", "k2"), values(list));
        list.loadNext();
        TestSupport.idle();
        // Limit 4 returns only 3 children, so the end is reached.
        assertEquals(List.of("k3", "k2", "k1"), values(list));
        assertFalse(list.hasMore());

        node.child("k2").removeValue();
        node.child("k4").setValue("k4");
        TestSupport.idle();
        assertEquals(List.of("k3", "k2", "k1"), values(list)); // read once: live changes wait for a reset

        changes.clear();
        states.clear();
        // reset reports loading at once but keeps the old rows until the first page arrives.
        list.reset();
        assertEquals(List.of("k3", "k2", "k1"), values(list)); // old rows stay until the new data
        assertEquals(List.of(LoadingContent), states);
        TestSupport.idle();
        // The new read sees k2 gone and k4 added; the first page of the 2 newest is k4, k3.
        assertEquals(List.of("k4", "k3"), values(list)); // the first 2 again, newest first
        assertEquals(List.of("Reset", "Added@0", "Added@0"), changes);
        assertEquals(Done, states.get(states.size() - 1));
    }

    @Test
    public void resetToAnEmptyResultClearsTheOldRows() {
        node.setValue(Map.of("k1", "k1", "k2", "k2"));
        TestSupport.idle();
        PagedList<String> list = watch(new PagedList<>(String.class, node.orderByKey(), 2, 2, false, false));
        TestSupport.idle();
        list.stop(); // as a stopped screen does: the removals below are not heard
        node.removeValue();
        TestSupport.idle();
        assertEquals(List.of("k2", "k1"), values(list));

        changes.clear();
        // Even with no children, reset reports Reset and ends in Done, so the old rows do not
        // linger.
        list.reset();
        TestSupport.idle();
        assertEquals(List.of(), values(list));
        assertEquals(List.of("Reset"), changes);
        assertEquals(Done, states.get(states.size() - 1));
    }

    @Test
    public void aCancelledLoadEndsLoadingSoLoadNextIsAcceptedAgain() {
        node.setValue(Map.of("k1", "k1", "k2", "k2"));
        TestSupport.idle();
        // With the property naming node "t", the first load ends in cancellation: only Done is
        // reported, and no rows arrive.
        System.setProperty("firebase.database.denied", "t");
        PagedList<String> list = watch(new PagedList<>(String.class, node.orderByKey(), 2, 2, false, false));
        TestSupport.idle();
        assertEquals(List.of(Done), states);

        System.clearProperty("firebase.database.denied");
        // Accepted because the cancellation ended the loading state; otherwise loadNext would be
        // ignored, as the second call in the first test was.
        list.loadNext();
        TestSupport.idle();
        assertEquals(List.of("k2", "k1"), values(list));
    }

    private <T> PagedList<T> watch(PagedList<T> list) {
        // Reset carries no index and is recorded bare; a negative old index leaves out the "<"
        // part.
        list.setChangeListener((type, index, oldIndex) ->
                changes.add(type + (index >= 0 ? "@" + index : "") + (oldIndex >= 0 ? "<" + oldIndex : "")));
        list.addStateListener(states::add);
        return list;
    }

    private static <T> List<T> values(PagedList<T> list) {
        List<T> values = new ArrayList<>();
        // Each item holds a row, and getValue gives the value that the asserts compare.
        for (int i = 0; i < list.size(); i++) values.add(list.getItem(i).getValue());
        return values;
    }
}
