/*
 * Wraps collectors so they run under a given RunContext, and runs suspending transforms with that
 * context's thread state installed.
 */
package unnamed

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object FlowUtils {
    @JvmStatic
    fun ValueCollector.flowWithContext(context: RunContext): ValueCollector = buildFlowWithContext(context)

    // Runs transform on value with the thread state of context installed, restoring it afterwards.
    suspend fun <V, T> collectWithContext(
        context: RunContext, value: V, threadContextElements: Any? = ThreadContexts.countElements(context),
        transform: suspend (V) -> T
    ): T = suspendCoroutineUninterceptedOrReturn { continuation ->
        val threadState = ThreadContexts.updateState(context, threadContextElements)
        try {
            // The transform's result comes back directly, or COROUTINE_SUSPENDED if it suspends,
            // and the finally block restores the previous thread state in both cases and on
            // exceptions.
            transform.startCoroutineUninterceptedOrReturn(value, FrameContinuation(continuation, context))
        } finally {
            ThreadContexts.restoreState(context, threadState)
        }
    }

    /**
     * A PassThroughCollector is returned unwrapped.
     */
    fun ValueCollector.buildFlowWithContext(context: RunContext): ValueCollector =
        if (this !is PassThroughCollector) ContextBoundCollector(this, context) else this
}
