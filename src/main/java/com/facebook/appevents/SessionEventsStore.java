/*
 * Keeps one SessionEventsState per AccessTokenAppIdPair, creating it the first time events arrive
 * for that pair, and sums event counts across all of them. Every method other than the constructor
 * is synchronized on the store, so callers on several threads see a consistent map.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.AttributionIdentifiers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

class SessionEventsStore {
    private final HashMap<AccessTokenAppIdPair, SessionEventsState> sessionStates = new HashMap<>();

    public SessionEventsStore() {
    }

    /**
     * Java locks are reentrant, so the synchronized callers below can call this while holding the
     * same lock. A missing state is built from the application context's attribution identifiers
     * and event store; the put also runs when a state already exists, which just stores the same
     * object again.
     */
    private synchronized SessionEventsState getOrCreateState(AccessTokenAppIdPair accessTokenAppIdPair) {
        SessionEventsState sessionEventsState;
        sessionEventsState = this.sessionStates.get(accessTokenAppIdPair);
        if (sessionEventsState == null) {
            Context applicationContext = FacebookSdk.getApplicationContext();
            sessionEventsState = new SessionEventsState(AttributionIdentifiers.getAttributionIdentifiers(applicationContext), SessionEventStore.getStore(applicationContext));
        }
        this.sessionStates.put(accessTokenAppIdPair, sessionEventsState);
        return sessionEventsState;
    }

    /**
     * Returns null for a pair that has no state yet; unlike addEvent it never creates one.
     */
    public synchronized SessionEventsState getState(AccessTokenAppIdPair accessTokenAppIdPair) {
        return this.sessionStates.get(accessTokenAppIdPair);
    }

    /**
     * Returns a copy of the keys taken under this lock, so iterating over it later is safe.
     */
    public synchronized Set<AccessTokenAppIdPair> getKeys() {
        return new HashSet<>(this.sessionStates.keySet());
    }

    public synchronized void addEvent(AccessTokenAppIdPair accessTokenAppIdPair, AppEvent appEvent) {
        getOrCreateState(accessTokenAppIdPair).addEvent(appEvent);
    }

    public synchronized void addPersistedEvents(PersistedEvents persistedEvents) {
        // A null argument is ignored; each persisted event joins the state of its own pair.
        if (persistedEvents != null) {
            for (AccessTokenAppIdPair accessTokenAppIdPair : persistedEvents.getKeys()) {
                SessionEventsState state = getOrCreateState(accessTokenAppIdPair);
                for (AppEvent appEvent : persistedEvents.getEvents(accessTokenAppIdPair)) {
                    state.addEvent(appEvent);
                }
            }
        }
    }

    public synchronized int getEventCount() {
        int eventCount = 0;
        for (SessionEventsState state : this.sessionStates.values()) {
            eventCount += state.getEventCount();
        }
        return eventCount;
    }
}
