/*
 * Tracks whether the device has a usable internet connection and reports each change to one static
 * OfflineCallback as onOnline or onOffline. enable() seeds the static connected flag from a direct
 * check. On API 24 and above it then registers or unregisters a lazily created default network
 * callback; below that it registers this receiver for the connectivity-change broadcast. The
 * broadcast path ends in onConnectivityChanged, which compares against the shared flag so only
 * real transitions are reported. All state is static, so every instance shares the same callback,
 * flag and registration choice.
 */
package cz.zaltarex.lepsitv.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import cz.alrino.android.fw.DebugLog;

import java.util.Objects;

/**
 * Single shared instance that reports connectivity changes to one static callback. The callback
 * and the legacy receiver share the same static state.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    public static final NetworkStateReceiver INSTANCE = new NetworkStateReceiver();
    public static OfflineCallback callBack;
    /**
     * Boxed so that null can mean not yet measured; enable() fills it on its first call.
     */
    public static Boolean connected;
    /**
     * Created on demand and then reused, so unregisterNetworkCallback receives the same object
     * that was registered.
     */
    public static ConnectivityManager.NetworkCallback defaultCallback;
    public static boolean enabled;

    public final NetworkStateReceiver enable(Context context, boolean enable) {
        DebugLog.d("NetworkStateReceiver.enable(" + enable + ")");
        // Seeded only on the first call, so the first later broadcast notifies only if it differs
        // from the state measured here.
        if (connected == null) {
            connected = isConnectionAvailable(context);
        }

        try {
            // Set before registering, so it keeps the requested value even when registration
            // throws below.
            enabled = enable;
            // The default-network callback API needs API 24; older devices use the broadcast
            // receiver instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (enabled) {
                    context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(getDefaultCallback());
                } else {
                    context.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(getDefaultCallback());
                }
            } else {
                this.registerLegacyReceiver(context, enable);
            }
        } catch (Exception e) {
            // Any failure is only logged and enable still returns this, for example when
            // unregistering something that was never registered.
            DebugLog.e("NetworkStateReceiver.enable() - " + e.getMessage());
        }

        return this;
    }

    public final ConnectivityManager.NetworkCallback getDefaultCallback() {
        ConnectivityManager.NetworkCallback callback = defaultCallback;
        if (callback != null) {
            return callback;
        }
        return defaultCallback = new DefaultNetworkCallback();
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        // On API 23 and above the active network's capabilities decide; older devices fall back to
        // NetworkInfo. A missing active network gives null capabilities, which
        // hasInternetCapability treats as offline.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? INSTANCE.hasInternetCapability(manager.getNetworkCapabilities(manager.getActiveNetwork())) : INSTANCE.isActiveNetworkConnected(manager);
    }

    public final boolean isActiveNetworkConnected(ConnectivityManager manager) {
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {

            return false;
        }

        return true;
    }

    /**
     * Null capabilities count as not connected. INTERNET is always required, and from API 23
     * VALIDATED is required as well.
     */
    public final boolean hasInternetCapability(NetworkCapabilities networkCapabilities) {
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    public final void notifyConnected() {
        // Read once into a local, so a concurrent setCallBack(null) between the check and the call
        // cannot cause a NullPointerException.
        OfflineCallback current = callBack;
        if (current != null) {
            current.onOnline();
        }
    }

    public final void onConnectivityChanged(boolean isConnected) {
        DebugLog.d("NetworkStateReceiver.onConnectivityChanged(" + isConnected + ")");
        // Only a change from the last known state reaches the callback. A null state, before
        // enable() seeds it, always counts as a change.
        if (!Objects.equals(isConnected, connected)) {
            connected = isConnected;
            if (isConnected) {
                this.notifyConnected();
            } else {
                this.notifyDisconnected();
            }

        }
    }

    public final void notifyDisconnected() {
        OfflineCallback current = callBack;
        if (current != null) {
            current.onOffline();
        }
    }

    /**
     * Replaces any earlier callback, and null silences notifications because the notify methods
     * skip it. Returns INSTANCE so that enable can be chained.
     */
    public static NetworkStateReceiver setCallBack(OfflineCallback callBack) {
        NetworkStateReceiver.callBack = callBack;
        return INSTANCE;
    }

    public final void registerLegacyReceiver(Context context, boolean enable) {
        if (enable) {
            context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } else {
            context.unregisterReceiver(this);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Objects.equals("android.net.conn.CONNECTIVITY_CHANGE", action)) {
            // A broadcast without the noConnectivity extra reads as false and therefore counts as
            // connected.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            this.onConnectivityChanged(!noConnectivity);
        }
    }

    public interface OfflineCallback {
        void onOffline();

        void onOnline();
    }
}
