/*
 * Drives MyFirebaseMessagingService directly, with no real delivery. A message without "moe_push"
 * posts nothing. One with "moe_push" posts a notification built from its "title" and "message".
 * onNewToken hands the token on to PushManager.
 */
package tamil.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tamil.photo.editor.notification.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void moEngagePayloadsAreShownOthersIgnoredAndTokensHandedOn() {
        // create() runs onCreate, so the service can reach the notification manager.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle other = new Bundle();
        other.putString("title", "Not ours");
        service.onMessageReceived(new RemoteMessage(other));
        // No notification shows that the message without the key was ignored.
        assertEquals(0, shadowOf(manager).size());

        Bundle moEngage = new Bundle();
        moEngage.putString("moe_push", "true");
        moEngage.putString("title", "வணக்கம்");
        moEngage.putString("message", "New expressions");
        service.onMessageReceived(new RemoteMessage(moEngage));
        // Index 0 is the only notification, since the first message posted none.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("வணக்கம்", shadowOf(shown).getContentTitle());
        assertEquals("New expressions", shadowOf(shown).getContentText());

        service.onNewToken("token-42");
        // The token reaches PushManager unchanged.
        assertEquals("token-42", PushManager.getInstance().getToken());
    }
}
