/*
 * Stand-in for MoEngage's SDK (not served by any registry here): MoEHelper keeps and logs what the app
 * hands it, the tracked events by name in order and the unique id. Nothing is sent anywhere.
 */
package com.moe.pushlibrary;

import android.content.Context;
import android.util.Log;

import com.moengage.core.Properties;

import java.util.ArrayList;
import java.util.List;

public class MoEHelper {

    private static final String TAG = "MoEHelper";
    private static MoEHelper instance;
    private final List<String> trackedEvents = new ArrayList<>();
    private String uniqueId;

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) instance = new MoEHelper();
        return instance;
    }

    public void trackEvent(String eventName, Properties properties) {
        Log.d(TAG, "trackEvent " + eventName);
        trackedEvents.add(eventName);
    }

    public void setUniqueId(String uniqueId) {
        Log.d(TAG, "setUniqueId " + uniqueId);
        this.uniqueId = uniqueId;
    }

    /** The events tracked so far, oldest first. */
    public List<String> getTrackedEvents() {
        return trackedEvents;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
