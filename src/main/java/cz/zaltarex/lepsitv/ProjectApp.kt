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
import cz.zaltarex.lepsitv.tv.RecommendationSupport
import java.util.LinkedList
import kotlinx.coroutines.runBlocking
import unnamed.AnalyticsService
import unnamed.AppServices
import unnamed.AppStorage
import unnamed.CrashHandler
import unnamed.EventDispatcher
import unnamed.Logger
import unnamed.PushTokenEvent

class ProjectApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // onCreate runs in every process of the app, so all setup below is done only in the
        // process named after the package. In any other process it is skipped and instance stays
        // null.
        if (isOtherPackage(getProcessName())) return

        instance = this

        Logger.setDebug(false)
        Logger.setTag("TVAPPx")
        Logger.addListener(object : Logger.Listener {
            override fun onException(
                tag: String,
                msg: String,
                t: Logger.LoggedException,
                tr: Throwable,
            ) {
                try {
                    // Leading frames of ProjectApp and Logger are stripped from both throwables,
                    // so the report starts at the code that logged.
                    removeUnwantedStackTrace(t, this@ProjectApp::class.java, Logger::class.java)
                    removeUnwantedStackTrace(tr, this@ProjectApp::class.java, Logger::class.java)
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (e: Exception) {
                    Log.wtf("TVAPPx", "CRITICAL - Reporting failed", e)
                }
            }

            override fun onMessage(lvl: Logger.Level, tag: String, msg: String) {
                // VERBOSE messages never reach Crashlytics. Others become breadcrumbs prefixed
                // with the first letter of the level name plus a slash, as in "V/tag".
                if (lvl > Logger.Level.VERBOSE) {
                    val c = lvl.name.substring(0, 1)
                    FirebaseCrashlytics.getInstance().log("$c/$tag $msg")
                }
            }
        })

        AppServices.registerAnalytics(AnalyticsService(applicationContext))

        FirebaseMessaging.getInstance().token.addOnCompleteListener(::logPushToken)

        if ("release".lowercase().contains("huawei")) {
            val analytics = HiAnalytics.getInstance(this)
            analytics.setAnalyticsEnabled(true)
        }

        reportDeviceInfo()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(applicationContext))

        RecommendationSupport(applicationContext).init()
    }

    private fun isOtherPackage(currentProcessName: String?): Boolean {
        return packageName != currentProcessName
    }

    private fun getProcessName(): String {
        // Before API 28 the pid is looked up among running processes. If the list is null or lacks
        // the pid, the package name is returned, so the process counts as the main one.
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
     * Leading frames are dropped while their class name contains the simple name of any given
     * class. This also matches nested and lambda classes. At least one frame is always kept, and
     * on failure the trace is left unchanged.
     */
    fun removeUnwantedStackTrace(t: Throwable, vararg classes: Class<*>) {
        try {
            // first cleanup own Log class from stacktrace
            val list = LinkedList(listOf(*t.stackTrace))
            mloop@ while (list.size > 1) {
                val firstClassName = list[0].className
                val secondClassName = list[1].className
                // Removal stops when the frame below is a framework frame, so the trace never
                // starts inside android code.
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
            Logger.w("ExceptionUtil.removeUnwantedClassesFromStacktraceTop() failed", e)
        }
    }

    private fun reportDeviceInfo() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("buildFingerprint", Build.FINGERPRINT)
        crashlytics.setCustomKey("buildProduct", Build.PRODUCT)
        crashlytics.setCustomKey("buildModel", Build.MODEL)
        crashlytics.setCustomKey("buildHardware", Build.HARDWARE)
        crashlytics.setCustomKey("buildFlavor", "release")

        // Blocks the calling thread until storage is loaded, so the keys are set before onCreate
        // continues.
        runBlocking {
            AppStorage.from(this@ProjectApp).load()
            val storageUserId = AppStorage.from(this@ProjectApp).userId()
            crashlytics.setCustomKey("userId", storageUserId ?: "unknown")
            crashlytics.setCustomKey("runCounter", AppStorage.from(this@ProjectApp).runCounter())
            crashlytics.setCustomKey("crashCounter", AppStorage.from(this@ProjectApp).crashCounter())
        }
    }

    companion object {
        /**
         * Null before onCreate and in every process other than the main one.
         */
        var instance: ProjectApp? = null
            private set

        private fun logPushToken(token: Task<String>) {
            // A failed token fetch is dropped and no PushTokenEvent is posted.
            if (!token.isSuccessful) return
            val currentPushToken = token.result
            Logger.log("ProjectApp.onCreate() - current push token: $currentPushToken")

            EventDispatcher.getDefault().post(PushTokenEvent(currentPushToken))
        }
    }
}
