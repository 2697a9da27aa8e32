/*
 * Sets up logging, crash reporting, push token delivery and device info at startup, but only in
 * the process named after the package. DebugLog is wired to Crashlytics: exceptions lose their
 * leading logger frames and are recorded, and non-verbose messages become breadcrumb lines. The
 * push token arrives asynchronously and reaches listeners through a sticky EventBus event. Device
 * keys and run counters are written synchronously before the uncaught-exception handler is
 * replaced and recommendations are initialised.
 */
package cz.zaltarex.lepsitv

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.analytics.HiAnalytics
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.event.NewTokenEvent
import cz.zaltarex.lepsitv.tv.RecommendationSupport
import java.util.LinkedList
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus

class ProjectApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Any other process of the app returns here, so instance stays null there and none of the
        // setup below runs.
        if (isOtherPackage(getCurrentProcessName())) return

        instance = this

        DebugLog.setDebug(false)
        DebugLog.setTag("TVAPPx")
        DebugLog.addListener(object : DebugLog.Listener {
            override fun onException(
                tag: String,
                msg: String,
                t: DebugLog.LoggedException,
                tr: Throwable,
            ) {
                try {
                    // Leading frames of ProjectApp and DebugLog are stripped from both throwables,
                    // so the report starts at the code that logged.
                    removeUnwantedStackTrace(t, this@ProjectApp::class.java, DebugLog::class.java)
                    removeUnwantedStackTrace(tr, this@ProjectApp::class.java, DebugLog::class.java)
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (e: Exception) {
                    Log.wtf("TVAPPx", "CRITICAL - Reporting failed", e)
                }
            }

            override fun onMessage(lvl: DebugLog.Level, tag: String, msg: String) {
                // Levels compare by enum order, so every level above VERBOSE is forwarded as the
                // first letter of its name, the tag and the message, e.g. "W/tag msg" for a level
                // whose name starts with W.
                if (lvl > DebugLog.Level.VERBOSE) {
                    val c = lvl.name.substring(0, 1)
                    FirebaseCrashlytics.getInstance().log("$c/$tag $msg")
                }
            }
        })

        ConfigProviderLocator.setImplementation(ProjectConfigProvider(applicationContext))

        FirebaseMessaging.getInstance().token.addOnCompleteListener(::logPushToken)

        if ("release".lowercase().contains("huawei")) {
            val analytics = HiAnalytics.getInstance(this)
            analytics.setAnalyticsEnabled(true)
        }

        reportDeviceInfo()
        // Installed after the device keys are set and replaces the default handler for every
        // thread of this process.
        Thread.setDefaultUncaughtExceptionHandler(AppCrashlyticsExceptionHandler(applicationContext))

        RecommendationSupport(applicationContext).init()
    }

    private fun isOtherPackage(currentProcessName: String?): Boolean {
        return packageName != currentProcessName
    }

    /**
     * On Android P and later the platform gives the name directly; earlier versions look up this
     * pid among the running processes and fall back to the package name, which counts as the main
     * process.
     */
    private fun getCurrentProcessName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }

        val myPid = Process.myPid()
        val packageName = packageName
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.runningAppProcesses?.find { it.pid == myPid }?.let {
            return it.processName
        }
        return packageName
    }

    /**
     * Strips, in place on t, leading frames whose class name contains the simple name of any given
     * class, stopping at the first frame that matches none or when one frame is left. Example:
     * DebugLog.e, ProjectApp$onCreate$1.onException, Player.play keeps only Player.play. Matching
     * is by substring, so ProjectAppHelper frames are stripped too.
     */
    fun removeUnwantedStackTrace(t: Throwable, vararg classes: Class<*>) {
        try {
            // first cleanup own Log class from stacktrace
            val list = LinkedList(listOf(*t.stackTrace))
            mloop@ while (list.size > 1) {
                val firstClassName = list[0].className
                val secondClassName = list[1].className
                // A matching frame called directly from framework code is kept, so stripping never
                // leaves the trace starting at an android or com.android frame.
                if (secondClassName.startsWith("android") || secondClassName.startsWith("com.android")) break

                for (cln in classes) {
                    if (firstClassName.contains(cln.simpleName)) {
                        list.removeAt(0)
                        continue@mloop
                    }
                }
                break
            }
            t.stackTrace = list.toTypedArray()
        } catch (e: Exception) {
            DebugLog.w("ExceptionUtil.removeUnwantedClassesFromStacktraceTop() failed", e)
        }
    }

    private fun reportDeviceInfo() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("buildFingerprint", Build.FINGERPRINT)
        crashlytics.setCustomKey("buildProduct", Build.PRODUCT)
        crashlytics.setCustomKey("buildModel", Build.MODEL)
        crashlytics.setCustomKey("buildHardware", Build.HARDWARE)
        crashlytics.setCustomKey("buildFlavor", "release")

        // Blocks the calling thread until this run is counted and storage is read, so the keys are
        // set before onCreate continues.
        runBlocking {
            // Incremented before reading, so runCounter is read after this run's increment.
            getSettings().incrementRunCounter()
            val storageUserId = getSettings().getUserId()
            // A missing user id is reported as "unknown".
            crashlytics.setCustomKey("userId", storageUserId ?: "unknown")
            crashlytics.setCustomKey("runCounter", getSettings().getRunCounter())
            crashlytics.setCustomKey("crashCounter", getSettings().getCrashCounter())
        }
    }

    companion object {
        /**
         * Set only in onCreate of the main process; null before that and in any other process.
         */
        var instance: ProjectApp? = null
            private set

        private fun logPushToken(token: Task<String>) {
            // A failed token fetch is dropped and no NewTokenEvent is posted.
            if (!token.isSuccessful) return
            val currentPushToken = token.result
            DebugLog.log("ProjectApp.onCreate() - current push token: $currentPushToken")

            // Sticky, so the page's bridge still gets the token when it registers later.
            EventBus.getDefault().postSticky(NewTokenEvent(currentPushToken))
        }
    }
}
