/*
 * Stand-in for MoEngage's SDK (not served by any registry here). A payload counts as MoEngage's when it
 * carries the stand-in's own marker key "moe_push" with the value "true"; handlePushPayload posts a
 * notification with the payload's "title" and "message".
 */
package com.moengage.pushbase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class MoEPushHelper {

    public static final String MARKER_KEY = "moe_push";
    private static final String CHANNEL_ID = "moe_push";
    private static MoEPushHelper instance;
    private int notificationId;

    public static synchronized MoEPushHelper getInstance() {
        if (instance == null) instance = new MoEPushHelper();
        return instance;
    }

    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "true".equals(payload.get(MARKER_KEY));
    }

    public void handlePushPayload(Context context, Map<String, String> payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(++notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.get("title"))
                .setContentText(payload.get("message"))
                .build());
    }
}
