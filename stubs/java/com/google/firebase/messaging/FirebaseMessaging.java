/*
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services and Google's servers to
 * issue a token: the members the app calls. No token can be had here, so the token task fails;
 * new tokens reach the app through FirebaseMessagingService.onNewToken.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
