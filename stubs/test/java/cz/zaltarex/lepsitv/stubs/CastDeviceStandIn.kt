/*
 * Stand-in for a Cast device on the network, a host that cannot be had here: a media route
 * provider that publishes one route to a device that runs the receiver of the given category.
 */
package cz.zaltarex.lepsitv.stubs

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter

class CastDeviceStandIn(context: Context, category: String) : MediaRouteProvider(context) {
    init {
        descriptor = MediaRouteProviderDescriptor.Builder()
            .addRoute(
                MediaRouteDescriptor.Builder(ROUTE_ID, "Living room TV")
                    .addControlFilter(IntentFilter().apply { addCategory(category) })
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setEnabled(true)
                    .build()
            )
            .build()
    }

    override fun onCreateRouteController(routeId: String): RouteController = object : RouteController() {}

    companion object {
        const val ROUTE_ID = "cast-device"
    }
}
