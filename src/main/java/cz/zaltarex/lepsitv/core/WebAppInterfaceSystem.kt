/*
 * Exposes device, player and storage functions to the web page in the player's WebView, and passes
 * player events back to the page as script calls. The page calls the JavascriptInterface methods,
 * which answer from system services, start activities, or post work to the activity's UI thread.
 * Results go back as strings, booleans or numbers, with JSON text for structured values. In the
 * other direction, the Subscribe handlers receive EventBus events and call functions on the page's
 * classSystem object through evaluateJavascript, but only between registerEventBus and
 * unRegisterEventBus. The only mutable fields are disabledVolume and lastvolume.
 */
package cz.zaltarex.lepsitv.core

import android.Manifest
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.ConfigProviderLocator
import cz.zaltarex.lepsitv.PlayerActivity
import cz.zaltarex.lepsitv.getSettings
import cz.zaltarex.lepsitv.event.NewTokenEvent
import cz.zaltarex.lepsitv.event.PlayerPauseEvent
import cz.zaltarex.lepsitv.event.PlayerPipCloseEvent
import cz.zaltarex.lepsitv.event.PlayerPlayEvent
import cz.zaltarex.lepsitv.event.PlayerSkipToNextEvent
import cz.zaltarex.lepsitv.event.PlayerSkipToPreviousEvent
import cz.zaltarex.lepsitv.helpers.PipHelper
import cz.zaltarex.lepsitv.helpers.UpdateApp
import cz.zaltarex.lepsitv.utils.DeviceUtils
import cz.zaltarex.lepsitv.utils.hasPermission

import java.lang.reflect.Modifier
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Objects.requireNonNull

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is used for UI work, starting activities and script calls, while context is the
 * application context and serves system services, settings and storage.
 */
class WebAppInterfaceSystem(private val playerActivity: PlayerActivity) {

    /**
     * Only stored and returned: SetVolumeButtonDisable writes it and IsVolumeButtonDisabled reads
     * it, and nothing in this class acts on it.
     */
    var disabledVolume = false
    val context: Context = playerActivity.applicationContext
    /**
     * Level restored on unmute; it stays 0 until a mute happens at a non-zero volume.
     */
    var lastvolume = 0

    /**
     * The page's localStorage, kept by the app so it survives the WebView's storage.
     */
    private val storage by lazy { ClassSystemLocalStorage.obtain(context) }

    @JavascriptInterface
    fun BackToExit() {
        DebugLog.d("WebAppInterfaceSystem.BackToExit()")
        // Shares Exit's shutdown path, including the UI thread hop.
        Exit()
    }

    @JavascriptInterface
    fun ChangeUserKey(newUserKey: String) {
        DebugLog.d("WebAppInterfaceSystem.ChangeUserKey()")
        ConfigProviderLocator.onUserKeyChanged(newUserKey)
    }

