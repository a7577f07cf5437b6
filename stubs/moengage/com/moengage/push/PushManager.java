/*
 * Stand-in for MoEngage's SDK (not served by any registry here): keeps and logs the push token the app hands
 * it. Nothing is sent anywhere.
 */
package com.moengage.push;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static PushManager instance;
    private String token;

    public static synchronized PushManager getInstance() {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    public void refreshToken(Context context, String token) {
        Log.d("PushManager", "refreshToken " + token);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
