/*
 * Exposes Google Cast control to the page in the WebView. Each page call posts its work to the
 * activity's UI thread. The methods that return values block the calling thread on a
 * CountDownLatch until the UI thread fills a one-element array. State goes back to the page
 * through evaluateJavascript, mainly SetState writing classPlayer_googlecast.state. Load builds
 * the MediaInfo, starts it on the session's RemoteMediaClient and registers a status callback that
 * turns player-state changes into page states and switches subtitles on. The fields isConnect,
 * isCast, initialized and lastPlayerStatus are shared between the page calls and those callbacks.
 */
package cz.zaltarex.lepsitv.core

import android.content.Context
import android.graphics.Color
import android.webkit.JavascriptInterface

import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.TextTrackStyle
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.PlayerActivity

import java.util.concurrent.CountDownLatch

private const val DEFAULT_PLAYER_STATUS = -10

/**
 * Keeps no cast session of its own; every call reads castSession, router, mediaRouteButton and
 * remoteConnected from the PlayerActivity it was given.
 */
class WebAppInterfaceCast(private val mPlayerActivity: PlayerActivity) {
    /**
     * Application context, used only to read the system caption style when subtitles are switched
     * on.
     */
    private val mContext: Context = mPlayerActivity.applicationContext
    /**
     * Holds the player state seen in the previous status update, or DEFAULT_PLAYER_STATUS when
     * there was no client or status. The status callback compares against it to detect transitions.
     */
    internal var lastPlayerStatus = DEFAULT_PLAYER_STATUS

    /**
     * Cleared by Disconnect and setDisconnected. While it is false, Connect does its work and
     * ReDetect may run.
     */
    private var isConnect = false
    /**
     * Result of the last ReDetect, true when a matching cast route was available. IsCast reports
     * it.
     */
    private var isCast = false
    /**
     * Set through setInitialized. Until it is true, ReDetect does nothing but log an error.
     */
    private var initialized = false

    /**
     * Status callback registered by the latest Load. It is kept so the next Load can unregister it
     * first, leaving at most one such callback on the client.
     */
    private var callback : RemoteMediaClient.Callback? = null

    /**
     * Runs only while isConnect is false. With a connected session it marks the activity as
     * remoteConnected and tells the page through ConnectSuccessful. Otherwise, or when a
     * NullPointerException is thrown during the check, it opens the media route dialog so a device
     * can be chosen.
     */
    @JavascriptInterface
    fun Connect() {
        if (!isConnect) {
            mPlayerActivity.runOnUiThread {

                try {
                    if (mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.isConnected) {
                        mPlayerActivity.remoteConnected = true

                        ConnectSuccessful()
                    } else {
                        mPlayerActivity.mediaRouteButton.showDialog()
                    }
                } catch (ex: NullPointerException) {
                    mPlayerActivity.mediaRouteButton.showDialog()
                }
            }
        }

        DebugLog.d("Connect")
    }

    @JavascriptInterface
    fun ConnectFailed() {
        DebugLog.d("ConnectFailed")

        // The wrapper calls classSystem.CastConnectFailed only when the page defines classSystem
        // and otherwise yields null, so pages without it raise no script error.
        mPlayerActivity.webview.evaluateJavascript("(function() { return window.classSystem ? classSystem.CastConnectFailed() : null; })()") {
            DebugLog.d("classSystem.CastConnectFailed()")
        }
    }

    @JavascriptInterface
    fun ConnectSuccessful() {
        DebugLog.d("ConnectSuccessful")

        // Same guarded wrapper as ConnectFailed; Connect calls this method directly when the
        // session is already connected.
        mPlayerActivity.webview.evaluateJavascript("(function() { return window.classSystem ? classSystem.CastConnectSuccessful() : null; })()") {
            DebugLog.d("classSystem.CastConnectSuccessful()")
        }
    }