    @JavascriptInterface
    fun Exit() {
        DebugLog.d("WebAppInterfaceSystem.Exit()")
        // JavaScript interface calls arrive on a background thread, so stopping the service and
        // finishing the activity are posted to the UI thread.
        playerActivity.runOnUiThread {
            playerActivity.playerService?.stop()
            // Returns the launching intent with RESULT_CANCELED to whatever started the activity.
            playerActivity.setResult(Activity.RESULT_CANCELED, playerActivity.intent)
            playerActivity.finishAndRemoveTask()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JavascriptInterface
    fun ForceUpdateAPK(newApkUrl: String): Boolean {
        DebugLog.d("WebAppInterfaceSystem.ForceUpdateAPK($newApkUrl)")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below O this check is skipped and the download starts without it.
            if (!context.hasPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                DebugLog.w("WebAppInterfaceSystem.ForceUpdateAPK(), mot possible because of missing permission")
                return false
            }
        }
        // The download runs asynchronously, so true means only that it was started, not that
        // anything was installed.
        UpdateApp(context, playerActivity.lifecycle).downloadAndInstallUpdateAsync(newApkUrl)
        return true
    }

    @JavascriptInterface
    fun GetAppLibVersion(): String = "1.2.29"

    @JavascriptInterface
    fun GetConnectionType(): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below M the deprecated NetworkInfo API is used; from M on, the capabilities of the
        // active network are read, and these are null when there is no active network, giving
        // "NONE".
        val connectionType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getLegacyConnectionType(cm)
        } else {
            val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            // The first matching transport wins, so a network reporting both Wi-Fi and cellular
            // transports is reported as "wifi".
            when {
                networkCapabilities == null -> "NONE"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "wired"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE) -> "satellite"
                else -> "UNKNOWN"
            }
        }

        DebugLog.d("WebAppInterfaceSystem.GetConnectionType(): $connectionType")
        return connectionType
    }

    @Suppress("DEPRECATION")
    private fun getLegacyConnectionType(cm: ConnectivityManager): String {
        val activeNetwork = cm.activeNetworkInfo
        // A network that exists but is not connected also counts as "NONE".
        val connectionType = if (activeNetwork != null && activeNetwork.isConnected) {
            when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_MOBILE -> "cellular"
                ConnectivityManager.TYPE_ETHERNET -> "wired"
                else -> "UNKNOWN"
            }
        } else {
            "NONE"
        }

        return connectionType
    }

    @RequiresApi(Build.VERSION_CODES.R)
    @JavascriptInterface
    fun GetRefreshRate(): Float {
        // Any exception, or a missing display, ends in 0f, so the page must treat 0 as unknown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // display is null when the activity has no display attached.
                return playerActivity.display?.refreshRate ?: 0f
            } else {
                return getLegacyRefreshRate()
            }
        }
        catch (_: Exception) {
            DebugLog.e("WebAppInterfaceSystem.GetRefreshRate()")
        }
        return 0f
    }

    @Suppress("DEPRECATION")
    private fun getLegacyRefreshRate(): Float {
        val display = (playerActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        return display.refreshRate
    }

    @JavascriptInterface
    fun GetScreenOrientationSensor(): String {
        // Any other configuration value, such as undefined, gives the empty string.
        val orientation = when (playerActivity.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> ""
        }
        DebugLog.d("WebAppInterfaceSystem.GetScreenOrientationSensor(): $orientation")
        return orientation
    }

    @JavascriptInterface
    fun GetSettingAccelerometerRotation(): Boolean {
        DebugLog.d("WebAppInterfaceSystem.GetSettingAccelerometerRotation()")
        // Reads the auto-rotate system setting; if the setting is missing, the default 0 makes the
        // result false.
        return Settings.System.getInt(
            playerActivity.applicationContext.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
    }

    @Suppress("DEPRECATION")
    @JavascriptInterface
    @Deprecated("")
    fun GetVerzeAPK(): String {
        return try {
            val pInfo = playerActivity.packageManager.getPackageInfo(
                playerActivity.packageName,
                0
            )
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // When the package's own name cannot be found, the page receives the empty string.
            DebugLog.wtf("WebAppInterfaceSystem.GetVerzeAPK()", e)
            ""
        }
    }

    /**
     * The device identification is hashed by md5 and then percent-encoded. Because the digest is
     * lowercase hex, Uri.encode leaves it unchanged.
     */
    @JavascriptInterface
    fun Indetification(): String = Uri.encode(md5(DeviceUtils.getDeviceIdentification(context)))

    // Hex digest, each byte written without zero padding
    private fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray(Charsets.UTF_8))
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (b in messageDigest) {
                // Masking with 0xff turns the signed byte into 0..255. For example, byte -1
                // becomes 255 and appends "ff", and byte 10 appends "a", so the result can be
                // shorter than 32 characters.
                hexString.append(Integer.toHexString(b.toInt() and 0xff))
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    @JavascriptInterface
    fun IsPiPAvailable(): Boolean {
        val res = PipHelper.isPipSupported(context)
        DebugLog.d("WebAppInterfaceSystem.IsPiPAvailable(): $res")
        return res
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JavascriptInterface
    fun IsPip(): Boolean {
        DebugLog.d("WebAppInterfaceSystem.IsPip()")
        // isInPictureInPictureMode is queried only when PipHelper reports support; otherwise the
        // result is false.
        return if (PipHelper.isPipSupported(context)) {
            playerActivity.isInPictureInPictureMode
        } else
            false
    }

    @JavascriptInterface
    fun IsVolumeButtonDisabled(): Boolean {
        return disabledVolume
    }

    @JavascriptInterface
    fun Market(id: String): Boolean {
        return try {
            // Opens the store listing for id through the market scheme. Only
            // ActivityNotFoundException becomes false; other exceptions propagate to the bridge.
            playerActivity.startActivity(Intent(
                Intent.ACTION_VIEW,
                requireNonNull("market://details?id=$id".toUri())
            ))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @JavascriptInterface
    fun OpenDeeplink(packageId: String, url: String): Boolean {
        try {
            // First tries the url restricted to packageId. If no activity in that package handles
            // it, the store web page for packageId is opened instead. The result is false only
            // when that fallback also finds no handler.
            return try {
                playerActivity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    requireNonNull(url.toUri())
                ).apply {
                    // CLEAR_TOP brings an existing instance of the target activity forward and
                    // closes the activities above it.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    setPackage(packageId)
                })
                true
            } catch (e: ActivityNotFoundException) {
                playerActivity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    requireNonNull("https://play.google.com/store/apps/details?id=$packageId".toUri())
                ))
                true
            }
        } catch (_: ActivityNotFoundException) {
            return false
        }
    }

    @JavascriptInterface
    fun OpenHBOMAX(url: String): Boolean {
        try {
            // Same two-step pattern as OpenDeeplink, but with a fixed package and its store page
            // as the fallback.
            return try {
                playerActivity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    requireNonNull(url.toUri())
                ).apply {
                    // NEW_TASK together with CLEAR_TASK starts the target in a fresh task,
                    // discarding any task that app already had.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    setPackage("com.hbo.hbonow")
                })
                true
            } catch (e: ActivityNotFoundException) {
                playerActivity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    requireNonNull("https://play.google.com/store/apps/details?id=com.hbo.hbonow".toUri())
                ))
                true
            }
        } catch (_: ActivityNotFoundException) {
            return false
        }
    }

    @JavascriptInterface
    fun OpenURLBrowser(url: String): Boolean {
        return try {
            // Has no package restriction, so the system picks any handler for the url, and the
            // result is false when there is none.
            playerActivity.startActivity(Intent(
                Intent.ACTION_VIEW,
                requireNonNull(url.toUri())
            ))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JavascriptInterface
    fun PipOpen(): Boolean {
        DebugLog.d("WebAppInterfaceSystem.PipOpen()")

        // False when the system refuses picture in picture or the call fails.
        return runCatching {
            // Built with default parameters, so no aspect ratio or actions are set here.
            playerActivity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }.onFailure {
            DebugLog.wtf("WebAppInterfaceSystem.PipOpen() failed", it)
        }.getOrDefault(false)
    }

    @JavascriptInterface
    fun SetScreenOrientationSensor(state: String) {
        DebugLog.d("WebAppInterfaceSystem.SetScreenOrientationSensor($state)")

        // Comparisons are exact, so any other string, including "Landscape", unlocks rotation with
        // FULL_USER.
        if (state == "landscape") {
            // Sensor landscape allows both landscape directions, while USER_PORTRAIT follows the
            // user's rotation lock.
            playerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            DebugLog.d("WebAppInterfaceSystem - SCREEN_ORIENTATION_SENSOR_LANDSCAPE")
        } else if (state == "portrait") {
            playerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            DebugLog.d("WebAppInterfaceSystem - SCREEN_ORIENTATION_USER_PORTRAIT")
        } else {
            playerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            DebugLog.d("WebAppInterfaceSystem - SCREEN_ORIENTATION_FULL_USER")
        }
    }

    @JavascriptInterface
    fun SetVolumeButtonDisable(state: Boolean) {
        disabledVolume = state
    }

    @JavascriptInterface
    fun ShareContent(title: String, text: String) {
        DebugLog.d("WebAppInterfaceSystem.ShareContent($title, $text)")
        // title is used only as the chooser heading; only text goes into the shared content.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        // A chooser is shown even when a single app could handle the text.
        playerActivity.startActivity(Intent.createChooser(intent, title))
    }

    /**
     * Accepts a type and does nothing with it.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @JavascriptInterface
    @Deprecated("")
    fun SwitchPlayer(type: String) {
    }

    @JavascriptInterface
    fun SyncCookie() {
        val cookieManager = CookieManager.getInstance()
        // Writes cookies held in memory to persistent storage so they survive a process restart.
        cookieManager.flush()
    }

    @JavascriptInterface
    @Deprecated("Use ForceUpdateAPK instead")
    fun UpdateAPK() = DebugLog.d("WebAppInterfaceSystem.UpdateAPK() - deprecated - do nothing now")

    @JavascriptInterface
    fun VolumeGet(): Int {
        // The get, max and set volume methods all work on STREAM_MUSIC, so their values share one
        // scale.
        val audioManager = playerActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        DebugLog.d("VolumeGet " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    @JavascriptInterface
    fun VolumeGetMax(): Int {
        val audioManager = playerActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    @JavascriptInterface
    fun VolumeSet(volume: Int) {
        val audioManager = playerActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Flags 0 means no volume UI and no sound accompany the change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        DebugLog.d("VolumeSet $volume")
    }

    @JavascriptInterface
    fun VolumeSetMute(mute: Boolean) {
        DebugLog.d("VolumeSetMute " + if (mute) "1" else "0")
        // For example, at volume 7 a mute saves 7 and sets 0. A second mute reads 0 and keeps 7,
        // and unmute restores 7. If no mute ever saw a non-zero level, unmute sets 1.
        if (mute) {
            // A second mute keeps the level saved by the first.
            VolumeGet().let { if (it > 0) lastvolume = it }
            VolumeSet(0)
        } else {
            if (lastvolume == 0) {
                lastvolume = 1
            }
            VolumeSet(lastvolume)
        }
    }

    @JavascriptInterface
    fun controlSystemUI(showStatusBar: Boolean, showNavigationBar: Boolean): Boolean {
        DebugLog.d("WebAppInterfaceSystem.controlSystemUi($showStatusBar, $showNavigationBar)")
        // true is returned at once, before the posted UI change has run.
        playerActivity.runOnUiThread {
            playerActivity.controlSystemUI(showStatusBar, showNavigationBar)
        }
        return true
    }

    @JavascriptInterface
    @Suppress("unused", "UNUSED_PARAMETER")
    fun firebaseLogEvent(eventName: String, value: Any) {
        DebugLog.d("WebAppInterfaceSystem.firebaseSetUser($eventName. $value)")
    }

    @JavascriptInterface
    @Suppress("unused")
    fun firebaseSetConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        DebugLog.d("WebAppInterfaceSystem.firebaseSetConsent()")
        // Forwards the four consent flags unchanged and in the same order.
        ConfigProviderLocator.firebaseSetConsent(analyticsStorage, adStorage, adUserData, adPersonalization)
    }

    @JavascriptInterface
    @Suppress("unused")
    fun firebaseSetUserId(userId: String) {
        DebugLog.d("WebAppInterfaceSystem.firebaseSetUser($userId)")
        ConfigProviderLocator.firebaseSetUserId(userId)
    }

    @JavascriptInterface
    @Suppress("unused")
    fun firebaseSetUserProperty(name: String, value: String) {
        DebugLog.d("WebAppInterfaceSystem.firebaseSetUser($name, $value)")
        ConfigProviderLocator.firebaseSetUserProperty(name, value)
    }

    @JavascriptInterface
    fun deleteLocalStorage(key: String?) {
        // A null key is ignored. A rejected delete or an exception is only logged, because the
        // page gets no result from this call.
        if (key == null) return
        try {
            if (!storage.delete(key)) {
                DebugLog.e("WebAppInterfaceSystem.deleteLocalStorage was not accepted")
            }
        } catch (e: Exception) {
            DebugLog.e("WebAppInterfaceSystem.deleteLocalStorage failed", e)
        }
    }

    @JavascriptInterface
    fun getAdvertisingID(): String? {
        return try {
            // getAdvertisingIdInfo blocks and may not run on the main thread, and bridge calls
            // come on a background thread. Any Throwable yields null, which the page sees as null.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (th : Throwable) {
            DebugLog.e("WebAppInterfaceSystem.getAdvertisingID failed", th)
            null
        }
    }

    @JavascriptInterface
    fun getDeviceBuildInfo(): String {
        // Reflects every public static field of Build, such as MODEL, into one JSON object,
        // reading each with get(null). Fields of nested classes such as Build.VERSION are not
        // included, and array values become JSON arrays.
        return JSONObject(Build::class.java.fields.filter { Modifier.isStatic(it.modifiers) }.associate { it.name to it[null] }).toString()
    }

    @JavascriptInterface
    fun getFirebaseAppInstanceId(): String? {
        DebugLog.d("WebAppInterfaceSystem.getFirebaseAppInstanceId()")
        return ConfigProviderLocator.firebaseGetAppInstanceId()
    }

    /**
     * The value as a JSON string, or "null" when the key is not set.
     */
    @JavascriptInterface
    fun getLocalStorage(key: String?): String {
        // A null key, a missing key and a storage exception all end as null. A stored abc is
        // returned as "\"abc\"" and a miss as "null", so the page can JSON.parse either result.
        val value = try {
            key?.let { storage.getString(it) }
        } catch (e: Exception) {
            DebugLog.e("WebAppInterfaceSystem.getLocalStorage failed", e)
            null
        }
        return if (value != null) JSONObject.quote(value) else JSONObject.NULL.toString()
    }

    @JavascriptInterface
    fun hasLocalStorage(key: String?): Boolean {
        // A null key or a storage failure both report false, the same as an absent key.
        if (key == null) return false
        return try {
            storage.contains(key)
        } catch (e: Exception) {
            DebugLog.e("WebAppInterfaceSystem.hasLocalStorage failed", e)
            false
        }
    }

    @JavascriptInterface
    fun hasNotificationPermission(): Boolean {
        val manager = NotificationManagerCompat.from(context)
        // Reflects the app-wide notification switch only; individual channels are not checked.
        return manager.areNotificationsEnabled()
    }

    @JavascriptInterface
    fun keepScreenOn(active: Boolean) {
        DebugLog.d("WebAppInterfaceSystem.keepScreenOn($active)")
        // Window flags must be changed on the UI thread, so the change is posted and the call
        // returns before it happens.
        playerActivity.runOnUiThread {
            if (active) {
                playerActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                playerActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * The stored keys as a JSON array.
     */
    @JavascriptInterface
    fun listLocalStorage(): String {
        val array = JSONArray()
        try {
            // If iteration fails partway, the keys added so far are still returned, and otherwise
            // "[]".
            storage.getKeys().forEach { array.put(it) }
        } catch (e: Exception) {
            DebugLog.e("WebAppInterfaceSystem.listLocalStorage failed", e)
        }
        return array.toString()
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(sticky = true)
    fun onNewTokenEvent(event: NewTokenEvent) {
        DebugLog.d("WebAppInterfaceSystem.onNewTokenEvent()")
        // The token is placed between single quotes inside the script text passed to the page.
        playerActivity.evaluateJavascript("classSystem.onNewToken('${event.token}')") {
            DebugLog.d("WebAppInterfaceSystem.onNewToken() - DONE")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onPlayerPauseEvent(event: PlayerPauseEvent) {
        // A pause is forwarded only while in picture in picture mode; outside it this event is
        // ignored here, and the version check guards the mode query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playerActivity.isInPictureInPictureMode) {
            DebugLog.d("WebAppInterfaceSystem.PipPause()")
            playerActivity.evaluateJavascript("classSystem.PipPause()") {
                DebugLog.d("classSystem.PipPause()")
            }
        }
    }

    @Subscribe
    fun onPlayerPipCloseEvent(event: PlayerPipCloseEvent) {
        DebugLog.d("WebAppInterfaceSystem.PipClose()")
        // isForceClose is written into the script as the literal true or false, and the event is
        // forwarded regardless of mode.
        playerActivity.evaluateJavascript("classSystem.PipClose(${event.isForceClose})") {
            DebugLog.d("classSystem.PipClose(${event.isForceClose})")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onPlayerPlayEvent(event: PlayerPlayEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playerActivity.isInPictureInPictureMode) {
            DebugLog.d("WebAppInterfaceSystem.PipPlay()")
            playerActivity.evaluateJavascript("classSystem.PipPlay()") {
                DebugLog.d("classSystem.PipPlay()")
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onPlayerSkipToNextEvent(event: PlayerSkipToNextEvent) {
        DebugLog.d("WebAppInterfaceSystem.onPlayerSkipToNextEvent()")

        // Skip events are forwarded to the page in every mode, with no picture in picture check.
        playerActivity.evaluateJavascript("classSystem.NextPorad()") {
            DebugLog.d("classSystem.NextPorad()")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onPlayerSkipToPreviousEvent(event: PlayerSkipToPreviousEvent) {
        DebugLog.d("WebAppInterfaceSystem.onPlayerSkipToPreviousEvent()")

        playerActivity.evaluateJavascript("classSystem.PrevPorad()") {
            DebugLog.d("classSystem.PrevPorad()")
        }
    }

    @JavascriptInterface
    fun openNotificationPreferences() {
        DebugLog.d("WebAppInterfaceSystem.openNotificationPreferences()")

        try {
            // From O the app's own notification settings screen opens; earlier versions open the
            // app details screen, identified by a package URI.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                }
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:" + context.packageName)
                }
            }

            playerActivity.startActivity(intent)
        } catch (th: ActivityNotFoundException) {
            DebugLog.e("WebAppInterfaceSystem.openNotificationPreferences() - Activity not found", th)
        }
    }

    /**
     * The isRegistered check lets repeated calls do nothing, since EventBus throws when the same
     * subscriber registers twice.
     */
    fun registerEventBus() {
        DebugLog.d("WebAppInterfaceSystem.initEventBus()")

        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    @JvmOverloads
    @JavascriptInterface
    fun requestNotificationPermission(forced: Boolean = false) {
        // Below TIRAMISU there is no runtime notification permission to request, so nothing
        // happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        playerActivity.runOnUiThread {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Unless forced, when the system wants a rationale, the page is asked to show its
                // own explanation and no system dialog appears. A forced call always goes to the
                // system request.
                if (!forced && ActivityCompat.shouldShowRequestPermissionRationale(playerActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                    if (ConfigProviderLocator.isDebugMode()) {
                        Toast.makeText(context, "Notification permission rationale required", Toast.LENGTH_SHORT).show()
                    }
                    playerActivity.evaluateJavascript("classSystem.showNotificationPermissionRationale(); ", null)
                    return@runOnUiThread
                }
                // The user's answer is delivered to the activity's permission result callback
                // under this request code.
                ActivityCompat.requestPermissions(playerActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }
    }

    @JavascriptInterface
    fun setErrorScreenEnabled(enabled: Boolean) {
        // The setting is saved asynchronously, so it may not be stored yet when the log line runs.
        context.getSettings().setErrorHandlingEnabledAsync(enabled)
        DebugLog.d("WebAppInterfaceSystem.setErrorScreenEnabled($enabled)")
    }

    /**
     * False when the key or value is missing or the value cannot be stored.
     */
    @JavascriptInterface
    fun setLocalStorage(key: String?, value: String?): Boolean {
        if (key == null || value == null) return false
        return try {
            // Returns whatever put reports, and false on any exception.
            storage.put(key, value)
        } catch (e: Exception) {
            DebugLog.e("WebAppInterfaceSystem.setLocalStorage failed", e)
            false
        }
    }

    @JavascriptInterface
    fun setPipEnabled(enabled: Boolean) {
        DebugLog.d("WebAppInterfaceSystem.setPipEnabled($enabled)")
        // Only passes the flag to the activity; this class keeps no copy.
        playerActivity.setPipEnabled(enabled)
    }

    /**
     * Mirrors registerEventBus, so calling it when the subscriber is not registered does nothing.
     */
    fun unRegisterEventBus() {
        DebugLog.d("WebAppInterfaceSystem.initEventBus()")

        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }
}
