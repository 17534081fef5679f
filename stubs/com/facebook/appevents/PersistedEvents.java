// Stand-in for the Facebook SDK's PersistedEvents (sign-in service not rebuilt): events kept per
// key, giving their keys and each key's events.
package com.facebook.appevents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PersistedEvents {
    private final HashMap<AccessTokenAppIdPair, List<AppEvent>> events = new HashMap<>();

    public PersistedEvents(Map<AccessTokenAppIdPair, List<AppEvent>> events) {
        for (Map.Entry<AccessTokenAppIdPair, List<AppEvent>> entry : events.entrySet()) {
            this.events.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    public Set<AccessTokenAppIdPair> getKeys() {
        return events.keySet();
    }

    public List<AppEvent> getEvents(AccessTokenAppIdPair key) {
        return events.get(key);
    }
}
