package cz.zaltarex.lepsitv;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.Logger;
import unnamed.NewTokenEvent;
import unnamed.cp0;
import unnamed.jo2;

public final class ProjectFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(jo2 remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debug("ProjectFirebaseMessagingService.onMessageReceived(" + remoteMessage.k() + ')');
    }

    @Override
    public void onNewToken(String token) {
        Logger.debug("ProjectFirebaseMessagingService.onNewToken(): " + token);
        cp0.c().o(new NewTokenEvent(token));
    }
}