    /**
     * Blocks the calling thread, with no timeout, until the UI thread reads the receiver's
     * approximate position. The position is in milliseconds and is truncated to whole seconds:
     * 65432 ms gives 65. Without a session or media client it returns 0.
     */
    @JavascriptInterface
    fun CurrentTime(): Int {
        DebugLog.v("WebAppInterfaceCast.CurrentTime()")
        // The one-element array carries the UI thread's value back to this thread, and the latch
        // makes the read wait for that write.
        val latch = CountDownLatch(1)
        val result = longArrayOf(0L)
        mPlayerActivity.runOnUiThread {
            var time = 0L
            if (mPlayerActivity.castSession != null) {
                val remoteMediaClient = mPlayerActivity.castSession!!.remoteMediaClient
                if (remoteMediaClient != null) {
                    time = remoteMediaClient.approximateStreamPosition
                }
            }
            result[0] = time / 1000
            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // After an interrupted wait, the array may still hold 0 because the UI block had not run
        // yet.
        return result[0].toInt()
    }

    @JavascriptInterface
    fun Disconnect() {
        DebugLog.d("Disconnect")

        // Stops the remote media only while it is playing, then unselects the route and sets the
        // page state to IDLE. isConnect is cleared right away on the calling thread, before this
        // block runs.
        mPlayerActivity.runOnUiThread {
            if (mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null && mPlayerActivity.castSession!!.remoteMediaClient!!.isPlaying) {
                mPlayerActivity.castSession!!.remoteMediaClient!!.stop()
            }

            if (mPlayerActivity.router != null) {
                mPlayerActivity.router!!.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED)
            }
            SetState("IDLE")
        }
        isConnect = false
    }

