/*
 * Process-wide ConfigProvider that forwards every call to one implementation registered at
 * runtime, so code can reach configuration without receiving it. setImplementation must run first,
 * and property getters re-read the delegate on each access.
 */
package cz.zaltarex.lepsitv

import androidx.appcompat.app.AppCompatActivity
import cz.zaltarex.lepsitv.core.UrlParamProvider
import cz.zaltarex.lepsitv.fallback.AbstractSourceSelector
import okhttp3.OkHttpClient

object ConfigProviderLocator : ConfigProvider {

    /**
     * Because this is lateinit, any forwarded call before setImplementation throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var provider: ConfigProvider

    /**
     * Replaces any earlier implementation; calls made afterwards go to the new one.
     */
    fun setImplementation(configProvider: ConfigProvider) {
        this.provider = configProvider
    }

    override fun getAppPackageName(): String {
        return provider.getAppPackageName()
    }

    override val urlParamProvider: UrlParamProvider
        get() = provider.urlParamProvider

    override fun isDebugMode(): Boolean {
        return provider.isDebugMode()
    }

    /**
     * Not cached: each read returns whatever client the current implementation supplies.
     */
    override val httpClient: OkHttpClient
        get() = provider.httpClient

    override val httpUserAgent: String
        get() = provider.httpUserAgent

    override fun provideSourceSelector(activity: AppCompatActivity): AbstractSourceSelector {
        return provider.provideSourceSelector(activity)
    }

    override fun firebaseSetConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        provider.firebaseSetConsent(analyticsStorage, adStorage, adUserData, adPersonalization)
    }

    override fun firebaseSetUserId(userId: String) {
        provider.firebaseSetUserId(userId)
    }

    override fun firebaseSetUserProperty(name: String, value: String) {
        provider.firebaseSetUserProperty(name, value)
    }

    override fun firebaseGetAppInstanceId(): String? {
        return provider.firebaseGetAppInstanceId()
    }

    override fun onUserKeyChanged(newUserKey: String) {
        // Forwards the new key only; the locator keeps no state besides the delegate.
        provider.onUserKeyChanged(newUserKey)
    }

}
