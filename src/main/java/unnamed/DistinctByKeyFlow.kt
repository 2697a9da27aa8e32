/*
 * Passes upstream values on but drops each value whose key is equivalent to the key of the last
 * emitted value, so only consecutive repeats are removed.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Marks that no key has been seen yet.
private object NotSet

class DistinctByKeyFlow<T, K>(
    @JvmField val upstream: Flow<T>,
    @JvmField val keySelector: (T) -> K,
    @JvmField val areEquivalent: (K, K) -> Boolean,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // The state is local to each collect call, so every collection starts fresh. The sentinel
        // lets a null key still be compared.
        var previousKey: Any? = NotSet
        upstream.collect { value ->
            val key = keySelector(value)
            // For example, the keys 1, 1, 2, 1 give the first, third and fourth values.
            if (previousKey !== NotSet && areEquivalent(previousKey as K, key)) {
                return@collect
            }
            previousKey = key
            collector.emit(value)
        }
    }
}
