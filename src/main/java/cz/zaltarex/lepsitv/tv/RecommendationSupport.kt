/*
 * Publishes a server-supplied list of recommendations as preview programs in an app-owned
 * home-screen channel, only on Leanback devices with Android O or newer. init schedules the update
 * worker, waits ten seconds, then fills once, and registers for user-key events that force a
 * refresh. fillRecommendation throttles through lastUpdateTime under the mutex, builds the request
 * URL from the locale and an optional user key, then passes the decoded list from loadData to
 * updatePrograms. updatePrograms creates the channel on first use, deletes existing preview
 * programs and inserts one per item.
 */
package cz.zaltarex.lepsitv.tv

import android.content.ContentUris
import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import cz.alrino.android.fw.AppScope
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.ConfigProviderLocator
import cz.zaltarex.lepsitv.PlayerActivity
import cz.zaltarex.lepsitv.R
import cz.zaltarex.lepsitv.event.NewUserKeyEvent
import cz.zaltarex.lepsitv.getSettings
import cz.zaltarex.lepsitv.helpers.appJson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.decodeFromStream
import okhttp3.Request
import okhttp3.internal.http.promisesBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecommendationSupport(
    private val context: Context
) {
    /**
     * Volatile because coroutines on different threads read it, and onUserKeyChanged resets it to
     * 0 outside the mutex to force the next fill past the throttle.
     */
    @Volatile
    var lastUpdateTime: Long = 0
    /**
     * Guards only the throttle check-and-set; the network load and provider writes run after
     * unlock.
     */
    val mutex = Mutex(locked = false)
    /**
     * Set from NewUserKeyEvent; when non-null it takes precedence over the user id stored in
     * settings.
     */
    var userKey: String? = null

    fun init() {
        if (isSupported) {
            AppScope.launch {
                try {
                    // The worker is scheduled before the first fill, so a failing fill does not
                    // prevent scheduling.
                    RecommendationUpdateWorker.ensureScheduled(context)
                    // The first fill is postponed by ten seconds, and any exception it throws is
                    // only logged below.
                    delay(10_000L)
                    fillRecommendation()
                } catch (e: Throwable) {
                    DebugLog.w("RecommendationSupport.init() - failed to init: $e")
                }
            }
            // Registration happens only when supported, so onUserKeyChanged is never delivered on
            // other devices.
            EventBus.getDefault().register(this)
        }
    }

    suspend fun fillRecommendation() {
        withContext(Dispatchers.IO) {
            // Rechecked here because this method can be called on an instance that never ran init.
            if (!isSupported) return@withContext

            mutex.lock()
            try {
                // do not update too frequently
                val now = System.currentTimeMillis()
                // Example: if the interval is 60000 ms and the last update was at 70000, a call at
                // 100000 gives 30000 < 60000 and is skipped.
                if (now - lastUpdateTime < RecommendationSettings.minUpdateInterval()) {
                    DebugLog.d("RecommendationSupport.fillRecommendation() - skipped, last update was too soon")
                    return@withContext
                }
                // Stored before loading, so a failed load still counts toward the throttle.
                lastUpdateTime = now
            } finally {
                mutex.unlock()
            }
            val url = Uri.parse("https://www.tv-guide.example/?android_smarthub")
                .buildUpon()
                .appendQueryParameter("lang", Locale.getDefault().language)
                .appendQueryParameter("country", Locale.getDefault().country)
                .apply {
                    // The userKey parameter is added only when a key is set, here or, for a new
                    // instance such as the worker's, in the settings that ChangeUserKey writes.
                    (userKey ?: context.getSettings().getUserId())?.let { appendQueryParameter("userKey", it) }
                }
                .build().toString()
            DebugLog.d("RecommendationSupport.fillRecommendation(), url: $url")
            // Failures are logged and then rethrown by getOrThrow, so the callers' handlers see
            // them.
            runCatching {
                val data = loadData(url)
                updatePrograms(data)
            }.onFailure {
                DebugLog.e("RecommendationSupport.fillRecommendation() - failed to load data: $it", it)
            }.getOrThrow()
        }
    }

    // Returns the stored channel id, or creates the app's preview channel and stores its id.
    private suspend fun appRecommendationChannelId(): Long {
        val settings = context.getSettings()
        // Once the flag is set, the stored id is reused and no further channel is inserted.
        if (settings.isHomeScreenChannelCreated()) {
            return settings.getHomeScreenDefaultChannelId()
        }
        val builder = Channel.Builder()
        builder.setType("TYPE_PREVIEW")
            .setDisplayName(context.getString(R.string.channel_title))
            .setAppLinkUri(Uri.parse("app://tv-guide.example"))
        val channelUri = context.contentResolver.insert(
            TvContractCompat.Channels.CONTENT_URI,
            builder.build().toContentValues()
        )
        // A null result from insert makes this throw, so no id is stored and the next call tries
        // again.
        val id = ContentUris.parseId(channelUri!!)
        // Add a logo to the channel
        ContextCompat.getDrawable(context, R.drawable.channel_logo)?.let { drawable ->
            ChannelLogoUtils.storeChannelLogo(
                context,
                id,
                drawable.toBitmap()
            )
        }
        // Asks the system to make the new channel visible on the home screen; the id is saved only
        // after this.
        TvContractCompat.requestChannelBrowsable(context, id)
        settings.setHomeScreenDefaultChannelId(id)
        DebugLog.d("RecommendationSupport.getOrCreateAppRecommendationChannel() - created channel: $id")
        return id
    }

    // Only on Leanback devices running Android O or newer
    private val isSupported: Boolean
        get() = context.hasSystemFeatLeanBack() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    private fun loadData(url: String): List<RecommendationItem> {
        val request = Request.Builder()
            .url(url)
            .build()
        ConfigProviderLocator.httpClient.newCall(request).execute().use {
        // A non-success status or a response without a body throws, and fillRecommendation
        // rethrows it.
        if (!it.isSuccessful ||
            !it.promisesBody()) {
            DebugLog.w("RecommendationSupport.loadData() - Failed: ${it.message}")
            throw Exception("RecommendationSupport.loadData() - Failed to load data from $url")
        }
        DebugLog.d("RecommendationSupport.loadData() - success")
        return it.body!!.byteStream().use { stream ->
            with(appJson) {
                // Expects a JSON array of items, decoded with the shared appJson configuration.
                decodeFromStream(ListSerializer(RecommendationItem.serializer()), stream)
            }
        }
        }
    }

    private suspend fun updatePrograms(data: List<RecommendationItem>) {
        val appRecommendationChannelId = appRecommendationChannelId()
        DebugLog.d("RecommendationSupport.updatePrograms(), channelId: $appRecommendationChannelId, dataCount: ${data.size}")
        // No selection is given, so old programs are removed before the new ones are inserted; an
        // empty list leaves the channel empty.
        context.contentResolver.delete(TvContractCompat.PreviewPrograms.CONTENT_URI, null, null)
        for ((countIndex, line) in data.withIndex()) {
            val program = PreviewProgram.Builder()
            program.setChannelId(appRecommendationChannelId)
            // Derived from id plus title, so identical id and title pairs get the same provider
            // id.
            program.setInternalProviderId((line.id + line.title).hashCode().toString())
            // Example: the first item gets Int.MAX_VALUE and the third gets Int.MAX_VALUE - 2, so
            // higher weights follow the server's order.
            program.setWeight(Int.MAX_VALUE - countIndex) // our own custom ranking to preserve server's ordering
            program.setType(TvContract.PreviewPrograms.TYPE_CLIP)
            program.setTitle(line.title)
            program.setDescription(line.description)
            program.setPosterArtUri(Uri.parse(line.imageUrl))
            program.setIntent(PlayerActivity.createIntent(context, line.id))
            val previewProgram = program.build()
            context.contentResolver.insert(
                TvContractCompat.PreviewPrograms.CONTENT_URI,
                previewProgram.toContentValues()
            )
        }
    }

    @Subscribe
    fun onUserKeyChanged(event: NewUserKeyEvent) {
        DebugLog.d("RecommendationSupport.onUserKeyChanged(${event.userKey})")
        userKey = event.userKey
        AppScope.launch {
            runCatching {
                // Resetting to 0 lets this fill pass the throttle; runCatching discards any
                // failure after it has been logged.
                lastUpdateTime = 0
                fillRecommendation()
            }
        }
    }
}
