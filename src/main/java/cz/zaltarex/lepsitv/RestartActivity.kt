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
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import unnamed.ActivityRestartBinding
import unnamed.AppServices
import unnamed.BackgroundScope
import unnamed.ConnectionCheckers
import unnamed.LibStrings
import unnamed.Logger
import unnamed.RestartTiming
import unnamed.activityBinding

/** Activity shown during restart or when the network is not available. */
class RestartActivity : OnlineStatusActivity() {

    private val binding: ActivityRestartBinding by activityBinding(this, ActivityRestartBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press finishes with the same result as the restart button.
        onBackPressedDispatcher.addCallback(this) {
            setResult(10)
            finish()
        }

        binding.cancelButton.requestFocus()

        startAutoRestartTimer()

        binding.networkSettingsButton.setOnClickListener { view ->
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
                    Logger.warn("No network settings activity found")
                }
            }
        }

        binding.cancelButton.setOnClickListener { view ->
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.restartButton.setOnClickListener { view ->
            setResult(10)
            finish()
        }
    }

    override fun onPause() {
        Logger.d("RestartActivity.onPause()")
        super.onPause()
        // Clears the shared flag so a later start() can open this screen again.
        restarting = false
    }

    /**
     * Going offline keeps the screen open.
     */
    override fun onOffline() {
    }

    override fun onOnline() {
        // Reconnecting closes the screen with RESULT_CANCELED, so no restart is requested.
        super.onOnline()
        Logger.d("RestartActivity.onOnline()")
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Runs on IO. A non-2xx response or an IOException both count as no connection.
     */
    private suspend fun verifyConnection(): Boolean = withContext(Dispatchers.IO) {
        try {
            val request: Request =
                Request.Builder().url("https://google.com").get().build()
            AppServices.httpClient().newCall(request)
                .execute().use { response ->
                    val result = response.isSuccessful
                    Logger.d("RestartActivity.callGoogleServer(): success: $result")
                    result
                }
        } catch (e: IOException) {
            Logger.w("RestartActivity.callGoogleServer(): failed", e)
            false
        }
    }

    private fun startAutoRestartTimer() {
        lifecycleScope.launch {
            // The block is cancelled on pause, which also cancels the delay. It reruns with a
            // fresh check on every resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                Logger.d("RestartActivity - connection verification")
                binding.statusText.setText(LibStrings.conn_verifying)
                val available = verifyConnection()
                if (available) {
                    binding.statusText.setText(LibStrings.conn_available)
                    binding.networkSettingsButton.visibility = View.INVISIBLE
                } else {
                    binding.statusText.setText(LibStrings.conn_not_available)
                    binding.networkSettingsButton.visibility = View.VISIBLE
                }

                do {
                    // The delay is jittered around the base. With base 30000 and random 10000 it
                    // falls between 25000 and 35000 ms.
                    val timeout =
                        RestartTiming.autoRestartTimeout() - RestartTiming.autoRestartRandom() / 2 +
                            (RestartTiming.autoRestartRandom() * Math.random()).toLong()
                    Logger.d("RestartActivity - automatic restart after $timeout ms")
                    delay(timeout)
                    // The timer closes with RESULT_CANCELED, not restart code 10. The loop ends
                    // once the pause triggered by finish() cancels this block.
                    setResult(RESULT_CANCELED)
                    finish()
                } while (isActive)
            }
        }
    }

    companion object {

        /**
         * A single flag shared by all callers.
         */
        private var restarting = false

        /** Opens the restart screen from [activity] unless a call is already pending. */
        fun start(activity: Activity) {
            if (!isRestartPending()) {
                // The flag is set before the async check, so calls made during the check are
                // rejected.
                setRestartPending(true)
                BackgroundScope.launch {
                    val hasInternet = ConnectionCheckers.from(activity).isConnected()
                    // The screen opens only when a connection is reported.
                    if (hasInternet) {
                        Logger.d("RestartActivity.call()")
                        val intent = Intent(activity, RestartActivity::class.java)
                        intent.addFlags(65536)
                        activity.startActivityForResult(intent, 0)
                    }
                }
            } else Logger.d("RestartActivity.call() - duplicated call")
        }

        fun isRestartPending() = restarting

        fun setRestartPending(newValue: Boolean) {
            restarting = newValue
        }
    }
}
