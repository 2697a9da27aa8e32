/*
 * Hosts a web portal page in a transparent WebView layered over the video view of a bound
 * PlayerService, and lets the page steer native features through four JavaScript bridges
 * registered in onCreate. Control runs both ways: the page calls bridge methods that reach back
 * into this activity to lay out the video view, toggle picture in picture or prepare cast, while
 * the activity pushes pause, resume and every key event into the page with evaluateJavascript. The
 * page URL arrives asynchronously from the source selector, and the service arrives later through
 * the ServiceConnection, so playerService is null until binding completes. Cast state lives in
 * public fields that prepareCast and the session listener keep current.
 */
package cz.zaltarex.lepsitv

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Point
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.activity.addCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.core.PlayerService
import cz.zaltarex.lepsitv.core.WebAppInterfaceCast
import cz.zaltarex.lepsitv.core.WebAppInterfaceOffline
import cz.zaltarex.lepsitv.core.WebAppInterfacePlayer
import cz.zaltarex.lepsitv.core.WebAppInterfaceSystem
import cz.zaltarex.lepsitv.event.PlayerPipCloseEvent
import cz.zaltarex.lepsitv.fallback.SourceItem
import cz.zaltarex.lepsitv.helpers.PipHelper
import cz.zaltarex.lepsitv.helpers.activityBinding
import cz.zaltarex.lepsitv.lib.databinding.ActivityPlayBinding
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The player screen: the portal page in a WebView, driving the app through the classSystem,
 * classPlayer, classCast and classOffline bridges, over PlayerService's video view.
 */
class PlayerActivity : ProjectBaseActivity() {

    /**
     * Delegated to activityBinding with the generated inflate function; webview and
     * mediaRouteButton below read their views through it on every access instead of holding their
     * own references.
     */
    private val binding: ActivityPlayBinding by activityBinding(this, ActivityPlayBinding::inflate)

    val webview: WebView
        get() = binding.webView

    val mediaRouteButton: MediaRouteButton
        get() = binding.mediaRouteButton

    /**
     * Size of the video view in pixels, as last set by the page.
     */
    val sizePlayer = Point()

    /**
     * Written only by the connection, since the setter is private: null until onServiceConnected
     * runs and null again after onServiceDisconnected.
     */
    var playerService: PlayerService? = null
        private set

    /**
     * prepareCast fills these from the session manager, and CastSessionListener rewrites them
     * whenever a session starts, resumes, suspends or ends.
     */
    var castSession: CastSession? = null
    var remoteConnected = false
    /**
     * Both stay null until prepareCast gets a CastContext; if Cast is unavailable they are never
     * set.
     */
    var router: MediaRouter? = null
    var mediaRouteSelector: MediaRouteSelector? = null

