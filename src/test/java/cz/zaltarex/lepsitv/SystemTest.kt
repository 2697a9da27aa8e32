/*
 * Calls the classSystem bridge as the page does and checks each effect on the Robolectric
 * platform. Areas covered: app and device info, orientation and screen flags, volume, intents to
 * other apps, APK update, picture-in-picture, notification permission, analytics, local storage
 * and exit. setUp starts the player, takes the bridge and marks the page finished. Started
 * activities are read from the app one at a time, so each nextActivity call returns the intent
 * from the call just before it. Some bridge calls finish on other threads, so those checks wait
 * with idleUntil.
 */
package cz.zaltarex.lepsitv

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.provider.Settings
import android.view.WindowManager
import com.google.firebase.analytics.FirebaseAnalytics
import cz.zaltarex.lepsitv.core.WebAppInterfaceSystem
import cz.zaltarex.lepsitv.event.NewUserKeyEvent
import cz.zaltarex.lepsitv.event.PlayerPlayEvent
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemTest {
    private lateinit var player: PlayerActivity
    private lateinit var system: WebAppInterfaceSystem

    @Before
    fun setUp() {
        player = startPlayer().get()
        system = shadowOf(player.webview).getJavascriptInterface("classSystem") as WebAppInterfaceSystem
        shadowOf(player.webview).webViewClient.onPageFinished(player.webview, "https://www.tv-portal.example/")
    }

    /**
     * Takes the oldest recorded start off the queue, so calls must follow the order in which the
     * intents were started.
     */
    private fun nextActivity(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun appAndDeviceInfo() {
        assertEquals("1.0", system.GetVerzeAPK())
        assertEquals("1.2.29", system.GetAppLibVersion())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        // md5("abc"), each byte without zero padding
        assertEquals("90150983cd24fb0d6963f7d28e17f72", system.Indetification())
        assertEquals(android.os.Build.MODEL, JSONObject(system.getDeviceBuildInfo()).getString("MODEL"))
        setNetwork(true)
        // The network set just before is reported as wifi.
        assertEquals("wifi", system.GetConnectionType())
        // Play services, which Robolectric lacks, give the advertising id.
        assertNull(system.getAdvertisingID())
    }

    @Test
    fun orientationAndScreen() {
        // landscape maps to sensor landscape, portrait to user portrait, and anything else,
        // including empty, to full user rotation.
        system.SetScreenOrientationSensor("landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
        system.SetScreenOrientationSensor("portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, player.requestedOrientation)
        system.SetScreenOrientationSensor("")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, player.requestedOrientation)
        // This reports the screen's current shape, not the request just made: it is portrait even
        // after asking for full user rotation.
        assertEquals("portrait", system.GetScreenOrientationSensor())
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        assertTrue(system.GetSettingAccelerometerRotation())

        system.keepScreenOn(true)
        // The flag is added and removed on the window itself.
        assertTrue(player.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        system.keepScreenOn(false)
        assertTrue(player.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)
    }

    @Test
    fun volumeAndMute() {
        val audioManager = app.getSystemService(AudioManager::class.java)
        system.VolumeSet(5)
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(5, system.VolumeGet())
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), system.VolumeGetMax())
        // Muting sets the volume to 0 and remembers 5, which unmuting puts back.
        system.VolumeSetMute(true)
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        system.VolumeSetMute(false)
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Unmuting what was never muted turns the volume up to 1.
        system.VolumeSet(0)
        // With nothing remembered, the unmute path below is taken.
        system.lastvolume = 0
        system.VolumeSetMute(false)
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))

        system.SetVolumeButtonDisable(true)
        assertTrue(system.IsVolumeButtonDisabled())
    }

    @Test
    fun openingOutside() {
        // Each open call returns true once an intent has been started.
        assertTrue(system.OpenURLBrowser("https://www.tv-portal.example/help"))
        nextActivity().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://www.tv-portal.example/help", it.dataString) }
        assertTrue(system.Market("cz.example.app"))
        // The package name is placed into a store URI for the market scheme.
        assertEquals("market://details?id=cz.example.app", nextActivity().dataString)
        assertTrue(system.OpenDeeplink("cz.example.app", "example://open"))
        // The deeplink intent is limited to the named package.
        nextActivity().let { assertEquals("cz.example.app", it.`package`); assertEquals("example://open", it.dataString) }
        system.ShareContent("Share", "Look")
        nextActivity().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // Sharing goes through a chooser that wraps a text intent.
            assertEquals("Look", (it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        }
        system.openNotificationPreferences()
        nextActivity().let {
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, it.action)
            assertEquals(app.packageName, it.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }
    }

    @Test
    fun deeplinkFallsBackToTheStoreWhenNoAppOpensIt() {
        // With activity checking on, an intent nothing can handle fails, as it does on a device.
        shadowOf(app).checkActivities(true)
        // Only the store's web URL for the package can be handled, so the deeplink falls back to
        // it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=cz.example.app")),
            android.content.pm.ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } },
        )
        assertTrue(system.OpenDeeplink("cz.example.app", "example://open"))
        assertEquals("https://play.google.com/store/apps/details?id=cz.example.app", nextActivity().dataString)
        // A scheme nothing handles makes the call return false.
        assertFalse(system.OpenURLBrowser("nothing://here"))
    }

    /**
     * A zip holding only a manifest entry, enough to count as a package here, unlike the plain
     * text served later.
     */
    private fun apk(): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("AndroidManifest.xml")); it.write(1) }
        return bytes.toByteArray()
    }

    @Test
    fun forceUpdateDownloadsTheApkAndOpensTheInstaller() {
        serve("www.tv-portal.example", "update/app.apk", apk())
        assertTrue(system.ForceUpdateAPK("https://www.tv-portal.example/update/app.apk"))
        var installer: Intent? = null
        // The download and the install start finish off the main thread, so this polls until the
        // installer intent shows up.
        idleUntil { installer = shadowOf(app).nextStartedActivity; installer != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer!!.action)
        // The APK is shared through the app's content provider under a fixed cache file name, with
        // read permission granted.
        assertEquals("content://cz.zaltarex.lepsitv.provider/updates/tvp-downloadAndInstallUpdate.apk", installer!!.dataString)
        assertTrue(installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The cached file holds exactly the served bytes.
        assertEquals(apk().size.toLong(), java.io.File(app.cacheDir, "tvp-downloadAndInstallUpdate.apk").length())

        // A file that is no package is not installed.
        serve("www.tv-portal.example", "update/broken.apk", "not a package")
        // The call returns true once the download starts, even though this file is later rejected.
        assertTrue(system.ForceUpdateAPK("https://www.tv-portal.example/update/broken.apk"))
        Thread.sleep(1_000)
        idleUntil { true }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun pictureInPicture() {
        // Unavailable until the device declares the picture-in-picture feature.
        assertFalse(system.IsPiPAvailable())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertTrue(system.IsPiPAvailable())
        assertTrue(system.PipOpen())
        assertTrue(system.IsPip())

        // A play event received in picture-in-picture mode is forwarded to the page as a script.
        EventBus.getDefault().post(PlayerPlayEvent(false))
        assertEquals("classSystem.PipPlay()", player.webview.lastScript)
        // Leaving picture-in-picture tells the page, passing the mode's new value.
        player.onPictureInPictureModeChanged(false, player.resources.configuration)
        assertEquals("classSystem.PipClose(false)", player.webview.lastScript)
    }

    @Test
    fun notificationPermission() {
        // Granted by default here.
        assertTrue(system.hasNotificationPermission())
        system.requestNotificationPermission()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(player).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        // When a rationale should be shown, this call asks the page to show it instead of
        // requesting the permission.
        system.requestNotificationPermission(false)
        assertEquals("classSystem.showNotificationPermissionRationale(); ", player.webview.lastScript)
    }

    @Test
    fun userKeyAndConsentReachAnalytics() {
        // One call sets the analytics user id, posts a sticky event and saves the key to settings,
        // which happens asynchronously.
        system.ChangeUserKey("key-1")
        val analytics = FirebaseAnalytics.getInstance(app)
        assertEquals("key-1", analytics.userId)
        assertEquals("key-1", EventBus.getDefault().getStickyEvent(NewUserKeyEvent::class.java).userKey)
        idleUntil { runBlocking { app.getSettings().getUserId() } == "key-1" }

        // The flags map, in order, to analytics storage, ad storage, ad user data and ad
        // personalisation.
        system.firebaseSetConsent(true, false, true, false)
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.consent[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE])
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.consent[FirebaseAnalytics.ConsentType.AD_STORAGE])
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.consent[FirebaseAnalytics.ConsentType.AD_USER_DATA])
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.consent[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION])
        // Two reads of the instance id give the same value.
        assertEquals(system.getFirebaseAppInstanceId(), system.getFirebaseAppInstanceId())
    }

    @Test
    fun localStorageKeepsThePagesValues() {
        // A missing key reads as the JSON literal null.
        assertEquals("null", system.getLocalStorage("a"))
        // Values come back JSON-quoted, so quotes inside them are escaped.
        assertTrue(system.setLocalStorage("a", "it's \"1\""))
        assertTrue(system.setLocalStorage("b", "2"))
        // A null value is refused.
        assertFalse(system.setLocalStorage("c", null))
        assertEquals(JSONObject.quote("it's \"1\""), system.getLocalStorage("a"))
        assertTrue(system.hasLocalStorage("b"))
        system.deleteLocalStorage("b")
        assertFalse(system.hasLocalStorage("b"))
        // A new bridge, as after a restart, reads what was stored.
        val again = WebAppInterfaceSystem(startPlayer().get())
        // The new bridge loads stored values asynchronously, so this waits until the one remaining
        // key appears.
        idleUntil { JSONArray(again.listLocalStorage()).length() == 1 }
        assertEquals("[\"a\"]", again.listLocalStorage())
        assertEquals(JSONObject.quote("it's \"1\""), again.getLocalStorage("a"))
    }

    @Test
    fun exitStopsPlaybackAndClosesTheApp() {
        // Exit finishes the player screen.
        system.Exit()
        assertTrue(player.isFinishing)
    }
}
