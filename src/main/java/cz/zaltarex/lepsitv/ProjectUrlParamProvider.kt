/*
 * Builds URL parameters from the device type, a device identifier and the construction time in
 * milliseconds, then merges in any caller-supplied parameters.
 */
package cz.zaltarex.lepsitv

import android.content.Context
import cz.zaltarex.lepsitv.core.UrlParamProvider
import cz.zaltarex.lepsitv.utils.DeviceUtils

/**
 * Because customParameters are added last, a custom key such as "time" overrides the built-in
 * value.
 */
class ProjectUrlParamProvider @JvmOverloads constructor(context: Context, customParameters: Map<String, String> = emptyMap()) :
    UrlParamProvider(
        mapOf(
          "device" to (if (DeviceUtils.isTV(context)) "androidtv" else "android"),
          "device_id" to DeviceUtils.getDeviceIdentification(context),
          "time" to System.currentTimeMillis().toString()
        ) + customParameters
    )