    /**
     * Same blocking pattern as CurrentTime, but reads the duration of the loaded MediaInfo:
     * 5400000 ms gives 5400. A missing session, client or media info gives 0.
     */
    @JavascriptInterface
    fun Duration(): Int {

        DebugLog.v("WebAppInterfaceCast.Duration()")
        val latch = CountDownLatch(1)
        val result = longArrayOf(0L)
        mPlayerActivity.runOnUiThread {
            var duration = 0L
            if (mPlayerActivity.castSession != null) {
                val remoteMediaClient = mPlayerActivity.castSession!!.remoteMediaClient
                if (remoteMediaClient != null) {
                    val mediaInfo = remoteMediaClient.mediaInfo
                    if (mediaInfo != null) {
                        duration = mediaInfo.streamDuration
                    }
                }
            }
            result[0] = duration / 1000
            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return result[0].toInt()
    }

    /**
     * Blocks without timeout. It returns null when there is no session, and "-1" if reading the id
     * throws a NullPointerException.
     */
    @JavascriptInterface
    fun GetSessionId(): String? {
        DebugLog.d("GetSessionId")

        val latch = CountDownLatch(1)
        val result = arrayOfNulls<String>(1)
        mPlayerActivity.runOnUiThread {
            try {
                result[0] = mPlayerActivity.castSession?.sessionId
            } catch (ex: NullPointerException) {
                result[0] = "-1"
                DebugLog.e("CHYBA GetSessionId - VRACIM -1")
            }

            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            DebugLog.w("WebAppInterface_smartcast.GetSessionId interrupted")
        }

        return result[0]
    }

    /**
     * The session volume, a fraction from 0 to 1, is scaled to the page's 0–100 range: 0.35 gives
     * 35.0. A missing session or any exception gives 0. SetVolume does the reverse.
     */
    @JavascriptInterface
    fun GetVolume(): Float {

        DebugLog.d("GetVolume")
        val latch = CountDownLatch(1)
        val result = floatArrayOf(0f)
        mPlayerActivity.runOnUiThread {
            result[0] = runCatching {
                ((mPlayerActivity.castSession?.volume ?: 0.0) * 100).toFloat()
            }.getOrDefault(0f)
            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
        }

        return result[0]
    }

    @JavascriptInterface
    fun InitializeCastPlayer() {

        DebugLog.d("InitializeCastPlayer")
        // Only hands this instance to the activity's prepareCast on the UI thread.
        mPlayerActivity.runOnUiThread { mPlayerActivity.prepareCast(this@WebAppInterfaceCast) }
    }

    @JavascriptInterface
    fun IsCast(): Boolean {
        DebugLog.v("WebAppInterface_smartcast.IsCast: " + isCast)

        return isCast
    }

    @JavascriptInterface
    fun IsConnect(): Boolean {
        DebugLog.v("WebAppInterface_smartcast.IsConnect: " + isConnect)

        return isConnect
    }

    /**
     * Blocks without timeout. It returns false when there is no session or when the session throws
     * IllegalStateException while being read.
     */
    @JavascriptInterface
    fun IsMuted(): Boolean {
        DebugLog.d("IsMuted")
        val latch = CountDownLatch(1)
        val result = booleanArrayOf(false)
        mPlayerActivity.runOnUiThread {
            try {
                result[0] = if (mPlayerActivity.castSession != null) mPlayerActivity.castSession!!.isMute else false
            } catch (ex: IllegalStateException) {
                result[0] = false
                DebugLog.e("CHYBA IsMuted - VRACIM false")
            }
            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return result[0]
    }

    /**
     * Sets state LOAD at once, then builds the metadata, tracks and MediaInfo on the calling
     * thread and loads them on the UI thread. An exception on either thread sets state ERROR.
     * Without a cast session the UI block does nothing, so the page stays in LOAD.
     */
    @JavascriptInterface
    fun Load(stream: String, seek: Int, setPause: Boolean, type: String?, metadata: Array<String>, subtitle: String = "", subtitleSize: String = "") {

        try {
            DebugLog.d("WebAppInterfaceCast.Load(stream)")
            SetState("LOAD")

            // Starts as MUSIC_TRACK; a null or unrecognized type keeps that value.
            var metadataType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK
            if (type != null) {
                when (type) {
                    "MEDIA_TYPE_AUDIOBOOK_CHAPTER" -> metadataType = MediaMetadata.MEDIA_TYPE_AUDIOBOOK_CHAPTER
                    "MEDIA_TYPE_GENERIC" -> metadataType = MediaMetadata.MEDIA_TYPE_GENERIC
                    "MEDIA_TYPE_MOVIE" -> metadataType = MediaMetadata.MEDIA_TYPE_MOVIE
                    "MEDIA_TYPE_MUSIC_TRACK" -> metadataType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK
                    "MEDIA_TYPE_PHOTO" -> metadataType = MediaMetadata.MEDIA_TYPE_PHOTO
                    "MEDIA_TYPE_TV_SHOW" -> metadataType = MediaMetadata.MEDIA_TYPE_TV_SHOW
                }
            }

            val mediaMetadata = MediaMetadata(metadataType)
            // Each entry has the form NAME=value, for example KEY_TITLE=News. Only the text up to
            // a second '=' is kept as the value, and unknown names are skipped. An entry without
            // '=' throws, which the outer catch turns into state ERROR. Every value is stored as a
            // string, numeric keys included.
            for (configPart in metadata) {
                val config = configPart.split("=").toTypedArray()
                when (config[0]) {
                    "KEY_SECTION_START_TIME_IN_MEDIA" -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SECTION_START_TIME_IN_MEDIA", config[1])
                    "KEY_ALBUM_TITLE"                 -> mediaMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE", config[1])
                    "KEY_SECTION_DURATION"            -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SECTION_DURATION", config[1])
                    "KEY_DISC_NUMBER"                 -> mediaMetadata.putString("com.google.android.gms.cast.metadata.DISC_NUMBER", config[1])
                    "KEY_SECTION_START_ABSOLUTE_TIME" -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SECTION_START_ABSOLUTE_TIME", config[1])
                    "KEY_CREATION_DATE"               -> mediaMetadata.putString("com.google.android.gms.cast.metadata.CREATION_DATE", config[1])
                    "KEY_LOCATION_LATITUDE"           -> mediaMetadata.putString("com.google.android.gms.cast.metadata.LOCATION_LATITUDE", config[1])
                    "KEY_BROADCAST_DATE"              -> mediaMetadata.putString("com.google.android.gms.cast.metadata.BROADCAST_DATE", config[1])
                    "KEY_ARTIST"                      -> mediaMetadata.putString("com.google.android.gms.cast.metadata.ARTIST", config[1])
                    "KEY_HEIGHT"                      -> mediaMetadata.putString("com.google.android.gms.cast.metadata.HEIGHT", config[1])
                    "KEY_LOCATION_NAME"               -> mediaMetadata.putString("com.google.android.gms.cast.metadata.LOCATION_NAME", config[1])
                    "KEY_STUDIO"                      -> mediaMetadata.putString("com.google.android.gms.cast.metadata.STUDIO", config[1])
                    "KEY_EPISODE_NUMBER"              -> mediaMetadata.putString("com.google.android.gms.cast.metadata.EPISODE_NUMBER", config[1])
                    "KEY_QUEUE_ITEM_ID"               -> mediaMetadata.putString("com.google.android.gms.cast.metadata.QUEUE_ITEM_ID", config[1])
                    "KEY_LOCATION_LONGITUDE"          -> mediaMetadata.putString("com.google.android.gms.cast.metadata.LOCATION_LONGITUDE", config[1])
                    "KEY_TRACK_NUMBER"                -> mediaMetadata.putString("com.google.android.gms.cast.metadata.TRACK_NUMBER", config[1])
                    "KEY_ALBUM_ARTIST"                -> mediaMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_ARTIST", config[1])
                    "KEY_SUBTITLE"                    -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", config[1])
                    "KEY_SERIES_TITLE"                -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SERIES_TITLE", config[1])
                    "KEY_BOOK_TITLE"                  -> mediaMetadata.putString("com.google.android.gms.cast.metadata.BOOK_TITLE", config[1])
                    "KEY_CHAPTER_NUMBER"              -> mediaMetadata.putString("com.google.android.gms.cast.metadata.CHAPTER_NUMBER", config[1])
                    "KEY_COMPOSER"                    -> mediaMetadata.putString("com.google.android.gms.cast.metadata.COMPOSER", config[1])
                    "KEY_SECTION_START_TIME_IN_CONTAINER" -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SECTION_START_TIME_IN_CONTAINER", config[1])
                    "KEY_RELEASE_DATE"                -> mediaMetadata.putString("com.google.android.gms.cast.metadata.RELEASE_DATE", config[1])
                    "KEY_CHAPTER_TITLE"               -> mediaMetadata.putString("com.google.android.gms.cast.metadata.CHAPTER_TITLE", config[1])
                    "KEY_SEASON_NUMBER"               -> mediaMetadata.putString("com.google.android.gms.cast.metadata.SEASON_NUMBER", config[1])
                    "KEY_TITLE"                       -> mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", config[1])
                    "KEY_WIDTH"                       -> mediaMetadata.putString("com.google.android.gms.cast.metadata.WIDTH", config[1])
                }
            }

            val tracks = ArrayList<MediaTrack>()

            // The text track gets id 1, the id the status callback later activates with
            // setActiveMediaTracks.
            if (subtitle.isNotEmpty()) {
                val track = MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                        .setName("Subtitle")
                        .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                        .setContentId(subtitle)
                        .setContentType("text/vtt")
                        .setLanguage("")
                        .build()
                tracks.add(track)
            }
            // The stream URL is the content id. The stream type is BUFFERED, and the content type
            // is a wildcard video type.
            val mediaInfo = MediaInfo.Builder(stream)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setContentType("video/*")
                    .setMediaTracks(tracks)
                    .build()
            mPlayerActivity.runOnUiThread {

                try {
                    val castSession = mPlayerActivity.castSession
                    if (castSession != null) {
                        // A positive seek is a percentage. The load asks for play position
                        // streamDuration / 100 * seek, and the one-shot callback below repeats it
                        // as a SeekTo once the receiver reports playing or paused. In both
                        // branches, autoplay is the inverse of setPause.
                        if (seek > 0) {
                            castSession.remoteMediaClient?.load(
                                    mediaInfo,
                                    MediaLoadOptions.Builder()
                                            .setPlayPosition(mediaInfo.streamDuration / 100 * seek)
                                            .setAutoplay(!setPause)
                                            .build())
                            // seek once the receiver reports playing or paused
                            castSession.remoteMediaClient?.registerCallback(object : RemoteMediaClient.Callback() {
                                override fun onPreloadStatusUpdated() {
                                    super.onPreloadStatusUpdated()
                                    val status = castSession.remoteMediaClient?.mediaStatus?.playerState
                                    // The callback unregisters itself after the first match, so
                                    // SeekTo runs only once per load. SeekTo also publishes READY
                                    // for this branch.
                                    if (status != null && (status == MediaStatus.PLAYER_STATE_PLAYING || status == MediaStatus.PLAYER_STATE_PAUSED)) {
                                        this@WebAppInterfaceCast.SeekTo(seek.toFloat())
                                        castSession.remoteMediaClient!!.unregisterCallback(this)
                                    }
                                }
                            })

                        } else {
                            // Without a seek, READY is published before loading and playback
                            // starts at position 0.
                            SetState("READY")
                            if (castSession.remoteMediaClient != null) {
                                castSession.remoteMediaClient!!.load(
                                        mediaInfo,
                                        MediaLoadOptions.Builder().setPlayPosition(0).setAutoplay(!setPause).build())
                            }
                        }

                        // Drops the previous Load's status callback so that two callbacks never
                        // both react to the same updates.
                        if (callback != null && castSession.remoteMediaClient != null) {
                            castSession.remoteMediaClient!!.unregisterCallback(callback!!)
                        }

                        // The callback captures this Load's castSession, subtitle and
                        // subtitleSize, which is why each Load replaces it.
                        callback = object : RemoteMediaClient.Callback() {
                            override fun onStatusUpdated() {
                                try {
                                    super.onStatusUpdated()
                                    // Subtitles are switched on at the LOADING to BUFFERING
                                    // transition. lastPlayerStatus still holds the previous
                                    // update's state, and the current state is read from the
                                    // client, so lastPlayerStatus must only be updated at the end
                                    // of this method.
                                    if (subtitle.isNotEmpty() && MediaStatus.PLAYER_STATE_LOADING == lastPlayerStatus) {
                                        if (castSession.remoteMediaClient!!.mediaStatus!!.playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                                            castSession.remoteMediaClient!!.setActiveMediaTracks(longArrayOf(1))
                                                    .setResultCallback { mediaChannelResult ->
                                                        try {
                                                            if (!mediaChannelResult.status.isSuccess) {
                                                                DebugLog.e("Failed with status code:" + mediaChannelResult.status.statusCode + "/" + mediaChannelResult.status.statusMessage)
                                                            }
                                                        } catch (t: Throwable) {
                                                            DebugLog.wtf("WebAppInterfaceCast.onStatusUpdated().ResultCallback failed", t)
                                                        }
                                                    }

                                            // Starts from the system caption settings, then
                                            // overrides colors, font family and bold style. Only
                                            // the scale depends on subtitleSize.
                                            val textTrackStyle = TextTrackStyle.fromSystemSettings(mContext)
                                            textTrackStyle.setForegroundColor(Color.parseColor("#FFEEEE00"))
                                            textTrackStyle.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                                            textTrackStyle.setFontFamily("'Source Sans Pro', arial")
                                            textTrackStyle.setFontStyle(TextTrackStyle.FONT_STYLE_BOLD)
                                            var multiplier = 1.0f
                                            // Any size other than medium or big, including the
                                            // empty default, keeps scale 1.0.
                                            when (subtitleSize) {
                                                "medium" -> multiplier = 1.1f
                                                "big"    -> multiplier = 1.2f
                                            }
                                            textTrackStyle.setFontScale(multiplier)
                                            // Both requests are asynchronous, and their failures
                                            // show only in the log.
                                            castSession.remoteMediaClient!!.setTextTrackStyle(textTrackStyle)
                                                    .setResultCallback { mediaChannelResult ->
                                                        if (!mediaChannelResult.status.isSuccess) {
                                                            DebugLog.e("Failed with status code:" + mediaChannelResult.status.statusCode + "/" + mediaChannelResult.status.statusMessage)
                                                        }
                                                    }
                                        }
                                    }


                                    // Runs only when the player state differs from the previous
                                    // update, or when the client or its status is missing.
                                    // Repeated updates with the same state never call SetState
                                    // again.
                                    if (castSession.remoteMediaClient == null
                                            || castSession.remoteMediaClient!!.mediaStatus == null
                                            || castSession.remoteMediaClient!!.mediaStatus!!.playerState != lastPlayerStatus) {
                                        val idleReason = if (castSession.remoteMediaClient != null && castSession.remoteMediaClient!!.mediaStatus != null) castSession.remoteMediaClient!!.mediaStatus!!.idleReason else null
                                        // Idle reasons other than FINISHED and ERROR leave the page
                                        // state unchanged.
                                        if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                                            SetState("END")
                                        } else if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_ERROR) {
                                            SetState("ERROR")
                                        }
                                    }

                                    // Written last, after both checks above have compared against
                                    // the previous value.
                                    lastPlayerStatus = if (castSession.remoteMediaClient != null && castSession.remoteMediaClient!!.mediaStatus != null) castSession.remoteMediaClient!!.mediaStatus!!.playerState else DEFAULT_PLAYER_STATUS
                                } catch (t: Throwable) {
                                    DebugLog.wtf("WebAppInterfaceCast.onStatusUpdated() failed", t)
                                }

                            }
                        }

                        if (castSession.remoteMediaClient != null) {
                            castSession.remoteMediaClient!!.registerCallback(callback!!)
                        }
                    }
                } catch (t: Throwable) {
                    // Catches errors on the UI thread; the outer catch covers only the work done
                    // before runOnUiThread returns.
                    DebugLog.wtf("WebAppInterfaceCast.Load() failed", t)
                    SetState("ERROR")
                }
            }
        } catch (t: Throwable) {
            DebugLog.e("WebAppInterfaceCast.Load() failed:${t.message}", t)
            SetState("ERROR")
        }
    }

