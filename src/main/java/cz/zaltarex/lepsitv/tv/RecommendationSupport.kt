package cz.zaltarex.lepsitv.tv

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import cz.zaltarex.lepsitv.PlayerActivity
import java.util.Locale
import unnamed.ChannelLogos
import unnamed.CoroutineDispatchers
import unnamed.DrawableResources
import unnamed.EventDispatcher
import unnamed.GlobalCoroutineScope
import unnamed.HomeChannel
import unnamed.HomeChannelStores
import unnamed.HttpClients
import unnamed.HttpRequest
import unnamed.ItemListSerializer
import unnamed.JsonParser
import unnamed.Logger
import unnamed.OnEvent
import unnamed.ProgramEntry
import unnamed.R
import unnamed.RecommendationItem
import unnamed.RecommendationSettings
import unnamed.ResponseChecks
import unnamed.TvProviderContract
import unnamed.UserKeyChangedEvent
import unnamed.asBitmap
import unnamed.createAsyncLock
import unnamed.decodeStream
import unnamed.delayFor
import unnamed.hasSystemFeatLeanBack
import unnamed.launchCoroutine
import unnamed.runInContext

class RecommendationSupport(
    private val context: Context
) {
    /**
     * This field is written from event-handler coroutines and read on the io dispatcher.
     */
    @Volatile
    var lastUpdateTime: Long = 0
    val mutex = createAsyncLock(locked = false)
    var userKey: String? = null

    fun init() {
        if (isSupported) {
            // Errors in the first fill are logged and not rethrown.
            GlobalCoroutineScope.launchCoroutine {
                try {
                    RecommendationUpdateWorker.ensureScheduled(context)
                    delayFor(10_000L)
                    fillRecommendation()
                } catch (e: Throwable) {
                    Logger.warn("RecommendationSupport.init() - failed to init: $e")
                }
            }
            // The handler is registered only on supported devices, so key changes are ignored
            // elsewhere.
            EventDispatcher.getDefault().register(this)
        }
    }

    suspend fun fillRecommendation() {
        runInContext(CoroutineDispatchers.io) {
            if (!isSupported) return@runInContext

            // The lock covers only the interval check and the timestamp write, so two callers
            // cannot both pass the check. The network fetch runs outside the lock.
            mutex.lock(null)
            try {
                // do not update too frequently
                val now = System.currentTimeMillis()
                if (now - lastUpdateTime < RecommendationSettings.minUpdateInterval()) {
                    Logger.debug("RecommendationSupport.fillRecommendation() - skipped, last update was too soon")
                    return@runInContext
                }
                // The timestamp is set before loading, so a failed load still counts toward the
                // minimum interval.
                lastUpdateTime = now
            } finally {
                mutex.unlock(null)
            }
            val url = Uri.parse("https://www.tv-guide.example/?android_smarthub")
                .buildUpon()
                .appendQueryParameter("lang", Locale.getDefault().language)
                .appendQueryParameter("country", Locale.getDefault().country)
                .apply {
                    // The userKey parameter is added only when a key is set.
                    userKey?.let { appendQueryParameter("userKey", it) }
                }
                .build().toString()
            Logger.debug("RecommendationSupport.fillRecommendation(), url: $url")
            runCatching {
                val data = loadData(url)
                updatePrograms(data)
            }.onFailure {
                Logger.error("RecommendationSupport.fillRecommendation() - failed to load data: $it", it)
            }.getOrThrow()
        }
    }

    // Returns the stored channel id, or creates the app's preview channel and stores its id.
    private suspend fun appRecommendationChannelId(): Long {
        val tvProvider = HomeChannelStores.get(context)
        // Once an id is stored, this method never creates a channel again.
        if (tvProvider.hasHomeScreenChannelId()) {
            return tvProvider.homeScreenChannelId()
        }
        val builder = HomeChannel.Builder()
        builder.setType("TYPE_PREVIEW")
            .setDisplayName(context.getString(R.string.channel_title))
            .setAppLinkUri(Uri.parse("app://tv-guide.example"))
        val channelUri = context.contentResolver.insert(
            TvProviderContract.Channels.CONTENT_URI,
            builder.build().toContentValues()
        )
        val id = ContentUris.parseId(channelUri!!)
        // Add a logo to the channel
        DrawableResources.getDrawable(context, R.drawable.channel_logo)?.let { drawable ->
            ChannelLogos.store(
                context,
                id,
                drawable.asBitmap()
            )
        }
        TvProviderContract.requestChannelBrowsable(context, id)
        tvProvider.setHomeScreenChannelId(id)
        Logger.debug("RecommendationSupport.getOrCreateAppRecommendationChannel() - created channel: $id")
        return id
    }

    // Only on Leanback devices running Android O or newer
    private val isSupported: Boolean
        get() = context.hasSystemFeatLeanBack() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    private fun loadData(url: String): List<RecommendationItem> {
        val request = HttpRequest.Builder()
            .url(url)
            .build()
        HttpClients.client.newCall(request).execute().use {
        if (!it.isSuccessful() ||
            !ResponseChecks.isValid(it)) {
            Logger.warn("RecommendationSupport.loadData() - Failed: ${it.message()}")
            throw Exception("RecommendationSupport.loadData() - Failed to load data from $url")
        }
        Logger.debug("RecommendationSupport.loadData() - success")
        return it.body().byteStream().use { stream ->
            with(JsonParser.DEFAULT) {
                decodeStream(ItemListSerializer(RecommendationItem.serializer()), stream)
            }
        }
        }
    }

    private suspend fun updatePrograms(data: List<RecommendationItem>) {
        val appRecommendationChannelId = appRecommendationChannelId()
        Logger.debug("RecommendationSupport.updatePrograms(), channelId: $appRecommendationChannelId, dataCount: ${data.size}")
        // A null selection removes every program this app can see before the new list is inserted.
        // An empty list leaves the channel with no programs. If loading fails, this line is never
        // reached and the old programs stay.
        context.contentResolver.delete(TvProviderContract.Programs.CONTENT_URI, null, null)
        for ((countIndex, line) in data.withIndex()) {
            val program = ProgramEntry.Builder()
            program.setChannelId(appRecommendationChannelId)
            // The same id and title always give the same hash id.
            program.setHashId((line.id + line.title).hashCode())
            // The first item gets rank Int.MAX_VALUE, the second Int.MAX_VALUE - 1, and so on, so
            // a higher rank means an earlier place in the server's list.
            program.setRank(Int.MAX_VALUE - countIndex) // our own custom ranking to preserve server's ordering
            program.setType(4)
            program.setTitle(line.title)
            program.setDescription(line.description)
            program.setImageUri(Uri.parse(line.imageUrl))
            program.setIntent(PlayerActivity.createIntent(context, line.id))
            val watchNextProgram = program.build()
            context.contentResolver.insert(
                TvProviderContract.Programs.CONTENT_URI,
                watchNextProgram.toContentValues()
            )
        }
    }

    @OnEvent
    fun onUserKeyChanged(event: UserKeyChangedEvent) {
        Logger.debug("RecommendationSupport.onUserKeyChanged(${event.userKey})")
        userKey = event.userKey
        GlobalCoroutineScope.launchCoroutine {
            runCatching {
                // Resetting the timestamp lets the interval check pass, so the new user key is
                // used at once. Any failure is swallowed here.
                lastUpdateTime = 0
                fillRecommendation()
            }
        }
    }
}
