/*
 * Drives the player screen under Robolectric the way its web page does: each test calls the bridge
 * registered as classPlayer, then checks the playback service's media3 player, its station state
 * and the last script the screen sent back to the page. setUp serves the station streams and one
 * song-info JSON, starts the screen, waits for the service to bind and marks the page finished, in
 * that order, because the service and bridge can only be read after binding. Tests that need a
 * station call load first. Media-session skips, notification buttons, a noisy-audio broadcast and
 * the page-driven video layout are checked the same way.
 */
package cz.zaltarex.lepsitv

import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import android.os.Looper
import androidx.media3.common.Player
import cz.zaltarex.lepsitv.core.PlayerService
import cz.zaltarex.lepsitv.core.WebAppInterfacePlayer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Base of every stream and song URL the tests serve or load.
 */
private const val MEDIA = "https://www.tv-portal.example/media"

/**
 * The top-level id 2 picks the second entry as the current station, which is why loading yields
 * "Two" and station id 2. Only two.json is served, so only station Two gets song metadata. Station
 * Three has no song URL and an interval of 0.
 */
private const val RADIO_DATA = """{"id": 2, "list": [
  {"id": 1, "nazev": "One", "url": "$MEDIA/one.mp3", "drm": null, "interval": 1, "url_song": "$MEDIA/one.json"},
  {"id": 2, "nazev": "Two", "url": "$MEDIA/two.mp3", "drm": null, "interval": 1, "url_song": "$MEDIA/two.json"},
  {"id": 3, "nazev": "Three", "url": "$MEDIA/three.mp3", "drm": "", "interval": 0, "url_song": null}]}"""

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Kept so a test can drive the screen's lifecycle itself, as the unbinding test does.
     */
    private lateinit var controller: ActivityController<PlayerActivity>
    private lateinit var player: PlayerActivity
    private lateinit var bridge: WebAppInterfacePlayer
    /**
     * Read once after binding; the skip tests re-read playerService to show it is still the same
     * instance.
     */
    private lateinit var service: PlayerService

    @Before
    fun setUp() {
        // The 50 % seek test waits for 15 000 ms, so it relies on each stream lasting 30 s.
        for (name in listOf("one", "two", "three")) serve("www.tv-portal.example", "media/$name.mp3", mp3(30))
        // The values here are what the metadata test expects to see combined as "Artist – Song".
        serve("www.tv-portal.example", "media/two.json", """{"tile": "Song", "artist": "Artist", "obr": null}""")
        controller = startPlayer()
        player = controller.get()
        // playerService stays null until the bind completes, so the non-null read below would fail
        // without this wait.
        idleUntil { player.playerService != null }
        service = player.playerService!!
        bridge = shadowOf(player.webview).getJavascriptInterface("classPlayer") as WebAppInterfacePlayer
        // Marks the page as loaded before any test runs, as the WebView would once the portal
        // finished loading.
        shadowOf(player.webview).webViewClient.onPageFinished(player.webview, "https://www.tv-portal.example/")
    }

    /**
     * Loads as the page does: classPlayer.Load, then the page answers isRadio and GetRadioData.
     */
    private fun load(url: String, isRadio: Boolean, radioData: String?, pause: Boolean = false) {
        bridge.Load(url, 0f, pause)
        // The answers go in the order the screen asks its questions; swapping them would feed the
        // station list where a boolean is expected.
        player.webview.answer(isRadio.toString())
        player.webview.answer(radioData)
        // Robolectric does not run started services on its own, so the start intents the bridge
        // produced are delivered here.
        player.deliverStartedServices()
    }

    @Test
    fun thePageLoadsAStationAndControlsItsPlayback() {
        // With isRadio true, the stream comes from the station list and the URL passed to Load is
        // not used.
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        assertEquals("Two", service.station.stationName)
        assertEquals(2, bridge.getCurrentStationId())
        idleUntil { service.player.isPlaying }
        assertTrue(bridge.IsPlaying())
        // The `&&` guard means the page calls its handler only if it defined one.
        assertEquals("classPlayer.OnIsPlayingChanged && classPlayer.OnIsPlayingChanged(true);", player.webview.lastScript)
        // The bridge reports duration in seconds; the player reports milliseconds.
        assertEquals(service.player.duration / 1000f, bridge.GetDuration())

        bridge.Pause()
        assertFalse(service.player.playWhenReady)
        // The first flag tracks pause, and only Stop sets the second flag. The last value stays 2
        // in every case here.
        assertEquals("classPlayer.onStateChange && classPlayer.onStateChange(true,false,2)", player.webview.lastScript)
        bridge.Play()
        assertEquals("classPlayer.onStateChange && classPlayer.onStateChange(false,false,2)", player.webview.lastScript)
        idleUntil { service.player.isPlaying }

        // Half of the 30 s stream gives 15 000 ms, which GetCurrentTime reports as 15 seconds.
        bridge.SeekPercentage(50f)
        idleUntil { service.player.currentPosition >= 15_000 }
        assertTrue(bridge.GetCurrentTime() >= 15f)
        assertTrue(bridge.BufferLength() >= 0f)

        // The page passes the rate as a string; it is parsed to the float 1.5 the player uses.
        bridge.SetPlaybackRate("1.5")
        assertEquals(1.5f, service.player.playbackParameters.speed)
        assertEquals(1.5f, bridge.GetPlaybackRate())

        bridge.Stop()
        // Stop puts the player in the idle state rather than just pausing it.
        assertEquals(Player.STATE_IDLE, service.player.playbackState)
        assertEquals("classPlayer.onStateChange && classPlayer.onStateChange(true,true,2)", player.webview.lastScript)
    }

    @Test
    fun aStreamLoadsPausedWithoutTheStationList() {
        bridge.SetDRMLicenceUrl(null)
        // A non-radio load plays the given URL as it stands. The radio data is ignored even though
        // it is supplied, so stations stays null.
        load("$MEDIA/one.mp3", isRadio = false, radioData = RADIO_DATA, pause = true)
        assertEquals("$MEDIA/one.mp3", service.station.streamUri.toString())
        // With pause set, the stream is prepared to the ready state but does not start.
        idleUntil { service.player.playbackState == Player.STATE_READY }
        assertFalse(service.player.playWhenReady)
        assertFalse(bridge.IsPlaying())
        assertNull(service.stations)
    }

    @Test
    fun aStreamThatCannotBeLoadedHasNoDurationAndIsNotPlaying() {
        // This path is not served, so preparing the stream ends in a player error.
        load("$MEDIA/missing.mp3", isRadio = false, radioData = null)
        idleUntil { service.player.playerError != null }
        // After a failed load the bridge reports a duration of 0.
        assertEquals(0f, bridge.GetDuration())
        assertFalse(bridge.IsPlaying())
    }

    @Test
    fun closingTheScreenUnbindsTheBridgeAndStopsItsCallbacks() {
        // Full teardown; the bridge itself is the service connection that gets unbound, and the
        // service's listener is cleared so no callbacks reach the destroyed screen.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(app).unboundServiceConnections.contains(bridge))
        assertNull(service.listener)
    }

    @Test
    fun theSleepTimerStopsPlayback() {
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        idleUntil { service.player.isPlaying }
        bridge.setPlayerCountDown(1_000)
        // The countdown reports the milliseconds left, at most the 1 000 that were set.
        assertTrue(bridge.getPlayerCountDown() in 1..1_000)
        Thread.sleep(1_000)
        // A real second and a second of looper time both pass, so the countdown ends whichever
        // clock it is based on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0L, bridge.getPlayerCountDown())
        assertFalse(service.player.playWhenReady)
    }

    @Test
    fun skippingMovesThroughTheStationsAndTellsThePage() {
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        // The media session's skip, as a controller sends it.
        service.MediaSessionCallback().onSkipToNext()
        // Next from station Two lands on Three and asks the page to move to its next programme
        // too.
        assertEquals(3, service.station.stationId)
        assertEquals("classSystem.NextPorad()", player.webview.lastScript)
        // The notification's, through the service's own actions; the list wraps around.
        player.playerService!!.onStartCommand(Intent("cz.zaltarex.lepsitv.action.SKIP_NEXT"), 0, 2)
        // From Three, the last station, next wraps around to One.
        assertEquals(1, service.station.stationId)
        player.playerService!!.onStartCommand(Intent("cz.zaltarex.lepsitv.action.SKIP_PREVIOUS"), 0, 3)
        // From One, previous wraps back to Three.
        assertEquals(3, service.station.stationId)
        assertEquals("classSystem.PrevPorad()", player.webview.lastScript)
        idleUntil { service.player.isPlaying }
        // The player has really switched to the third stream, not just the station record.
        assertEquals("$MEDIA/three.mp3", service.player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun theNotificationButtonsControlABackgroundStation() {
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        idleUntil { service.player.isPlaying }
        val notificationManager = app.getSystemService(android.app.NotificationManager::class.java)
        // Finds the single notification, sends the action with the given title, then delivers the
        // service start that the action's intent produces.
        fun press(title: String) {
            val notification = shadowOf(notificationManager).allNotifications.single()
            notification.actions.single { it.title == title }.actionIntent.send()
            player.deliverStartedServices()
        }
        // Done twice, so pause and play still work after the first toggle.
        repeat(2) {
            press("Pause")
            assertFalse(service.player.playWhenReady)
            press("Play")
            idleUntil { service.player.isPlaying }
        }
        press("Next")
        assertEquals(3, service.station.stationId)
        press("Previous")
        // Next from Two goes to Three, and Previous returns to Two.
        assertEquals(2, service.station.stationId)
    }

    @Test
    fun stationInfoReachesTheSessionAndTheNotification() {
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        // The song JSON's artist and tile fields are joined with a dash; this waits for that fetch
        // to finish.
        idleUntil { service.station.metadata == "Artist – Song" }
        val metadata = service.buildMetadata(app, service.station)
        // The session shows the station name as the artist and the song as the title; the
        // notification below shows the same values as its title and text.
        assertEquals("Two", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        assertEquals("Artist – Song", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        val notificationManager = app.getSystemService(android.app.NotificationManager::class.java)
        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Two", shadowOf(notification).contentTitle)
        assertEquals("Artist – Song", shadowOf(notification).contentText)
    }

    @Test
    fun unpluggedHeadphonesPause() {
        load("$MEDIA/ignored.mp3", isRadio = true, radioData = RADIO_DATA)
        idleUntil { service.player.isPlaying }
        // The broadcast sent when audio output is about to switch, such as when headphones are
        // unplugged.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idleUntil { !service.player.playWhenReady }
        assertEquals(app.getString(R.string.player_headphones_unplugged), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePagePlacesAndSizesTheVideo() {
        val video = player.findViewById<androidx.media3.ui.PlayerView>(R.id.videoView)!!
        val density = player.resources.displayMetrics.density
        // Page values are in dp and scaled by density. The height loses 1.5 dp and the top margin
        // gains it. At density 1, for example, the request becomes 300×198 at left 10, top 21,
        // after truncation.
        assertTrue(bridge.SetPositionPlayer(10, 20, 300, 200))
        val params = video.layoutParams as android.widget.RelativeLayout.LayoutParams
        assertEquals((300 * density).toInt(), params.width)
        assertEquals(((200 - 1.5) * density).toInt(), params.height)
        assertEquals((10 * density).toInt(), params.leftMargin)
        assertEquals(((20 + 1.5) * density).toInt(), params.topMargin)
        assertEquals(params.width, bridge.GetSizePlayerWidth())

        // Zero sizes make the video fill its parent. The fifth value becomes the elevation, and
        // clipping to the outline is switched on.
        bridge.SetPositionPlayerZ(0, 0, 0, 0, 5, 12)
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, video.layoutParams.width)
        assertEquals(5f, video.translationZ)
        assertTrue(video.clipToOutline)

        // 16:9 in a frame of the screen's size: bars above and below, or at the sides.
        assertTrue(bridge.Size("16:9"))
        val root = video.parent as android.view.View
        // Integer division: on a 320-wide frame, for example, 320 / 16 * 9 gives 180, unless the
        // frame is shorter than that.
        val height = minOf(root.height, root.width / 16 * 9)
        assertEquals(height, bridge.GetSizePlayerHeight())
        // The leftover height is split evenly above and below as padding.
        assertEquals((root.height - height) / 2, video.paddingTop)
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL, video.resizeMode)
        // An empty ratio clears the padding and returns to fitting the video.
        bridge.Size("")
        assertEquals(0, video.paddingTop)
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT, video.resizeMode)
    }
}
