/*
 * Firebase Cloud Messaging service that logs the data of incoming messages and forwards each new
 * registration token as a sticky NewTokenEvent on the default EventBus. Sticky posting keeps the
 * latest token for subscribers that register after it arrives.
 */
package cz.zaltarex.lepsitv;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.alrino.android.fw.DebugLog;
import cz.zaltarex.lepsitv.event.NewTokenEvent;

import org.greenrobot.eventbus.EventBus;

public final class ProjectFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugLog.d("ProjectFirebaseMessagingService.onMessageReceived(" + remoteMessage.getData() + ')');
    }

    @Override
    public void onNewToken(String token) {
        DebugLog.d("ProjectFirebaseMessagingService.onNewToken(): " + token);
        EventBus.getDefault().postSticky(new NewTokenEvent(token));
    }
}
