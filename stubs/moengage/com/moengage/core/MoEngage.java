/*
 * Stand-in for MoEngage's SDK (not served by any registry here): keeps and logs the app id it is initialised
 * with. Nothing is sent anywhere.
 */
package com.moengage.core;

import android.app.Application;
import android.util.Log;

public class MoEngage {

    private static String appId;
    private final String builtAppId;

    private MoEngage(String appId) {
        this.builtAppId = appId;
    }

    public static void initialise(MoEngage moEngage) {
        appId = moEngage.builtAppId;
        Log.d("MoEngage", "initialise " + appId);
    }

    /** The app id of the last initialise, or null before it. */
    public static String getAppId() {
        return appId;
    }

    public static class Builder {
        private final String appId;

        public Builder(Application application, String appId) {
            this.appId = appId;
        }

        public Builder enableLogsForSignedBuild() {
            return this;
        }

        public MoEngage build() {
            return new MoEngage(appId);
        }
    }
}
