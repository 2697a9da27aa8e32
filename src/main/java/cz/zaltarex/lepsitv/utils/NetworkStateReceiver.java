/*
 * Turns connectivity-change broadcasts into offline/online callbacks and reports only transitions.
 * The last state seen is kept in a field, so repeated broadcasts with the same state are dropped.
 */
package cz.zaltarex.lepsitv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkStateReceiver extends BroadcastReceiver {
    private final OfflineCallback mCallBack;
    /**
     * Starts as false, so an offline broadcast that arrives first is suppressed as a non-change,
     * and only an online broadcast fires the first callback.
     */
    private Boolean mOnline = false;

    public NetworkStateReceiver(OfflineCallback callback) {
        mCallBack = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

        // A missing EXTRA_NO_CONNECTIVITY extra defaults to false, so it counts as online.
        boolean online = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (mOnline != null && mOnline == online)
            return;

        mOnline = online;
        DebugLog.d("NetworkStateReceiver.onReceive() - " + online);

        if (!online)
            mCallBack.onOffline();
        else
            mCallBack.onOnline();
    }

    public interface OfflineCallback {
        void onOffline();

        void onOnline();
    }
}
