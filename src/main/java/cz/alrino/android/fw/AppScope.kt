/*
 * Application-wide coroutine scope whose context is created on first read, under the object's
 * lock. Calling init again cancels the previous context, so coroutines launched from it are
 * cancelled and later reads return the new context.
 */
package cz.alrino.android.fw

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Aplikační scope; kontext se vytvoří líně při prvním přístupu.
 * Opětovné [init] zruší předchozí kontext.
 */
@Suppress("MemberVisibilityCanBePrivate")
object AppScope : CoroutineScope {

    private var coroutineContextInternal: CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        @Synchronized get() {
            if (coroutineContextInternal == null) {
                init()
            }
            return coroutineContextInternal!!
        }

    fun init() {
        // SupervisorJob keeps one failed child from cancelling its siblings or the scope.
        init(SupervisorJob() + CoroutineName("AppScope") + Dispatchers.Default)
    }

    @Synchronized
    fun init(context: CoroutineContext) {
        if (coroutineContextInternal != null) {
            coroutineContextInternal!!.cancel()
        }
        coroutineContextInternal = context
    }
}
