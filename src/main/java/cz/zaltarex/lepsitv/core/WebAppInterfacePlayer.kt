/*
 * Connects the page in the WebView to a bound PlayerService that owns the player. At construction
 * the instance binds to the service. Once connected, it registers itself as the service's
 * PlaybackListener, and the service's events are forwarded to classPlayer functions in the page.
 * Page calls are posted to the UI thread and act on the service, doing nothing while it is not
 * bound yet; the query methods wait on a CountDownLatch with a short timeout. Load instead starts
 * the service with a PLAY intent carrying the station and options, and release unbinds.
 */
package cz.zaltarex.lepsitv.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.media3.common.C
import androidx.media3.common.Player

import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.PlayerActivity
import cz.zaltarex.lepsitv.helpers.appJson
import cz.zaltarex.lepsitv.model.RadioData
import cz.zaltarex.lepsitv.model.Station

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WebAppInterfacePlayer(private val mPlayerActivity: PlayerActivity) : ServiceConnection, PlayerService.PlaybackListener {
    private val mContext: Context = mPlayerActivity.applicationContext
    /**
     * Last rate accepted by SetPlaybackRate. GetPlaybackRate returns it without asking the
     * service.
     */
    private var playbackSpeed: Float = 1.0f
    /**
     * Set by SetDRMLicenceUrl and read by the next Load, so it must be set before Load to reach
     * the default station.
     */
    private var drmLicenceUrl: String? = null
    /**
     * Changed only by onPlaybackStateChanged, and returned by IsPlaying.
     */
    private var isPlaying = false
    /**
     * Null until onServiceConnected. Until then, service-backed calls are ignored or return their
     * defaults, -1 or 0.
     */
    private var mPlayerService: PlayerService? = null
    
    /**
     * Returns null on any decode failure, after logging it.
     */
    private fun parseRadioData(radioDataJsonS: String): RadioData? {
        return runCatching { appJson.decodeFromString(RadioData.serializer(), radioDataJsonS) }
            .onFailure { DebugLog.wtf("WebAppInterfacePlayer.parseRadioData() failed", it) }
            .getOrDefault(null)
    }

    /**
     * Seconds buffered ahead of the playhead. Waits at most 1 s. It returns -1 on timeout or
     * failure, and 0 without a service.
     */
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun BufferLength(): Float {
        val result = floatArrayOf(-1.0f)
        val countDownLatch = CountDownLatch(1)

        // Example: buffered 12500 ms and current 10000 ms give 2500 / 1000 = 2.5.
        mPlayerActivity.runOnUiThread { runBufferLength(this, result, countDownLatch) }
        // Čekej na dokončení náhledu s limitem 1s
        countDownLatch.await(1000, TimeUnit.MILLISECONDS)

        return result[0]  // Návratová hodnota
    }

    // get timestamp in seconds
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun GetCurrentTime(): Float {
        val countDownLatch = CountDownLatch(1)

        mPlayerActivity.runOnUiThread { runGetCurrentTime(this, countDownLatch) }

        // Čekej na dokončení náhledu s limitem 100ms
        countDownLatch.await(100, TimeUnit.MILLISECONDS)

        return mCurrentTime
    }

    // get length of timestamp in seconds
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun GetDuration(): Float {
        val startTime = System.currentTimeMillis() // Začátek měření
        val countDownLatch = CountDownLatch(1)

        mPlayerActivity.runOnUiThread { runGetDuration(this, countDownLatch) }

        // Čekej na dokončení náhledu s limitem 100ms
        countDownLatch.await(100, TimeUnit.MILLISECONDS)

        val endTime = System.currentTimeMillis() // Konec měření
        DebugLog.v("WebAppInterfacePlayer.GetDuration() " + mDuration + " / time: " + (endTime - startTime))

        return mDuration
    }

    @JavascriptInterface
    fun GetPlaybackRate(): Float {
        return playbackSpeed
    }

    @JavascriptInterface
    fun GetSizePlayerHeight(): Int {
        return mPlayerActivity.sizePlayer.y
    }

    @JavascriptInterface
    fun GetSizePlayerWidth(): Int {
        return mPlayerActivity.sizePlayer.x
    }

    @JavascriptInterface
    fun GetVolume(): Int {
        //Send the integer value to JavaScript
        return 100
    }

    @JavascriptInterface
    fun Is(): Boolean {
        return true
    }

    @JavascriptInterface
    fun IsPlaying(): Boolean {
        DebugLog.v("WebAppInterfacePlayer.isPlaying(): $isPlaying")
        return isPlaying
    }

    /**
     * Asks the page two things in turn, classPlayer.isRadio and then classSystem.GetRadioData(),
     * and builds the PLAY intent only after both answers arrive. The answer comes back as JSON
     * text, so only "true" counts as radio; null or "null" gives false.
     */
    @JavascriptInterface
    fun Load(url: String, seekPercent: Float, setPause: Boolean) {
        DebugLog.d("WebAppInterfacePlayer.Load($url,$seekPercent,$setPause,$drmLicenceUrl)")

        mPlayerActivity.runOnUiThread {
            mPlayerActivity.evaluateJavascript("window.classPlayer && classPlayer.isRadio") { isRadioResult ->
                val isRadio = isRadioResult?.toBoolean() ?: false
                mPlayerActivity.evaluateJavascript("classSystem.GetRadioData()") { radioDataJsonS ->
                    try {
                        DebugLog.d("WebAppInterfacePlayer - classSystem.GetRadioData: " + radioDataJsonS + ", isRadio: " + isRadioResult)
                        // The default station uses the given URL and the current drmLicenceUrl.
                        // For radio whose data parses and names a current station, that station
                        // replaces it and the URL goes unused.
                        var station = Station(url, drmLicenceUrl)
                        val serviceIntent = Intent(mPlayerActivity, PlayerService::class.java)
                        serviceIntent.action = "cz.zaltarex.lepsitv.action.PLAY"
                        serviceIntent.putExtra("SEEK_PERCENT", seekPercent)
                        serviceIntent.putExtra("EXTRA_PLAY_WHEN_READY", !setPause)
                        serviceIntent.putExtra("EXTRA_PLAY_ON_BACKGROUND", isRadio)

                        // ZJISTI zda JSON obsahuje asi ne... data pro rádio
                        if (isRadio && radioDataJsonS != null) {
                            parseRadioData(radioDataJsonS)?.let {
                                it.getCurrentStation()?.let {
                                    station = it
                                    DebugLog.d(
                                        "GetRadioData - Radio name: " + station.stationName +
                                                ", interval: " + station.infoCheckInterval + ", url:" + station.stationInfoUrl
                                    )
                                }

                                // Attached whenever the radio data parses, even if no current
                                // station was found.
                                serviceIntent.putParcelableArrayListExtra("STATIONS_LIST", it.getStationsList())
                            }
                        }

                        serviceIntent.putExtra("STATION", station)
                        // playerService intent!
                        runCatching { mPlayerActivity.startService(serviceIntent) }
                            .onFailure { DebugLog.wtf("WebAppInterfacePlayer.Load() - service not started", it) }
                    } catch (e: Exception) {
                        DebugLog.wtf("WebAppInterfacePlayer.Load() - classSystem.GetRadioData() - JSON parse failed", e)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun Mute() {
        DebugLog.d("WebAppInterfacePlayer.Mute()")
    }

    @JavascriptInterface
    fun OnIsPlayingChanged(isPlaying: Boolean) {
    }

    @JavascriptInterface
    fun OnStateChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    @JavascriptInterface
    fun Pause() {
        DebugLog.d("WebAppInterfacePlayer.Pause()")
        mPlayerActivity.runOnUiThread { runPause(this) }
    }

    @JavascriptInterface
    fun Play() {
        DebugLog.d("WebAppInterfacePlayer.Play()")
        mPlayerActivity.runOnUiThread { runPlay(this) }
    }

    @JavascriptInterface
    fun SeekPercentage(percent: Float) {
        DebugLog.d("WebAppInterfacePlayer.SeekPercentage($percent)")
        // Negative percents are dropped before anything is posted to the UI thread.
        if (percent >= 0) mPlayerActivity.runOnUiThread { runSeekPercentage(this, percent) }
    }

    @JavascriptInterface
    fun SetDRMLicenceUrl(drmLicenceUrl: String?) {
        this.drmLicenceUrl = drmLicenceUrl
    }

    @JavascriptInterface
    fun SetPlaybackRate(speed: String) {
        mPlayerActivity.runOnUiThread { runSetPlaybackRate(this, speed) }
    }

    /**
     * Returns true at once; the move happens later on the UI thread, as in SetPositionPlayerZ and
     * Size.
     */
    @JavascriptInterface
    fun SetPositionPlayer(x: Int, y: Int, w: Int, h: Int): Boolean {
        mPlayerActivity.runOnUiThread { mPlayerActivity.setPlayerViewPosition(x, y, w, h) }
        return true
    }

    @JavascriptInterface
    fun SetPositionPlayerZ(x: Int, y: Int, w: Int, h: Int, z: Int, r: Int): Boolean {
        mPlayerActivity.runOnUiThread { mPlayerActivity.setPositionPlayerZ(x, y, w, h, z, r) }
        return true
    }

    @JavascriptInterface
    fun SetVolume(volume: Int) {
        // Volej metodu na Android zařízení
        Toast.makeText(mContext, "volume $volume", Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun Size(dimension: String?): Boolean {
        mPlayerActivity.runOnUiThread { runSize(this, dimension) }
        return true
    }

    @JavascriptInterface
    fun Stop() {
        DebugLog.d("WebAppInterfacePlayer.Stop()")
        mPlayerActivity.runOnUiThread { runStop(this) }
    }

    @JavascriptInterface
    fun UnMute() {
        DebugLog.d("WebAppInterfacePlayer.UnMute()")
    }

    /**
     * -1 while the service is unbound or has no station.
     */
    @JavascriptInterface
    fun getCurrentStationId(): Int {
        return mPlayerService?.getStation()?.stationId ?: -1
    }

    /**
     * 0 while the service is unbound.
     */
    @JavascriptInterface
    fun getPlayerCountDown(): Long {
        return mPlayerService?.playerCountDown ?: 0
    }

    @JavascriptInterface
    fun setPlayerCountDown(countDownTimeInMs: Int) {
        mPlayerService?.setPlayerCountDown(countDownTimeInMs)
    }

    /**
     * Forwards to classPlayer.OnIsPlayingChanged only if the page defines it.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        DebugLog.d("WebAppInterfacePlayer.onIsPlayingChanged($isPlaying)")
        mPlayerActivity.evaluateJavascript("classPlayer.OnIsPlayingChanged && classPlayer.OnIsPlayingChanged(" + isPlaying + ");", null)
    }

    override fun onPlaybackStatusChanged(paused: Boolean, stopped: Boolean, stationId: Int) {
        DebugLog.d("WebAppInterfacePlayer.onRequestedStateChanged($paused,$stopped,$stationId)")
        mPlayerActivity.evaluateJavascript("classPlayer.onStateChange && classPlayer.onStateChange($paused,$stopped,$stationId)", null)
    }

    /**
     * Casts the binder to PlayerService.LocalBinder to reach the service. Registering the listener
     * here is what starts the forwarding of events to the page.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        mPlayerService = (service as PlayerService.LocalBinder).getService()
        mPlayerService?.setListener(this)
    }

    override fun onServiceDisconnected(name: ComponentName) {
    }

    override fun onPlaybackStateChanged(playWhenReady: Boolean, playbackState: Int) {
        DebugLog.d("WebAppInterfacePlayer.onStateChanged($playWhenReady,$playbackState)")
        // True only when playback is wanted and the player is buffering or ready. playWhenReady at
        // STATE_READY gives true; paused at READY, or any state at ENDED or IDLE, gives false.
        isPlaying = playWhenReady && (playbackState in Player.STATE_BUFFERING..Player.STATE_READY)

        mPlayerActivity.evaluateJavascript("classPlayer.OnStateChanged && classPlayer.OnStateChanged($playWhenReady,$playbackState);", null)
    }

    companion object {
        /**
         * Shared by all instances. Written on the UI thread and read by the waiting bridge thread.
         */
        var mCurrentTime: Float = 0f
        var mDuration: Float = 0f

        /**
         * These helpers run on the UI thread with the instance passed in, and hold the bodies of
         * the bridge calls above.
         */
        private fun runSize(p: WebAppInterfacePlayer, s: String?) {
            p.mPlayerActivity.setPlayerViewSize(s!!)
        }

        private fun runGetDuration(p: WebAppInterfacePlayer, countDownLatch: CountDownLatch) {
            try {
                // Float division keeps fractions: 90500 ms gives 90.5. An unknown duration gives 0.
                mDuration = (p.mPlayerService?.player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L) / 1000f
            } catch(e: Exception) {
                DebugLog.wtf("WebAppInterfacePlayer.GetDuration() failed", e)
            } finally {
                countDownLatch.countDown()
            }
        }

        private fun runBufferLength(p: WebAppInterfacePlayer, bl: FloatArray, countDownLatch: CountDownLatch) {
            try {
                bl[0] = (
                    ((p.mPlayerService?.player?.bufferedPosition ?: 0L) -
                    (p.mPlayerService?.player?.currentPosition ?: 0L)) / 1000f
                )
                DebugLog.v("WebAppInterfacePlayer.BufferLength(): " + bl[0])
            } catch(e: Exception) {
                DebugLog.wtf("WebAppInterfacePlayer.BufferLength() failed", e)
            } finally {
                countDownLatch.countDown()
            }
        }
        private fun runGetCurrentTime(p: WebAppInterfacePlayer, countDownLatch: CountDownLatch) {
            try {
                // Example: 10000 ms gives 10.0. Without a service it gives 0.
                mCurrentTime = (p.mPlayerService?.player?.currentPosition ?: 0L) / 1000f
            } catch(e: Exception) {
                DebugLog.wtf("WebAppInterfacePlayer.GetCurrentTime() failed", e)
            } finally {
                countDownLatch.countDown()
            }
        }

        private fun runSetPlaybackRate(p: WebAppInterfacePlayer, s: String) {
            try {
                // Parsing comes first, so text like "fast" throws before playbackSpeed changes.
                // "1.5" sets 1.5 and passes it on to the service.
                p.playbackSpeed = s.toFloat()
                p.mPlayerService?.playbackSpeed(p.playbackSpeed)
            } catch(e: Exception) {
                DebugLog.wtf("WebAppInterfacePlayer.setPlaybackSpeed($s) failed", e)
            }
        }

        private fun runPause(p: WebAppInterfacePlayer) {
            p.mPlayerService?.pause()
        }

        private fun runPlay(p: WebAppInterfacePlayer) {
            p.mPlayerService?.play()
        }

        private fun runSeekPercentage(p: WebAppInterfacePlayer, f: Float) {
            p.mPlayerService?.seekToPercent(f)
        }

        private fun runStop(p: WebAppInterfacePlayer) {
            p.mPlayerService?.stop()
        }
    }

    /**
     * This runs after mContext is set, because it follows that declaration. BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    init {
        mContext.bindService(Intent(mContext, PlayerService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Called when the screen is destroyed: the service stops calling this page and is unbound.
     */
    fun release() {
        // Clears the listener only if it is still this instance, so a listener set by another
        // instance stays in place.
        if (mPlayerService?.listener === this) mPlayerService?.setListener(null)
        mContext.unbindService(this)
    }
}
