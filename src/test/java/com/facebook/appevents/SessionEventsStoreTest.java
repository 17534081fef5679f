/*
 * Tests SessionEventsStore, which groups AppEvents into one SessionEventsState per
 * AccessTokenAppIdPair and sums their counts. Events arrive one at a time through addEvent or in
 * bulk through addPersistedEvents, and both routes feed the same per-key state. The last test pins
 * down the key's equality, hashing and serialization, which decide whether two pairs share a
 * state.
 */
package com.facebook.appevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Job 18: events kept per (token, app id) key, counted across keys. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsStoreTest {
    /**
     * Two keys for the same app, one with a token and one without, so they must land in separate
     * states.
     */
    private final AccessTokenAppIdPair userKey = new AccessTokenAppIdPair("token-1", "app");
    private final AccessTokenAppIdPair anonKey = new AccessTokenAppIdPair(null, "app");

    @Before
    public void setUp() {
        // Stores the test application as the context FacebookSdk returns, along with whatever app
        // id its manifest meta-data gives.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eventsAndPersistedEventsAreKeptPerKey() {
        SessionEventsStore store = new SessionEventsStore();
        store.addEvent(userKey, new AppEvent("open"));
        // A new but equal pair must find the state made for userKey, which brings that state to 2
        // events.
        store.addEvent(new AccessTokenAppIdPair("token-1", "app"), new AppEvent("like")); // equal key
        store.addEvent(anonKey, new AppEvent("open"));
        // Kept to check that the persisted batch adds to this same object instead of replacing it.
        SessionEventsState userState = store.getState(userKey);

        AccessTokenAppIdPair otherApp = new AccessTokenAppIdPair("token-1", "other");
        Map<AccessTokenAppIdPair, List<AppEvent>> saved = new HashMap<>();
        saved.put(userKey, Collections.singletonList(new AppEvent("share")));
        saved.put(otherApp, Arrays.asList(new AppEvent("a"), new AppEvent("b")));
        // userKey gains one event (2 + 1 = 3), and otherApp, not seen before, gets a new state
        // with 2 events.
        store.addPersistedEvents(new PersistedEvents(saved));
        store.addPersistedEvents(null); // ignored

        assertEquals(new HashSet<>(Arrays.asList(userKey, anonKey, otherApp)), new HashSet<>(store.getKeys()));
        assertSame(userState, store.getState(userKey)); // persisted events join the existing state
        assertEquals(3, store.getState(userKey).getEventCount());
        assertEquals(1, store.getState(anonKey).getEventCount());
        assertEquals(2, store.getState(otherApp).getEventCount());
        // 6 = 3 + 1 + 2, the sum over the three states.
        assertEquals(6, store.getEventCount());
    }

    @Test
    public void keysCanBeIteratedWhileAnEventAddsAKey() {
        SessionEventsStore store = new SessionEventsStore();
        store.addEvent(userKey, new AppEvent("open"));
        store.addEvent(anonKey, new AppEvent("open"));
        // The iterator is taken before a new key is added; the later add must not throw
        // ConcurrentModificationException, and the new key must not show up here.
        Iterator<AccessTokenAppIdPair> keys = store.getKeys().iterator();
        HashSet<AccessTokenAppIdPair> seen = new HashSet<>(Collections.singleton(keys.next()));
        store.addEvent(new AccessTokenAppIdPair("token-1", "other"), new AppEvent("open"));
        while (keys.hasNext()) seen.add(keys.next()); // the keys as they were when asked for
        assertEquals(new HashSet<>(Arrays.asList(userKey, anonKey)), seen);
    }

    @Test
    public void keyEqualityTreatsEmptyTokenAsNullAndComparesBothParts() throws Exception {
        // An empty token string is turned into null, so this pair matches the anonymous key in
        // equals and hashCode and would find the same state in a HashMap.
        AccessTokenAppIdPair empty = new AccessTokenAppIdPair("", "app");
        assertNull(empty.getAccessTokenString());
        assertEquals(anonKey, empty);
        assertEquals(anonKey.hashCode(), empty.hashCode());
        assertEquals(new AccessTokenAppIdPair("t", null), new AccessTokenAppIdPair("t", null));
        assertNotEquals(userKey, anonKey);
        assertNotEquals(userKey, new AccessTokenAppIdPair("token-1", "other"));
        // Only the app id differs here, null against "app", and that alone makes the pairs
        // unequal.
        assertNotEquals(userKey, new AccessTokenAppIdPair("token-1", null));
        // An object of another type is not equal, even a string matching the token.
        assertNotEquals(userKey, "token-1");

        // Serialized through its proxy, a key comes back equal.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // empty is written too, to show that its null token survives the round trip.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(userKey);
            out.writeObject(empty);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Each read gives a new object, so the check is for equality, not identity.
            assertEquals(userKey, in.readObject());
            assertEquals(anonKey, in.readObject());
        }
    }
}
