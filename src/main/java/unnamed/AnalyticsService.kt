/*
 * Implements the Analytics interface over Firebase Analytics and shared app services. Consent
 * flags, user ids and name/value pairs go to FirebaseAnalytics. User ids also go to CrashReporter
 * and, through setUserId, out on EventBus. The class owns one SharedStorage and one lazily built
 * OkHttpClient, which callers reach through the getters.
 */
package unnamed

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient

class AnalyticsService(val context: Context) : Analytics {
    /**
     * The client is built on the first getHttpClient call and then reused for every later call.
     */
    private val httpClient by lazy { createHttpClient() }

    // The store flag is set only for Huawei build types.
    private val storage = SharedStorage(
        context, mapOf("store" to if ("release".lowercase(Locale.ROOT).contains("huawei")) "huawei" else "")
    )

    val appName = ResourceUtils.getString(context, "SampleApp")

    override fun isDebug(): Boolean {
        return false
    }

    /**
     * The pair is stored as a Firebase user property, not sent as an event, and is also recorded
     * in LogManager.
     */
    override fun logEvent(name: String, value: String) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value)
        LogManager.getInstance().record(name, value)
    }

    override fun createLifecycleBinder(owner: LifecycleHost): Binder {
        // The cast throws if the stored "device" value is missing or is not a String.
        return LifecycleBinder(owner.lifecycle, storage.values["device"] as String)
    }

    override fun setConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        val consentSettings: MutableMap<ConsentType, ConsentStatus> = LinkedHashMap()
        consentSettings[ConsentType.ANALYTICS_STORAGE] = analyticsStorage.toConsentStatus()
        consentSettings[ConsentType.AD_STORAGE] = adStorage.toConsentStatus()
        consentSettings[ConsentType.AD_USER_DATA] = adUserData.toConsentStatus()
        consentSettings[ConsentType.AD_PERSONALIZATION] = adPersonalization.toConsentStatus()

        FirebaseAnalytics.getInstance(context).setConsent(consentSettings)
    }

    override fun getHttpClient(): OkHttpClient {
        return httpClient
    }

    override fun getStorage(): Storage {
        return storage
    }

    /**
     * Unlike a direct call to updateUserId, this also posts a UserIdEvent so EventBus subscribers
     * learn of the new id.
     */
    override fun setUserId(userId: String) {
        updateUserId(userId)
        EventBus.getDefault().post(UserIdEvent(userId))
    }

    override fun updateUserId(userId: String) {
        FirebaseAnalytics.getInstance(context).setUserId(userId)
        FirebaseAnalytics.getInstance(context).setUserProperty("userId", userId)
        CrashReporter.getInstance(context).userId = userId
    }

    /**
     * This blocks the calling thread until the Firebase task completes, and await rethrows the
     * task's failure.
     */
    override fun getAppInstanceId(): String {
        return runBlocking {
            FirebaseAnalytics.getInstance(context).appInstanceId.await()
        }
    }

    override fun getAppPackage(): String {
        return "com.example.sampleapp"
    }

    fun Boolean.toConsentStatus() = if (this) ConsentStatus.GRANTED else ConsentStatus.DENIED

    /**
     * Each request passes through a HeaderInterceptor built with appName, with a 10 second connect
     * timeout and a 10 second read timeout.
     */
    private fun createHttpClient() = okhttp3.OkHttpClient().newBuilder()
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .addInterceptor(HeaderInterceptor(appName = appName))
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
}
