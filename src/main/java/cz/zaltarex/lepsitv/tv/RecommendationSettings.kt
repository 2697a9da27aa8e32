package cz.zaltarex.lepsitv.tv

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.TimeUnit

object RecommendationSettings {
    /**
     * The shortest time between two fills of the home-screen channel by one RecommendationSupport.
     */
    fun minUpdateInterval(): Long = TimeUnit.MINUTES.toMillis(15)
}

fun Context.hasSystemFeatLeanBack(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