    /**
     * JavaScript bridge methods cannot use Kotlin default arguments. This overload lets the page
     * call Load with five arguments and no subtitles.
     */
    @JavascriptInterface
    fun Load(stream: String, seek: Int, setPause: Boolean, type: String?, metadata: Array<String>) {
        Load(stream, seek, setPause, type, metadata, "", "")
    }

    /**
     * Does nothing without a session. Exceptions from the session are logged and swallowed, as in
     * UnMute.
     */
    @JavascriptInterface
    fun Mute() {
        DebugLog.d("Mute")
        mPlayerActivity.runOnUiThread {
            try {
                if (mPlayerActivity.castSession != null) {
                    mPlayerActivity.castSession!!.isMute = true
                }
            } catch (ex: Exception) {
                DebugLog.e("CHYBA Mute")
            }
        }
    }

    /**
     * Acts only when the activity reports remoteConnected and a media client exists. Otherwise the
     * call is ignored and no state is published; Play follows the same rule.
     */
    @JavascriptInterface
    fun Pause() {
        mPlayerActivity.runOnUiThread {
            if (mPlayerActivity.remoteConnected && mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null) {
                mPlayerActivity.castSession!!.remoteMediaClient!!.pause()
            }
        }
        DebugLog.d("Pause")
    }

