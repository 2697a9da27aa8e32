/*
 * Stand-in for the Cast framework (play-services-cast-framework), which needs Google Play services
 * and a Cast device, neither of which can be had here: only the members the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Named in the manifest's OPTIONS_PROVIDER_CLASS_NAME; gives the app's Cast options. */
public interface OptionsProvider {
    CastOptions getCastOptions(Context appContext);

    List<SessionProvider> getAdditionalSessionProviders(Context appContext);
}
