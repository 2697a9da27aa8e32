/*
 * Stand-in for Firebase Crashlytics, whose client cannot start here without the app's Firebase
 * configuration and Google's servers: the members the app calls, keeping in memory what the app
 * reports instead of sending it.
 */
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** Custom keys, as they would be attached to the next report. */
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    /** Breadcrumb log lines, oldest first. */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    /** Non-fatal exceptions recorded, oldest first. */
    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, long value) {
        customKeys.put(key, Long.toString(value));
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
