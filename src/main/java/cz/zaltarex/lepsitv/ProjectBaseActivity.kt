/*
 * A base activity that watches connectivity while it is in the foreground and finishes itself when
 * a child activity returns EXIT_RESULT_CODE. onPostResume registers it as the NetworkStateReceiver
 * callback, and onPause removes that registration. Going offline schedules message 1 on
 * mLateHandler, which reaches onOfflineLate after OFFLINE_CHECK_TIMEOUT seconds. Coming back
 * online cancels that message, and onStop clears every pending message. onRestart and onPostResume
 * share mRestartCalled so that one restart reports a missing connection only once.
 */
package cz.zaltarex.lepsitv

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.helpers.NetworkStateReceiver

open class ProjectBaseActivity : AppCompatActivity(), NetworkStateReceiver.OfflineCallback,
    Handler.Callback {
    /**
     * onRestart sets this and onPostResume clears it; because onRestart runs before onPostResume,
     * an offline state found on restart is not reported a second time.
     */
    private var mRestartCalled = false
    /**
     * The handler runs on the main looper with this activity as its callback, so delayed messages
     * are handled in handleMessage on the UI thread.
     */
    var mLateHandler = Handler(Looper.getMainLooper(), this)

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A started activity that finishes with code 10 makes this activity finish as well.
        if (resultCode == EXIT_RESULT_CODE) {
            finish()
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Applied only on API 35 and newer; returning CONSUMED stops the insets from reaching
        // child views, so only the content root adds the padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(android.R.id.content)) { v: View, insets: WindowInsetsCompat ->
                // Pad the content by the system bar insets so it is not drawn under them
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    override fun onOffline() {
        DebugLog.d("ProjectBaseActivity.onOffline()")
        if (ConfigProviderLocator.isDebugMode()) {
            Toast.makeText(this, "OFFLINE", Toast.LENGTH_SHORT).show()
        }
        // For example, a timeout of 15 gives a delay of 15 * 1000 = 15000 ms for the what=1
        // message.
        mLateHandler.sendMessageDelayed(mLateHandler.obtainMessage(1), (OFFLINE_CHECK_TIMEOUT * 1000).toLong())
    }

    fun onOfflineLate() {
        DebugLog.d("ProjectBaseActivity.onOfflineLater(), is connection already: " + NetworkStateReceiver.isConnectionAvailable(applicationContext))
    }

    override fun onOnline() {
        DebugLog.d("ProjectBaseActivity.onOnline()")
        if (ConfigProviderLocator.isDebugMode()) {
            Toast.makeText(this, "ONLINE", Toast.LENGTH_SHORT).show()
        }
        // Dropping the pending what=1 message means onOfflineLate runs only when no onOnline
        // arrives within the timeout.
        mLateHandler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback and disabling the receiver keeps connectivity events from reaching
        // a paused activity.
        NetworkStateReceiver.setCallBack(null).enable(applicationContext, false)
    }

    final override fun onPostResume() {
        super.onPostResume()
        NetworkStateReceiver.setCallBack(this).enable(applicationContext, true)
        // Skipped right after a restart, because onRestart has already checked the connection.
        if (!NetworkStateReceiver.isConnectionAvailable(applicationContext) && !mRestartCalled) {
            onOffline()
        }
        mRestartCalled = false
    }

    final override fun onRestart() {
        DebugLog.d("ProjectBaseActivity.onRestart()")
        super.onRestart()
        if (!NetworkStateReceiver.isConnectionAvailable(applicationContext)) {
            onOffline()
        }
        mRestartCalled = true
    }

    override fun onStart() {
        DebugLog.d("ProjectBaseActivity.onStart()")
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The null token removes all callbacks and messages, so no late offline check fires after
        // the activity stops.
        mLateHandler.removeCallbacksAndMessages(null)
    }

    fun controlSystemUI(showStatusBar: Boolean, showNavigationBar: Boolean) {
        val windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.decorView)
        if (showStatusBar) {
            windowInsetsControllerCompat.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.captionBar())
        } else {
            windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.captionBar())
        }
        if (showNavigationBar) {
            windowInsetsControllerCompat.show(WindowInsetsCompat.Type.navigationBars())
        } else {
            windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.navigationBars())
        }
        // Hidden bars reappear for a while when the user swipes from the screen edge.
        windowInsetsControllerCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            onOfflineLate()
        }
        // Returns true for every message, including what values other than 1.
        return true
    }

    companion object {
        const val OFFLINE_CHECK_TIMEOUT = 15

        const val EXIT_RESULT_CODE: Int = 10
    }
}
