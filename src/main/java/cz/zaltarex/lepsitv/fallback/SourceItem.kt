package cz.zaltarex.lepsitv.fallback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of app_start.json: the portal URL template ("app") and an optional message.
 */
@Serializable
data class SourceItem(
    @SerialName("app") val appUrl: String?,
    val message: String? = null,
)
