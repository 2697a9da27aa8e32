/*
 * Picks which SourceItem to use by fetching a JSON map from each config server in turn and taking
 * the entry stored under usedItemKey. loadOneSource turns every HTTP, IO or parsing failure into
 * null, so loadAsync moves on to the next URL. When every URL gives null, loadAsync returns the
 * built-in default item. loadWithCallback runs that work on the IO dispatcher and hands the result
 * to the callback on the main dispatcher.
 */
package cz.zaltarex.lepsitv

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.fallback.AbstractSourceSelector
import cz.zaltarex.lepsitv.fallback.SourceItem
import cz.zaltarex.lepsitv.helpers.appJson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.decodeFromStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.http.promisesBody

/**
 * Used as the whole-call timeout, so three failing servers cost roughly nine seconds before the
 * default is returned.
 */
private const val CALL_TIMEOUT_IN_S = 3

class ProjectSourceSelector(
    private val scope: CoroutineScope,
    private val usedItemKey: String
) : AbstractSourceSelector {

    /**
     * The lifecycle's coroutine scope is cancelled when the lifecycle is destroyed, and pending
     * loads are cancelled with it.
     */
    constructor(lifecycle: Lifecycle, usedItemKey: String) : this(
        lifecycle.coroutineScope,
        usedItemKey
    )

    /**
     * These URLs are tried strictly in this order, and the first one that yields an item wins.
     */
    private val jsonServerSources = arrayOf(
        "https://www.config-host.example/app_start.json",
        "https://www.config-mirror.example/app_start.json",
        "https://backup.config-host.example/app_start.json"
    )

    /**
     * Last default item: in case of server malfunctions, this URL is used
     */
    private val defaultSourceItem =
        SourceItem(
            "https://www.tv-portal.example/onlinetv/?" +
                "chrome_cast=true&zarizeni={device}&store={store}&s=&" +
                "zarizeni_id={device_id}&tmp={time}",
            null
        )

    /**
     * The client is derived from the shared client and built on first use, with a short timeout
     * and no retries so that a dead server is skipped quickly.
     */
    private val httpClient: OkHttpClient by lazy {
        ConfigProviderLocator.httpClient.newBuilder()
          // short timeout
          .callTimeout(CALL_TIMEOUT_IN_S.toLong(), TimeUnit.SECONDS)
          // don't retry
          .retryOnConnectionFailure(false)
          .build()
    }
    private fun loadOneSource(url: String): SourceItem? {
        val request = Request.Builder().url(url).build()
        try {
            httpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful || !resp.promisesBody()) {
                    DebugLog.e("SourceSelector.loadOneSource() - failed: ${resp.code}")
                    return null
                }
                // If the JSON lacks usedItemKey, the map lookup yields null, and the loop treats
                // that as a miss and tries the next server.
                val used = try {
                    resp.body!!.byteStream().use { stream ->
                        appJson.decodeFromStream<Map<String, SourceItem>>(stream)[usedItemKey]
                    }
                } catch (t: Throwable) {
                    DebugLog.e("SourceSelector.loadOneSource() - failed JSON parsing ", t)
                    return null
                }
                DebugLog.d("SourceSelector.loadOneSource() - success: $usedItemKey => $used")
                return used
            }
        } catch (ioe: IOException) {
            DebugLog.e("SourceSelector.loadOneSource() - failed: ${ioe.message}", ioe)
        }
        return null
    }

    /**
     * load from servers; if everything fails, return the default item
     */
    fun loadAsync(): Deferred<SourceItem> = scope.async(Dispatchers.IO) {
        try {
            for (u in jsonServerSources) {
                loadOneSource(u)?.let {
                    return@async it
                }
            }
        } catch (t: Throwable) {
            // Anything that escapes loadOneSource is logged, and the default item is still
            // returned.
            DebugLog.wtf("SourceSelector.loadAsync() failed", t)
        }
        // hard coded, last default URL
        DebugLog.d("SourceSelector.loadAsync() - return default item")
        defaultSourceItem
    }

    override fun loadWithCallback(callback: (sourceItem: SourceItem) -> Unit) {
        // If the scope is cancelled before the load finishes, the callback is never invoked.
        scope.launch(Dispatchers.Main) {
            callback(loadAsync().await())
        }
    }
}
