package cz.zaltarex.lepsitv.core

import cz.alrino.android.fw.AppScope
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.ConfigProviderLocator
import cz.zaltarex.lepsitv.helpers.appJson
import cz.zaltarex.lepsitv.model.RadioInfo
import cz.zaltarex.lepsitv.model.Station
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Fetches the playing station's info (url_song) every infoCheckInterval seconds through the app's
 * HTTP client and reports each changed [RadioInfo] to the callback on the main thread.
 */
class StationInfoPoller {

    interface Callback {
        fun onMetadataOutput(streamMetadata: RadioInfo)
    }

    @Volatile
    private var callback: Callback? = null
    private var job: Job? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Replaces the station polled before. A station without an info URL is not polled, and one
     * without a positive interval is fetched once.
     */
    fun start(station: Station?) {
        stop()
        val url = station?.stationInfoUrl ?: return
        job = AppScope.launch(Dispatchers.IO) {
            var last: RadioInfo? = null
            while (isActive) {
                val info = fetch(url)
                if (info != null && info != last) {
                    last = info
                    withContext(Dispatchers.Main) { callback?.onMetadataOutput(info) }
                }
                if (station.infoCheckInterval <= 0) break
                delay(TimeUnit.SECONDS.toMillis(station.infoCheckInterval.toLong()))
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private fun fetch(url: String): RadioInfo? = try {
        val request = Request.Builder().url(url).build()
        ConfigProviderLocator.httpClient.newCall(request).execute().use { resp ->
            if (resp.isSuccessful) {
                appJson.decodeFromString(RadioInfo.serializer(), resp.body!!.string())
            } else {
                DebugLog.w("StationInfoPoller.fetch($url) - failed: ${resp.code}")
                null
            }
        }
    } catch (e: Exception) {
        DebugLog.w("StationInfoPoller.fetch($url) failed", e)
        null
    }
}
