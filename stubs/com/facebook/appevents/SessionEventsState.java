// Stand-in for the Facebook SDK's SessionEventsState (sign-in service not rebuilt): the events
// added for one key, counted.
package com.facebook.appevents;

import com.facebook.internal.AttributionIdentifiers;

import java.util.ArrayList;
import java.util.List;

class SessionEventsState {
    private final List<AppEvent> accumulatedEvents = new ArrayList<>();

    /**
     * The identifiers and the store are what events would be sent with; nothing is sent here.
     */
    public SessionEventsState(AttributionIdentifiers attributionIdentifiers, SessionEventStore store) {
    }

    public synchronized void addEvent(AppEvent event) {
        accumulatedEvents.add(event);
    }

    public synchronized int getEventCount() {
        return accumulatedEvents.size();
    }
}
