// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps the screen name that is set
// and writes each hit it is sent, with that screen name, to the log instead of the analytics
// service. Only the members the app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        Log.i("Analytics", trackingId + " " + sent);
    }
}
