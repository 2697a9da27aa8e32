package cz.zaltarex.lepsitv.download

import android.content.Intent
import androidx.media3.common.C
import androidx.media3.common.MediaItem

/**
 * Carries a media item to PlayerService in an intent: the action it plays, the item's URI as
 * the data, and its Widevine licence URL and offline licence, if it has them.
 */
object IntentUtil {
    const val ACTION_VIEW = "androidx.media3.demo.main.action.VIEW"
    private const val MEDIA_ID_EXTRA = "media_id"
    private const val MIME_TYPE_EXTRA = "mime_type"
    private const val CUSTOM_CACHE_KEY_EXTRA = "custom_cache_key"
    private const val DRM_LICENSE_URI_EXTRA = "drm_license_uri"
    private const val DRM_KEY_SET_ID_EXTRA = "drm_key_set_id"

    /**
     * Puts the first item into the intent.
     */
    @JvmStatic
    fun addToIntent(mediaItems: List<MediaItem>, intent: Intent) {
        val mediaItem = mediaItems.first()
        val configuration = checkNotNull(mediaItem.localConfiguration)
        intent.action = ACTION_VIEW
        intent.data = configuration.uri
        intent.putExtra(MEDIA_ID_EXTRA, mediaItem.mediaId)
        intent.putExtra(MIME_TYPE_EXTRA, configuration.mimeType)
        intent.putExtra(CUSTOM_CACHE_KEY_EXTRA, configuration.customCacheKey)
        configuration.drmConfiguration?.let {
            intent.putExtra(DRM_LICENSE_URI_EXTRA, it.licenseUri.toString())
            intent.putExtra(DRM_KEY_SET_ID_EXTRA, it.keySetId)
        }
    }

    @JvmStatic
    fun createMediaItemsFromIntent(intent: Intent): List<MediaItem> = listOf(
        MediaItem.Builder()
            .setUri(intent.data)
            .setMediaId(intent.getStringExtra(MEDIA_ID_EXTRA) ?: MediaItem.DEFAULT_MEDIA_ID)
            .setMimeType(intent.getStringExtra(MIME_TYPE_EXTRA))
            .setCustomCacheKey(intent.getStringExtra(CUSTOM_CACHE_KEY_EXTRA))
            .apply {
                intent.getStringExtra(DRM_LICENSE_URI_EXTRA)?.let {
                    setDrmConfiguration(
                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setLicenseUri(it)
                            .setKeySetId(intent.getByteArrayExtra(DRM_KEY_SET_ID_EXTRA))
                            .build(),
                    )
                }
            }
            .build()
    )
}
