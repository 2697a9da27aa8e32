/*
 * Contract through which shared code obtains app-specific configuration, networking setup and a
 * per-activity source selector, and forwards analytics consent and user identity to Firebase.
 */
package cz.zaltarex.lepsitv

import androidx.appcompat.app.AppCompatActivity
import cz.zaltarex.lepsitv.core.UrlParamProvider
import cz.zaltarex.lepsitv.fallback.AbstractSourceSelector
import okhttp3.OkHttpClient

interface ConfigProvider {

    fun getAppPackageName(): String
    val urlParamProvider: UrlParamProvider
    fun isDebugMode(): Boolean
    val httpClient: OkHttpClient
    val httpUserAgent: String
    fun provideSourceSelector(activity: AppCompatActivity): AbstractSourceSelector
    fun firebaseSetConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    )

    fun firebaseSetUserId(userId: String)
    fun firebaseSetUserProperty(name: String, value: String)
    /**
     * Nullable, so callers must cope with there being no instance id.
     */
    fun firebaseGetAppInstanceId(): String?
    fun onUserKeyChanged(newUserKey: String)
}
