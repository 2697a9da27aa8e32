/*
 * Supplies the app's configuration: URL parameters, the user agent string, a shared HTTP client
 * and a source selector. It also forwards the user's identity, properties and consent choices to
 * Firebase Analytics and Crashlytics. onUserKeyChanged passes the new key to firebaseSetUserId and
 * then posts a sticky event, so subscribers that register later still receive the latest key.
 */
package cz.zaltarex.lepsitv

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.util.Util
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.zaltarex.lepsitv.core.UrlParamProvider
import cz.zaltarex.lepsitv.event.NewUserKeyEvent
import cz.zaltarex.lepsitv.fallback.AbstractSourceSelector
import cz.zaltarex.lepsitv.helpers.UserAgentInterceptor
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class ProjectConfigProvider(val context: Context) : ConfigProvider {
    /**
     * The extra parameters form a single "store" entry.
     */
    override val urlParamProvider: UrlParamProvider = ProjectUrlParamProvider(context, mapOf("store" to if ("release".lowercase() == "huawei") "huawei" else ""))

    override val httpUserAgent: String = Util.getUserAgent(context, "LepsiTV")

    /**
     * Built on first access and reused after that; it uses 10-second connect and read timeouts,
     * and the interceptor adds httpUserAgent to every request.
     */
    override val httpClient: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .followRedirects(true)
            .retryOnConnectionFailure(true)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(httpUserAgent))
            .build()
    }

    override fun isDebugMode(): Boolean = false

    override fun onUserKeyChanged(newUserKey: String) {
        firebaseSetUserId(newUserKey)
        EventBus.getDefault().postSticky(NewUserKeyEvent(newUserKey))
    }

    override fun getAppPackageName(): String = "cz.zaltarex.lepsitv"

    override fun firebaseSetConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean,
    ) {
        // Each flag maps to GRANTED or DENIED; for example, (true, false, false, true) grants
        // analytics storage and ad personalization and denies ad storage and ad user data.
        FirebaseAnalytics.getInstance(context)
            .setConsent(
                mapOf(
                    ANALYTICS_STORAGE to consentStatus(analyticsStorage),
                    AD_STORAGE to consentStatus(adStorage),
                    AD_USER_DATA to consentStatus(adUserData),
                    AD_PERSONALIZATION to consentStatus(adPersonalization),
                )
            )
    }

    private fun consentStatus(granted: Boolean): ConsentStatus {
        return if (granted) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    override fun firebaseSetUserId(userId: String) {
        // The id is recorded both as the Analytics user id and as a "userId" user property, and is
        // also saved through the settings without waiting.
        FirebaseAnalytics.getInstance(context).setUserId(userId)
        FirebaseAnalytics.getInstance(context).setUserProperty("userId", userId)
        context.getSettings().setUserIdAsync(userId)
    }

    override fun firebaseSetUserProperty(name: String, value: String) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value)
        // The same name and value are mirrored into Crashlytics custom keys, so they appear with
        // crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey(name, value)
    }

    override fun firebaseGetAppInstanceId(): String? {
        // Blocks the calling thread until the app instance ID task completes; the result can be
        // null.
        return runBlocking {
            FirebaseAnalytics.getInstance(context).appInstanceId.await()
        }
    }

    override fun provideSourceSelector(activity: AppCompatActivity): AbstractSourceSelector {
        // The !! operator throws if the URL parameters have no "device" entry.
        return ProjectSourceSelector(activity.lifecycle, urlParamProvider.getParameters()["device"]!!)
    }
}
