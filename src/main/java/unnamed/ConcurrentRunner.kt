package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

// Collects all sources concurrently; once every source has produced a value, the latest values
// are passed to [combine] after each batch of received updates.
suspend fun runAll(
    flow: FlowCollector<Any?>,
    sources: Array<Flow<Any?>>,
    closeListener: () -> Array<Any?>?,
    combine: suspend (FlowCollector<Any?>, Array<Any?>) -> Unit,
) {
    uy0.a {
        val n = sources.size
        // With no sources, combine is never called.
        if (n == 0) return@a

        val results = arrayOfNulls<Any>(n)
        // A slot still holding f52.b has no value yet; active counts such slots.
        results.fill(f52.b)

        val channel = Channel<IndexedValue<Any?>>(n)
        val nameCount = AtomicInteger(n)

        for (i in 0 until n) {
            launch {
                try {
                    sources[i].collect { value ->
                        channel.send(IndexedValue(i, value))
                        // Yield after each send so one fast source does not starve the others.
                        yield()
                    }
                } finally {
                    // the last source to finish closes the channel
                    if (nameCount.decrementAndGet() == 0) {
                        channel.close()
                    }
                }
            }
        }

        // round in which each source last delivered a value
        val nameArray: ByteArray = ByteArray(n)
        var initialValue: Byte = 0
        var active = n

        while (true) {
            ++initialValue
            // A closed channel means every source has finished.
            var item = channel.receiveCatching().getOrNull() ?: break // channel closed → exit

            while (true) {
                var name = item.index

                if (results[name] === f52.b) active--
                results[name] = item.value

                // same source already seen this round → wait for next round
                if (nameArray[name] == initialValue) break
                nameArray[name] = initialValue

                // Drain what is already queued without suspending.
                item = channel.tryReceive().getOrNull() ?: break
            }

            // Combine runs only after every source has delivered at least once.
            if (active == 0) {
                val closeFunc = closeListener()

                if (closeFunc == null) {
                    combine(flow, results)
                } else {
                    // A non-null array from closeListener receives a copy; otherwise combine gets
                    // the live array, which later updates overwrite.
                    val arrayRef = results.copyInto(closeFunc)
                    combine(flow, arrayRef)
                }
            }
        }
    }
}
