/*
 * When a crash reaches the handler, it increments the crash counter in app settings and attaches
 * the updated count to Crashlytics as a custom key.
 */
package cz.zaltarex.lepsitv

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.zaltarex.lepsitv.core.CustomUncaughtExceptionHandler
import kotlinx.coroutines.runBlocking

class AppCrashlyticsExceptionHandler(
    private val context: Context
) : CustomUncaughtExceptionHandler() {
    override fun onCrash(t: Thread, e: Throwable) {
        // Blocks until the settings calls finish; any error is logged via Log.wtf rather than
        // leaving onCrash.
        runBlocking {
            try {
                context.getSettings().incrementCrashCounter()
                val fc = FirebaseCrashlytics.getInstance()
                val counter = context.getSettings().getCrashCounter().toLong()
                fc.setCustomKey("CrashCounter", counter)
            } catch (e: Throwable) {
                // naked catch
                Log.wtf("TVAPPx", "AppCrashlyticsExceptionHandler.onCrash() failed", e)
            }
        }
    }

}
