/*
 * Shows a screen on restart or lost connection that checks reachability each time it resumes and
 * closes itself after a randomised delay. Result 10 asks the caller to restart, which Retry, Back
 * and the timer all return; Exit and a reported return of the network close with RESULT_CANCELED.
 * The companion's start() opens the screen for a result and keeps a process-wide pending flag so
 * repeated calls open it only once; onPause clears that flag.
 */
package cz.zaltarex.lepsitv

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cz.alrino.android.fw.AppScope
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.helpers.NetworkStateReceiver
import cz.zaltarex.lepsitv.helpers.activityBinding
import cz.zaltarex.lepsitv.lib.databinding.ActivityRestartBinding
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Base and random spread of the automatic close, in ms. */
private object RestartTiming {
    /**
     * With these values the delay in startAutoRestartTimer falls between 25 000 and 35 000 ms.
     */
    fun autoRestartTimeout() = 30_000L

    fun autoRestartRandom() = 10_000L
}

/** Activity shown during restart or when the network is not available. */
class RestartActivity : ProjectBaseActivity() {

    private val binding: ActivityRestartBinding by activityBinding(this, ActivityRestartBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press finishes with the same result as the restart button.
        onBackPressedDispatcher.addCallback(this) {
            setResult(10)
            finish()
        }

        // Initial D-pad focus lands on Exit, not on a button that asks for a restart.
        binding.btnExit.requestFocus()

        startAutoRestartTimer()

        // Q and later open the internet connectivity panel; older versions open the TV settings
        // network screen by explicit class. If that activity is missing the Wi-Fi settings are
        // tried, and if those fail too the click only logs.
        binding.btnSetupConnection.setOnClickListener { view ->
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val intent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                    this.startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setClassName(
                        "com.android.tv.settings",
                        "com.android.tv.settings.connectivity.NetworkActivity",
                    )
                    this.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                try {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    this.startActivity(intent)
                } catch (e: Exception) {
                    DebugLog.w("No network settings activity found")
                }
            }
        }

        binding.btnExit.setOnClickListener { view ->
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.btnRetry.setOnClickListener { view ->
            setResult(10)
            finish()
        }
    }

    override fun onPause() {
        DebugLog.d("RestartActivity.onPause()")
        super.onPause()
        // Clears the pending flag so start() can open the screen again once this one leaves the
        // foreground.
        restarting = false
    }

    override fun onOffline() {
    }

    /**
     * A returned connection closes the screen without asking for a restart.
     */
    override fun onOnline() {
        super.onOnline()
        DebugLog.d("RestartActivity.onOnline()")
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Runs on the IO dispatcher and is true only for a 2xx response; an IOException counts as no
     * connection, while other exceptions reach the caller. use closes the response on every path.
     */
    private suspend fun verifyConnection(): Boolean = withContext(Dispatchers.IO) {
        try {
            val request: Request =
                Request.Builder().url("https://google.com").get().build()
            ConfigProviderLocator.httpClient.newCall(request)
                .execute().use { response ->
                    val result = response.isSuccessful
                    DebugLog.d("RestartActivity.callGoogleServer(): success: $result")
                    result
                }
        } catch (e: IOException) {
            DebugLog.w("RestartActivity.callGoogleServer(): failed", e)
            false
        }
    }

    private fun startAutoRestartTimer() {
        lifecycleScope.launch {
            // The block starts on each resume and is cancelled on each pause, so the check and the
            // timer run afresh whenever the screen returns to the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                DebugLog.d("RestartActivity - connection verification")
                binding.txtError.setText(R.string.conn_verifying)
                val available = verifyConnection()
                if (available) {
                    binding.txtError.setText(R.string.conn_available)
                    binding.btnSetupConnection.visibility = View.INVISIBLE
                } else {
                    binding.txtError.setText(R.string.conn_not_available)
                    binding.btnSetupConnection.visibility = View.VISIBLE
                }

                do {
                    // Base minus half the spread plus a random share of it, e.g. 30 000 - 5 000 +
                    // 10 000 × 0.3 = 28 000 ms.
                    val timeout =
                        RestartTiming.autoRestartTimeout() - RestartTiming.autoRestartRandom() / 2 +
                            (RestartTiming.autoRestartRandom() * Math.random()).toLong()
                    DebugLog.d("RestartActivity - automatic restart after $timeout ms")
                    delay(timeout)
                    // The timer closes with restart code 10, as Retry does. The loop ends once
                    // the pause triggered by finish() cancels this block.
                    setResult(10)
                    finish()
                } while (isActive)
            }
        }
    }

    companion object {

        /**
         * Pending flag shared by start(), onPause and the no-connection branch.
         */
        private var restarting = false

        /** Opens the restart screen from [activity] unless a call is already pending. */
        fun start(activity: Activity) {
            // The flag is set before the coroutine runs, so a second call made while the
            // connection check is pending is logged and ignored.
            if (!isRestartPending()) {
                setRestartPending(true)
                AppScope.launch {
                    val hasInternet = NetworkStateReceiver.isConnectionAvailable(activity)
                    // The screen opens only when a connection is reported; otherwise the flag is
                    // cleared so that a later call may open it.
                    if (hasInternet) {
                        DebugLog.d("RestartActivity.call()")
                        val intent = Intent(activity, RestartActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        // Request code 0; the caller receives result 10 or RESULT_CANCELED.
                        activity.startActivityForResult(intent, 0)
                    } else setRestartPending(false)
                }
            } else DebugLog.d("RestartActivity.call() - duplicated call")
        }

        fun isRestartPending() = restarting

        fun setRestartPending(newValue: Boolean) {
            restarting = newValue
        }
    }
}
