/*
 * Supplies two channel helpers. callbackFlow suspends a producer until its channel closes and then
 * runs a cleanup listener. produce starts a ProducerCoroutine over a new Channel and returns it as
 * the receiving side. The file-level suppression lets the code reach internal kotlinx.coroutines
 * members such as ProducerCoroutine and newCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun ProducerScope<*>.callbackFlow(closeListener: () -> Unit) {
    // This must run in the producer's own job. Otherwise it logs a failure and returns without
    // waiting and without calling closeListener.
    if (kotlin.coroutines.coroutineContext[Job] !== this) {
        GservicesLog.fail("awaitClose() can only be invoked from the producer context")
        return
    }

    try {
        // This resumes when the channel closes. Cancellation also ends the wait, and the finally
        // block runs closeListener in both cases. A channel accepts only one invokeOnClose
        // handler.
        suspendCancellableCoroutine<Unit> { continuation ->
            this.invokeOnClose {
                continuation.resume(Unit)
            }
        }
    } finally {
        closeListener()
    }
}

fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    // With the default capacity of 0 the channel is a rendezvous channel, so each send suspends
    // until a receiver takes the element.
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newCoroutineContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newCoroutineContext, channel)
    if (onCompletion != null) {
        // The handler gets null on normal completion, or else the exception that ended the
        // coroutine.
        coroutine.invokeOnCompletion(handler = onCompletion)
    }
    coroutine.start(start, coroutine, block)
    // The coroutine is both the job and the channel, so cancelling the returned channel cancels
    // the producer.
    return coroutine
}
