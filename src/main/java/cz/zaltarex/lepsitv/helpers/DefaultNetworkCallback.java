/*
 * Converts default-network capability updates into a connected flag for the shared receiver, which
 * reaches its callback only when that flag differs from the last known state.
 */
package cz.zaltarex.lepsitv.helpers;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Feeds default-network events into NetworkStateReceiver. A lost network always reports
 * disconnected.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        NetworkStateReceiver instance = NetworkStateReceiver.INSTANCE;
        // On API 23+, INTERNET without VALIDATED reports false; a later update adding VALIDATED
        // then flips the state to connected.
        instance.onConnectivityChanged(instance.hasInternetCapability(networkCapabilities));
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        NetworkStateReceiver.INSTANCE.onConnectivityChanged(false);
    }
}