    /**
     * Kept as fields because onDestroy releases them and PageClient registers the system bridge's
     * event bus after each page load.
     */
    private lateinit var systemInterface: WebAppInterfaceSystem
    private lateinit var playerInterface: WebAppInterfacePlayer
    /**
     * Read by onUserLeaveHint and false until the page calls setPipEnabled, so picture in picture
     * stays off by default.
     */
    private var pipEnabled = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast assumes the service returns its PlayerService.LocalBinder; the service is
            // then handed this layout's video view to render into.
            playerService = (service as PlayerService.LocalBinder).getService().also {
                it.setPlayerView(binding.videoView)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Android calls this when the service's process goes away unexpectedly, not on
            // unbindService.
            playerService = null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page reads keys itself (classSystem.ControllerKey), so Back never leaves the screen.
        onBackPressedDispatcher.addCallback(this) {}

        // The player's own controls are hidden because the page draws the interface; the
        // transparent WebView background lets the video show through wherever the page leaves
        // pixels clear.
        binding.videoView.useController = false
        webview.setBackgroundColor(Color.TRANSPARENT)
        // The page and its bridges need JavaScript and DOM storage; playback without a user
        // gesture lets the page start media from script, and compatibility mode allows some
        // insecure content inside a secure page.
        webview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webview.webViewClient = PageClient()
        systemInterface = WebAppInterfaceSystem(this)
        // The names are the global objects the page script calls, such as classSystem.Ready() in
        // PageClient, so renaming one breaks those calls.
        webview.addJavascriptInterface(systemInterface, "classSystem")
        playerInterface = WebAppInterfacePlayer(this)
        webview.addJavascriptInterface(playerInterface, "classPlayer")
        webview.addJavascriptInterface(WebAppInterfaceCast(this), "classCast")
        // The offline bridge gets lifecycleScope, so its coroutines are cancelled when this
        // activity is destroyed.
        webview.addJavascriptInterface(WebAppInterfaceOffline(applicationContext, lifecycleScope), "classOffline")
        webview.requestFocus()

        // BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so
        // playerService is still null when onCreate returns.
        bindService(Intent(this, PlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        // Nothing loads until the source selector calls back with its chosen SourceItem.
        ConfigProviderLocator.provideSourceSelector(this).loadWithCallback(::loadPage)
    }

    /**
     * Fills the item's URL template, adds the extras this screen was opened with (such as a
     * recommendation's id) and loads the page.
     */
    private fun loadPage(sourceItem: SourceItem) {
        // An item without appUrl returns without loading any page.
        val template = sourceItem.appUrl ?: return
        var uri = ConfigProviderLocator.urlParamProvider.getUrlWithTemplate(template)
        // Intent extras, such as the id from createIntent, are added by the parameter provider;
        // without extras the templated URL is used as is.
        intent.extras?.let { uri = ConfigProviderLocator.urlParamProvider.addAdditionalParameters(uri, it) }
        DebugLog.d("PlayerActivity.loadPage($uri)")
        webview.loadUrl(uri.toString())
    }

    override fun onDestroy() {
        // Undoes the EventBus registration made in onPageFinished, releases the player bridge and
        // unbinds the service before the framework's own teardown runs.
        systemInterface.unRegisterEventBus()
        playerInterface.release()
        unbindService(serviceConnection)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The script returns nothing, so the callback only logs.
        evaluateJavascript("(function() { classSystem.Pause(); })()") { DebugLog.d("classSystem.Pause()") }
    }

    override fun onResume() {
        super.onResume()
        evaluateJavascript("(function() { classSystem.Unpause(); })()") { DebugLog.d("classSystem.Unpause()") }
    }

    /**
     * Every key goes to the page first; the mute key stops there.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_UP maps to keyappup; ACTION_DOWN and ACTION_MULTIPLE both become keyappdown.
        val action = if (event.action == KeyEvent.ACTION_UP) "keyappup" else "keyappdown"
        // For example, pressing the D-pad centre sends ControllerKey(23, 'keyappdown', scanCode)
        // before the framework sees the key; the null callback ignores the page's answer.
        evaluateJavascript("(function() { classSystem.ControllerKey(${event.keyCode}, '$action', '${event.scanCode}'); })()", null)
        // Mute is consumed so the system never acts on it; Escape reports the key as unhandled and
        // skips the activity's own dispatch; every other key continues normally once the page has
        // seen it.
        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) return true
        if (event.keyCode == KeyEvent.KEYCODE_ESCAPE) return false
        return super.dispatchKeyEvent(event)
    }

    fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Callers on any thread, such as the JavaScript bridge thread, can use this, because
        // WebView calls must run on the UI thread.
        runOnUiThread { webview.evaluateJavascript(script, callback) }
    }

    /**
     * Places the video at the page's coordinates, converted to pixels; with all four at 0 the
     * video fills the screen behind the page.
     */
    fun setPlayerViewPosition(x: Int, y: Int, w: Int, h: Int) {
        // Page values are density-independent units; multiplying by density gives pixels, and
        // toInt truncates toward zero.
        val density = resources.displayMetrics.density
        val left = (x * density).toInt()
        // Top moves down by 1.5 units and height shrinks by the same amount; at density 2, y = 10
        // and h = 100 give top (10 + 1.5) * 2 = 23 and height (100 - 1.5) * 2 = 197.
        val top = ((y + 1.5) * density).toInt()
        val width = (w * density).toInt()
        val height = ((h - 1.5) * density).toInt()
        val params: RelativeLayout.LayoutParams
        // The sum decides, not each value: with all four at 0 and density 2, top is 3 and height
        // is -3, so the sum is 0 and the full-screen branch runs.
        if (left + top + width + height > 0) {
            // The video is raised above the WebView so it shows in the page's box.
            binding.videoView.bringToFront()
            params = RelativeLayout.LayoutParams(width, height)
            params.setMargins(left, top, 0, 0)
            sizePlayer.set(width, height)
        } else {
            // In full screen, the WebView goes back on top so the page overlays the video; the
            // root's size is 0 before its first layout pass.
            webview.bringToFront()
            params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            sizePlayer.set(binding.root.width, binding.root.height)
        }
        binding.videoView.layoutParams = params
        DebugLog.d("PlayerActivity.setPlayerViewPosition($left,$top,$width,$height)")
    }

    /**
     * As [setPlayerViewPosition], with the video raised by z pixels and its corners rounded by a
     * radius of r pixels.
     */
    fun setPositionPlayerZ(x: Int, y: Int, w: Int, h: Int, z: Int, r: Int) {
        // The z value and the outline persist on the view, so a later plain setPlayerViewPosition
        // call keeps them; the outline reads the view's size on each query, so it follows later
        // resizes.
        setPlayerViewPosition(x, y, w, h)
        binding.videoView.translationZ = z.toFloat()
        binding.videoView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, r.toFloat())
            }
        }
        // Corners are clipped only for a positive radius; a radius of 0 or less leaves square
        // corners.
        binding.videoView.clipToOutline = r > 0
    }

    /**
     * Frames the video in the screen for the page's ratio: "4:3", "16:9", "16:9:zoom" (16:9 in a
     * 4:3 frame), or "" for the stream's own ratio.
     */
    fun setPlayerViewSize(ratio: String) {
        // The root's current size is used, so before layout both values are 0 and every size and
        // padding comes out as 0.
        val screenWidth = binding.root.width
        val screenHeight = binding.root.height
        // frameWidth is the width the video is centred in; for 16:9:zoom the integer division
        // comes first, so 1920 gives 640 * 4 = 2560 and 1000 gives 333 * 4 = 1332.
        val (ratioWidth, ratioHeight, frameWidth) = when (ratio) {
            "4:3" -> Triple(4, 3, screenWidth)
            "16:9" -> Triple(16, 9, screenWidth)
            "16:9:zoom" -> Triple(16, 9, screenWidth / 3 * 4)
            else -> Triple(0, 0, screenWidth)
        }
        var paddingLeft = 0
        var paddingTop = 0
        // Fits by height, then by width if that overflows, with integer division throughout. At
        // 1920x1080, 4:3 gives width 1440 and left padding 240. At 1280x1024, 16:9 first gives
        // 1808, then falls back to 1280x720 with top padding 152.
        if (ratioWidth > 0) {
            var videoHeight = screenHeight
            var videoWidth = videoHeight / ratioHeight * ratioWidth
            if (videoWidth > frameWidth) {
                videoWidth = frameWidth
                videoHeight = videoWidth / ratioWidth * ratioHeight
            }
            paddingTop = (screenHeight - videoHeight) / 2
            paddingLeft = (frameWidth - videoWidth) / 2
            sizePlayer.set(videoWidth, videoHeight)
        }
        // An empty ratio wraps content and fits the stream's own ratio, with no padding and
        // sizePlayer unchanged; any other string fills the parent and stretches the picture into
        // the box left inside the padding.
        val size = if (ratio.isEmpty()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        binding.videoView.layoutParams = RelativeLayout.LayoutParams(size, size).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        binding.videoView.resizeMode = if (ratio.isEmpty()) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
        binding.videoView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
    }

    /**
     * With picture in picture enabled, leaving the screen shrinks it into a window.
     */
    fun setPipEnabled(enabled: Boolean) {
        pipEnabled = enabled
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Any exception the platform throws on entering picture in picture is logged instead of
        // ending the screen.
        if (pipEnabled && PipHelper.isPipSupported(this)) {
            runCatching { enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }
                .onFailure { DebugLog.e("PlayerActivity.onUserLeaveHint() - picture in picture failed", it) }
        }
    }

    /**
     * Leaving picture in picture tells the page whether the window was closed (the screen is
     * stopped then) or opened back to full screen.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (!isInPictureInPictureMode) {
            // The event carries true when the lifecycle is below STARTED at this callback, and
            // false when the activity is started or resumed.
            EventBus.getDefault().post(PlayerPipCloseEvent(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)))
        }
    }

    /**
     * Sets up the route button and the session listener, then tells the cast bridge it may detect
     * devices.
     */
    fun prepareCast(castInterface: WebAppInterfaceCast) {
        // getSharedInstance throws when Cast is unavailable; the method then returns with the cast
        // fields unset, and the bridge is never told it is initialised.
        val castContext = try {
            CastContext.getSharedInstance(this)
        } catch (e: Exception) {
            DebugLog.e("PlayerActivity.prepareCast() - Cast is not available", e)
            return
        }
        router = MediaRouter.getInstance(this)
        mediaRouteSelector = castContext.mergedSelector
        // Connects the route button to the Cast route selector, so tapping it lists Cast devices.
        CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)
        // Each call registers another listener, so every session change reaches all listeners
        // registered so far.
        castContext.sessionManager.addSessionManagerListener(CastSessionListener(castInterface), CastSession::class.java)
        // Picks up a session that already exists before this call, so the bridge starts with the
        // right connection state.
        castSession = castContext.sessionManager.currentCastSession
        remoteConnected = castSession?.isConnected == true
        castInterface.setInitialized(true)
    }

    /**
     * Start and resume count as connected. A failed start is reported without changing any state.
     * End, suspend and a failed resume all count as disconnected. The in-progress callbacks are
     * ignored.
     */
    private inner class CastSessionListener(private val castInterface: WebAppInterfaceCast) : SessionManagerListener<CastSession> {
        private fun connected(session: CastSession) {
            castSession = session
            remoteConnected = true
            castInterface.ConnectSuccessful()
        }

        private fun ended() {
            castSession = null
            remoteConnected = false
            castInterface.setDisconnected()
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) = connected(session)

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = connected(session)

        override fun onSessionStartFailed(session: CastSession, error: Int) = castInterface.ConnectFailed()

        override fun onSessionEnded(session: CastSession, error: Int) = ended()

        override fun onSessionSuspended(session: CastSession, reason: Int) = ended()

        override fun onSessionResumeFailed(session: CastSession, error: Int) = ended()

        override fun onSessionStarting(session: CastSession) {}

        override fun onSessionEnding(session: CastSession) {}

        override fun onSessionResuming(session: CastSession, sessionId: String) {}
    }

    /**
     * Reports the page's readiness, takes errors to the restart screen unless the page turned it
     * off (classSystem.setErrorScreenEnabled), and hands the page's events once it has loaded.
     */
    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            DebugLog.d("PlayerActivity.onPageFinished($url)")
            // The event bus is registered only once the page has loaded, so the page's events are
            // delivered only when it can receive them.
            systemInterface.registerEventBus()
            // Only a synchronous exception from evaluateJavascript opens the restart screen; a
            // page that answers anything but true is only logged.
            try {
                // The result arrives JSON-encoded, so a boolean true is the string "true";
                // anything else, including "null", leaves the progress bar visible.
                view.evaluateJavascript("(function() { return classSystem.Ready(); })()") { value ->
                    if (value == "true") {
                        binding.progressBar.visibility = View.GONE
                    } else {
                        DebugLog.d("PlayerActivity.onPageFinished() - not ready")
                    }
                }
            } catch (e: Exception) {
                DebugLog.d("PlayerActivity.onPageFinished() - not ready")
                openRestartScreen()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            DebugLog.e("PlayerActivity.onReceivedError: $errorCode $description $failingUrl")
            openRestartScreen()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Only main-frame failures count, so failed images or scripts inside the page are
            // ignored.
            @Suppress("DEPRECATION")
            if (request.isForMainFrame) onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            DebugLog.e("PlayerActivity.onReceivedHttpError: ${errorResponse.statusCode}")
            // Only server errors of 500 and up on the main document lead to a restart; a 404 for
            // the page, or any status for a subresource, is only logged.
            if (errorResponse.statusCode >= 500 && request.isForMainFrame) {
                openRestartScreen()
            }
        }
    }

    private fun openRestartScreen() {
        // Runs in lifecycleScope, so a check still pending when the activity is destroyed is
        // cancelled and opens nothing.
        lifecycleScope.launch {
            if (getSettings().isErrorHandlingEnabled()) {
                RestartActivity.start(this@PlayerActivity)
            }
        }
    }

    companion object {
        /**
         * Opens the screen with a recommendation's id, which the page gets as a URL parameter.
         */
        private const val EXTRA_ID = "id"

        fun start(activity: Activity) {
            // CLEAR_TOP closes the screens above an existing PlayerActivity in the task instead of
            // stacking a second one; NO_ANIMATION skips the transition. No extras are added, so
            // the page URL gets none.
            val intent = Intent(activity, PlayerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }

        /**
         * NEW_TASK lets a context that is not an activity, such as a service, start this screen.
         */
        fun createIntent(context: Context, id: String): Intent =
            Intent(context, PlayerActivity::class.java).putExtra(EXTRA_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
