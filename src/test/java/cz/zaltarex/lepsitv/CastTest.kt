package cz.zaltarex.lepsitv

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.common.images.WebImage
import cz.zaltarex.lepsitv.core.WebAppInterfaceCast
import cz.zaltarex.lepsitv.stubs.CastDeviceStandIn
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

private const val CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST/CAST_RECEIVER_APP_ID"

@RunWith(RobolectricTestRunner::class)
class CastTest {

    private fun state(state: String) = "(function() { classPlayer_googlecast.state = '$state'; })()"

    @Test
    fun thePageCastsAStreamThroughTheSession() {
        val player = startPlayer().get()
        val cast = shadowOf(player.webview).getJavascriptInterface("classCast") as WebAppInterfaceCast
        val router = MediaRouter.getInstance(app)
        router.addProvider(CastDeviceStandIn(app, CAST_CATEGORY))

        cast.InitializeCastPlayer()
        idleUntil { router.routes.any { it.id.endsWith(CastDeviceStandIn.ROUTE_ID) } }
        cast.ReDetect()
        assertTrue(cast.IsCast())
        assertEquals("(function() { return window.classSystem ? classSystem.DetectCast() : null; })()", player.webview.lastScript)

        cast.Connect()
        // The user picks the device in the route button's dialog.
        router.selectRoute(router.routes.single { it.id.endsWith(CastDeviceStandIn.ROUTE_ID) })
        idleUntil { player.castSession != null }
        assertTrue(player.remoteConnected)
        assertEquals("(function() { return window.classSystem ? classSystem.CastConnectSuccessful() : null; })()", player.webview.lastScript)
        val session = player.castSession!!
        val client = session.remoteMediaClient!!

        // The media's duration, as the receiver reads it from the file.
        ShadowMediaMetadataRetriever.addMetadata("https://www.tv-portal.example/film.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "20000")
        cast.Load("https://www.tv-portal.example/film.mp4", 0, false, "MEDIA_TYPE_MOVIE", arrayOf("KEY_TITLE=Film", "UNKNOWN=x"), "https://www.tv-portal.example/film.vtt", "big")
        idleUntil { client.isPlaying }
        val media: MediaInfo = client.mediaInfo!!
        assertEquals("https://www.tv-portal.example/film.mp4", media.contentId)
        assertEquals(MediaMetadata.MEDIA_TYPE_MOVIE, media.metadata!!.mediaType)
        assertEquals("Film", media.metadata!!.getString(MediaMetadata.KEY_TITLE))
        val subtitle = media.mediaTracks!!.single()
        assertEquals(MediaTrack.TYPE_TEXT, subtitle.type)
        assertEquals("https://www.tv-portal.example/film.vtt", subtitle.contentId)
        // Subtitles are turned on as the receiver starts buffering, at the size the page chose.
        assertArrayEquals(longArrayOf(1), client.mediaStatus!!.activeTrackIds)
        assertEquals(1.2f, client.textTrackStyle!!.fontScale)
        assertTrue(cast.Playing())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, cast.CurrentTime())
        cast.Pause()
        idleUntil { !cast.Playing() }
        cast.Play()
        idleUntil { cast.Playing() }

        cast.SetVolume(35f)
        assertEquals(0.35, session.volume, 1e-6)
        assertEquals(35f, cast.GetVolume(), 1e-3f)
        cast.Mute()
        assertTrue(cast.IsMuted())
        cast.UnMute()
        assertFalse(cast.IsMuted())
        assertEquals(session.sessionId, cast.GetSessionId())
        idleUntil { cast.Duration() == 20 }

        cast.SeekTo(50f)
        idleUntil { cast.CurrentTime() == 10 }
        assertEquals(state("READY"), player.webview.lastScript)
        cast.Stop()
        idleUntil { !client.isPlaying }
        assertEquals(state("IDLE"), player.webview.lastScript)

        cast.Disconnect()
        idleUntil { player.castSession == null }
        assertFalse(player.remoteConnected)
        assertNull(cast.GetSessionId())
    }

    @Test
    fun aLoadWithMetadataItCannotReadEndsInError() {
        val player = startPlayer().get()
        val cast = shadowOf(player.webview).getJavascriptInterface("classCast") as WebAppInterfaceCast
        // The media's duration, as the receiver reads it from the file.
        ShadowMediaMetadataRetriever.addMetadata("https://www.tv-portal.example/film.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "20000")
        cast.Load("https://www.tv-portal.example/film.mp4", 0, false, null, arrayOf("KEY_TITLE"))
        assertEquals(state("ERROR"), player.webview.lastScript)
    }

    @Test
    fun theOptionsProviderGivesTheReceiverNotificationAndImages() {
        val options = CastContext.getSharedInstance(app).castOptions
        assertEquals("CAST_RECEIVER_APP_ID", options.receiverApplicationId)
        val notification = options.castMediaOptions.notificationOptions
        assertEquals(PlayerActivity::class.java.name, notification.targetActivityClassName)
        assertArrayEquals(intArrayOf(0, 1), notification.compatActionIndices)

        val picker = options.castMediaOptions.imagePicker
        val metadata = MediaMetadata()
        assertNull(picker.onPickImage(metadata, ImageHints(0, 100, 100)))
        val small = WebImage(Uri.parse("https://www.tv-portal.example/small.png"))
        val large = WebImage(Uri.parse("https://www.tv-portal.example/large.png"))
        metadata.addImage(small)
        assertEquals(small, picker.onPickImage(metadata, ImageHints(1, 100, 100)))
        metadata.addImage(large)
        assertEquals(small, picker.onPickImage(metadata, ImageHints(0, 100, 100)))
        assertEquals(large, picker.onPickImage(metadata, ImageHints(1, 100, 100)))
    }
}