    @JavascriptInterface
    fun Play() {
        mPlayerActivity.runOnUiThread {
            if (mPlayerActivity.remoteConnected && mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null) {
                mPlayerActivity.castSession!!.remoteMediaClient!!.play()
            }
        }
        DebugLog.d("Play")
    }

    /**
     * Blocks without timeout. Returns true only when remoteConnected, a media client and its
     * isPlaying all hold.
     */
    @JavascriptInterface
    fun Playing(): Boolean {
        val latch = CountDownLatch(1)
        val result = booleanArrayOf(false)
        mPlayerActivity.runOnUiThread {
            if (mPlayerActivity.remoteConnected && mPlayerActivity.castSession?.remoteMediaClient != null) {
                result[0] = mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null && mPlayerActivity.castSession!!.remoteMediaClient!!.isPlaying
            } else {
                result[0] = false
                DebugLog.w("WebAppInterfaceCast.Playing() error, return false")
            }
            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        DebugLog.v("WebAppInterfaceCast.Playing(): " + result[0])
        return result[0]
    }

    /**
     * Runs only when not connected and initialized. On the UI thread it asks the router whether a
     * route matching the activity's selector is available. If one is, it sets isCast and calls
     * classSystem.DetectCast on the page; otherwise it clears isCast.
     */
    @JavascriptInterface
    fun ReDetect() {
        if (!isConnect && initialized) {
            try {
                DebugLog.v("WebAppInterface_smartcast.ReDetect()")
                mPlayerActivity.runOnUiThread {
                    if (mPlayerActivity.router!!.isRouteAvailable(mPlayerActivity.mediaRouteSelector!!, MediaRouter.AVAILABILITY_FLAG_REQUIRE_MATCH)) {
                        isCast = true
                        mPlayerActivity.webview.evaluateJavascript("(function() { return window.classSystem ? classSystem.DetectCast() : null; })()") { s -> DebugLog.d("classSystem.DetectCast()") }
                    } else {
                        isCast = false
                    }
                }
            } catch (ex: Exception) {
                DebugLog.e("WebAppInterface_smartcast.ReDetect() failed", ex)
            }

        } else {
            if (!initialized) {
                DebugLog.e("CHYBA CALLED REDETECT BUT NOT INITIALIZED")
            }
        }
    }

    /**
     * Negative percents are ignored. The target is the client's stream duration divided by 100 as
     * a whole number, then times percent: 3600000 ms at 25 gives 36000 * 25 = 900000 ms. READY is
     * published even when there is no media client to seek.
     */
    @JavascriptInterface
    fun SeekTo(percent: Float) {
        DebugLog.d("SeekTo")
        mPlayerActivity.runOnUiThread {
            if (percent >= 0) {
                try {
                    if (mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null) {
                        val streamDuration = if (mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null) mPlayerActivity.castSession!!.remoteMediaClient!!.streamDuration else 0L

                        mPlayerActivity.castSession!!.remoteMediaClient!!.seek(MediaSeekOptions.Builder().setPosition((streamDuration / 100 * percent).toLong()).build())
                    }
                    SetState("READY")
                } catch (ex: Exception) {
                    DebugLog.e("CHYBA SeekTo")
                }

            }
        }
    }

    /**
     * Maps the 0–100 slider to the session's 0–1 volume: 50 gives 0.5. Without a session nothing
     * happens.
     */
    @JavascriptInterface
    fun SetVolume(volumeSliderPosition: Float) {

        DebugLog.d("setVolume")

        mPlayerActivity.runOnUiThread { mPlayerActivity.castSession?.volume = (volumeSliderPosition / 100).toDouble() }
    }

    /**
     * Acts only when remoteConnected. It sets IDLE first, then stops the client if there is one.
     * Unlike Disconnect, the route stays selected and isConnect is left alone.
     */
    @JavascriptInterface
    fun Stop() {
        mPlayerActivity.runOnUiThread {
            if (mPlayerActivity.remoteConnected) {
                SetState("IDLE")
                if (mPlayerActivity.castSession != null && mPlayerActivity.castSession!!.remoteMediaClient != null) {
                    mPlayerActivity.castSession!!.remoteMediaClient!!.stop()
                }
            }
        }
        DebugLog.d("Stop")
    }

    @JavascriptInterface
    fun UnMute() {
        DebugLog.d("UnMute")
        mPlayerActivity.runOnUiThread {
            try {
                if (mPlayerActivity.castSession != null) {
                    mPlayerActivity.castSession!!.isMute = false
                }
            } catch (ex: Exception) {
                DebugLog.e("CHYBA UnMute")
            }
        }
    }

    /**
     * Clears isConnect only; the session and route are left as they are.
     */
    fun setDisconnected() {
        DebugLog.d("Disconnected")
        isConnect = false
    }

    /**
     * Gates ReDetect: until true is passed, ReDetect only logs an error.
     */
    fun setInitialized(status: Boolean) {

        initialized = status
    }

    /**
     * Called from both the bridge thread and the UI thread; runOnUiThread runs the write at once
     * when already on the UI thread. The state text goes into the script inside single quotes, and
     * callers pass only the fixed words IDLE, LOAD, READY, END and ERROR.
     */
    internal fun SetState(state: String) {

        mPlayerActivity.runOnUiThread {
            mPlayerActivity.evaluateJavascript("(function() { classPlayer_googlecast.state = '$state'; })()") { s -> DebugLog.d("classPlayer_googlecast.state = $state") }
        }
    }
}
