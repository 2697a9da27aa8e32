/*
 * On any broadcast, fills recommendations once on AppScope without waiting, so onReceive returns
 * at once.
 */
package cz.zaltarex.lepsitv.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.alrino.android.fw.AppScope
import kotlinx.coroutines.launch

class RunOnInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppScope.launch {
            try {
                // A null context throws here; the catch swallows it and every other failure, with
                // no retry.
                val recommendationSupport = RecommendationSupport(context!!)
                recommendationSupport.fillRecommendation()
            } catch (e: Throwable) {
                // failures are ignored
            }
        }
    }
}
