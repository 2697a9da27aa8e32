package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Single shared instance that reports connectivity changes to one static listener. The callback
 * and the legacy receiver share the same static state.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    public static final NetworkStateReceiver INSTANCE = new NetworkStateReceiver();
    public static Listener listener;
    public static Boolean connected;
    public static ConnectivityManager.NetworkCallback defaultCallback;
    public static boolean enabled;

    public final NetworkStateReceiver enable(Context context, boolean enable) {
        Logger.debug("NetworkStateReceiver.enable(" + enable + ")");
        // Seeded once from the current network, so a first event that matches the present state is
        // not reported as a change.
        if (connected == null) {
            connected = isNetworkConnected(context);
        }

        try {
            enabled = enable;
            // From API 24 a default network callback is registered. Older versions listen for the
            // connectivity broadcast instead.
            if (Build.VERSION.SDK_INT >= 24) {
                if (enabled) {
                    context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(getDefaultCallback());
                } else {
                    context.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(getDefaultCallback());
                }
            } else {
                this.registerLegacyReceiver(context, enable);
            }
        } catch (Exception e) {
            Logger.error("NetworkStateReceiver.enable() - " + e.getMessage());
        }

        return this;
    }

    /**
     * Created once and reused, so unregistering passes the same instance that was registered.
     */
    public final ConnectivityManager.NetworkCallback getDefaultCallback() {
        ConnectivityManager.NetworkCallback callback = defaultCallback;
        if (callback != null) {
            return callback;
        }
        return defaultCallback = new DefaultNetworkCallback();
    }

    public final boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService("connectivity");
        return Build.VERSION.SDK_INT >= 23 ? this.hasInternetCapability(manager.getNetworkCapabilities(manager.getActiveNetwork())) : this.isActiveNetworkConnected(manager);
    }

    public final boolean isActiveNetworkConnected(android.net.ConnectivityManager manager) {
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {

            return false;
        }

        return true;
    }

    /**
     * Null capabilities count as not connected. Capability 12 is always required, and from API 23
     * capability 16 is required as well.
     */
    public final boolean hasInternetCapability(android.net.NetworkCapabilities networkCapabilities) {
        return networkCapabilities != null && networkCapabilities.hasCapability(12) && (Build.VERSION.SDK_INT < 23 || networkCapabilities.hasCapability(16));
    }

    public final void notifyConnected() {
        Listener current = listener;
        if (current != null) {
            current.onConnected();
        }
    }

    public final void onConnectivityChanged(boolean isConnected) {
        Logger.debug("NetworkStateReceiver.onConnectivityChanged(" + isConnected + ")");
        // Only a change from the last known state reaches the listener. A null state, before
        // enable() seeds it, always counts as a change.
        if (!Equality.areEqual(isConnected, connected)) {
            connected = isConnected;
            if (isConnected) {
                this.notifyConnected();
            } else {
                this.notifyDisconnected();
            }

        }
    }

    public final void notifyDisconnected() {
        Listener current = listener;
        if (current != null) {
            current.onDisconnected();
        }
    }

    public final NetworkStateReceiver setListener(Listener listener) {
        NetworkStateReceiver.listener = listener;
        return this;
    }

    public final void registerLegacyReceiver(Context context, boolean enable) {
        if (enable) {
            IntentFilter var3 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver((BroadcastReceiver) this, var3);
        } else {
            context.unregisterReceiver(this);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Equality.areEqual("android.net.conn.CONNECTIVITY_CHANGE", action)) {

        } else {
            // A missing extra is read as connected.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            this.onConnectivityChanged(!noConnectivity);
        }
    }

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }
}
