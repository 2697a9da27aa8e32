/*
 * Stand-in for the Cast framework (play-services-cast-framework), which needs Google Play services
 * and a Cast device, neither of which can be had here: only the members the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** The button then lists the routes to devices that run the app's receiver. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }
}
