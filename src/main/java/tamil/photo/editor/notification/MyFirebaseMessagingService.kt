/*
 * Passes Firebase Cloud Messaging callbacks on to the MoEngage SDK. Incoming messages that
 * MoEngage recognises are handed to it for handling, and each new registration token is logged and
 * then registered with MoEngage's push manager.
 */
package tamil.photo.editor.notification

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.moengage.push.PushManager
import com.moengage.pushbase.MoEPushHelper

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A message whose data MoEngage does not recognise gets no handling at all.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // MoEngage SDK handling method
        if (MoEPushHelper.getInstance().isFromMoEngagePlatform(message.data)) {
            MoEPushHelper.getInstance().handlePushPayload(applicationContext, message.data)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.d("TOKEN", s)
        // MoEngage SDK handling method
        PushManager.getInstance().refreshToken(applicationContext, s)
    }

}
