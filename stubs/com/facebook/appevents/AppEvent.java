// Stand-in for the Facebook SDK's AppEvent (sign-in service not rebuilt): one logged event, by
// name.
package com.facebook.appevents;

class AppEvent {
    private final String name;

    public AppEvent(String name) {
        this.name = name;
    }
}
