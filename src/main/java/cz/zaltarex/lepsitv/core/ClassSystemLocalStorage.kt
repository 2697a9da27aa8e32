/*
 * Keeps string key-value pairs in a Preferences DataStore. Writes are visible at once through an
 * in-memory overlay, and a background coroutine persists them later. put and delete record a
 * generation-stamped entry under the lock and signal a conflated channel. flush writes a snapshot
 * of the overlay in one DataStore edit, then drops each written entry unless a newer write has
 * replaced it. Reads check the overlay first and fall back to a blocking DataStore read.
 */
package cz.zaltarex.lepsitv.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import cz.alrino.android.fw.DebugLog
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class ClassSystemLocalStorage(
    private val dataStore: DataStore<Preferences>,
    ioScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineName("ClassSystemLocalStorage")
    ),
) {
    private val lock = Any()
    private val entries = mutableMapOf<String, StorageEntry>()
    /**
     * Conflated, so several commits made before flush wakes collapse into one signal, which is
     * enough because flush reads the whole map.
     */
    private val flushChannel = Channel<Unit>(Channel.CONFLATED)
    /**
     * Rises by one per commit. removeIfUnchanged compares it to tell whether a snapshot entry has
     * since been superseded.
     */
    private var generation = 0L
    private var active = true
    private val job: Job = ioScope.launch { flush() }

    init {
        // Any end of the flush job, whether cancellation or an exception, makes the storage
        // inactive and clears the overlay, so later commits return false.
        job.invokeOnCompletion { cause -> onCancelled(cause) }
    }

    private fun onCancelled(cause: Throwable?) {
        synchronized(lock) {
            active = false
            entries.clear()
            flushChannel.close()
        }
    }

    fun put(key: String, value: String): Boolean =
        commit { nextGeneration -> StorageEntry.Set(key, value, nextGeneration) }

    fun delete(key: String): Boolean =
        commit { nextGeneration -> StorageEntry.Delete(key, nextGeneration) }

    fun commit(factory: (Long) -> StorageEntry): Boolean {
        synchronized(lock) {
            if (!active || !job.isActive) {
                active = false
                entries.clear()
                flushChannel.close()
                return false
            }
            generation += 1
            val created = factory(generation)
            entries[created.key] = created

            // A failed send means the channel is closed and nothing will persist this entry, so it
            // is withdrawn. Its generation still matches because the lock is held.
            val signalled = flushChannel.trySend(Unit).isSuccess
            if (!signalled) {
                removeIfUnchanged(created)
                return false
            }
        }
        return true
    }

    fun getString(key: String): String? {
        synchronized(lock) {
            return when (val entry = entries[key]) {
                is StorageEntry.Set -> entry.value
                is StorageEntry.Delete -> null
                // With no overlay entry the key has no unpersisted change, so the stored value is
                // read. A read error gives null.
                null -> readValue<String?>(null, "get") { preferences -> preferences[stringPreferencesKey(key)] }
            }
        }
    }

    fun contains(key: String): Boolean {
        synchronized(lock) {
            return when (val entry = entries[key]) {
                is StorageEntry.Set -> true
                is StorageEntry.Delete -> false
                null -> readValue(false, "has") { preferences -> preferences.contains(stringPreferencesKey(key)) }
            }
        }
    }

    fun getKeys(): Array<String> {
        synchronized(lock) {
            val keys = readValue(
                defaultValue = emptySet<String>(),
                actionName = "list",
                reader = { preferences -> preferences.asMap().keys.map { it.name }.toSet() },
            ).toMutableSet()
            // The overlay is applied on top of the persisted keys. For example, stored {a, b} with
            // Delete(b) and Set(c) gives [a, c].
            for ((key, entry) in entries) {
                when (entry) {
                    is StorageEntry.Set -> keys += key
                    is StorageEntry.Delete -> keys -= key
                }
            }
            return keys.sorted().toTypedArray()
        }
    }

    private suspend fun flush() {
        while (true) {
            flushChannel.receive()
            // The snapshot is copied under the lock so the edit runs without it. Commits made
            // during the edit go into the map and signal another round.
            val pending = synchronized(lock) {
                entries.values.toList()
            }
            // An empty snapshot happens when earlier rounds already wrote and removed the entries
            // behind a later signal.
            if (pending.isEmpty()) continue

            var failure: Exception? = null
            try {
                dataStore.edit { preferences ->
                    for (entry in pending) {
                        when (entry) {
                            is StorageEntry.Set -> preferences[stringPreferencesKey(entry.key)] = entry.value
                            is StorageEntry.Delete -> preferences.remove(stringPreferencesKey(entry.key))
                        }
                    }
                }
            } catch (error: kotlinx.coroutines.CancellationException) {
                pending.forEach(::removeIfUnchanged)
                throw error
            } catch (error: Exception) {
                failure = error
            }

            // Entries are dropped even after a failed edit, so reads fall back to the stored
            // value. Example: snapshot Set(k,"x",5), then put(k,"y") makes generation 6 during the
            // edit, and k stays queued for the next round.
            pending.forEach(::removeIfUnchanged)
            failure?.let { error ->
                DebugLog.e("ClassSystemLocalStorage persistence failed", error)
            }
        }
    }

    fun removeIfUnchanged(entry: StorageEntry) {
        synchronized(lock) {
            val current = entries[entry.key]
            if (current?.generation == entry.generation) {
                entries.remove(entry.key)
            }
        }
    }

    fun <T> readValue(
        defaultValue: T,
        actionName: String,
        reader: (Preferences) -> T,
    ): T =
        try {
            // Blocks the calling thread until the first DataStore snapshot is available.
            runBlocking(Dispatchers.IO) {
                reader(dataStore.data.first())
            }
        } catch (error: Exception) {
            DebugLog.e("ClassSystemLocalStorage.$actionName failed", error)
            defaultValue
        }

    sealed interface StorageEntry {
        val key: String
        val generation: Long

        data class Set(
            override val key: String,
            val value: String,
            override val generation: Long,
        ) : StorageEntry

        data class Delete(
            override val key: String,
            override val generation: Long,
        ) : StorageEntry
    }

    companion object {
        @Volatile
        private var instance: ClassSystemLocalStorage? = null

        /**
         * Double-checked locking: the volatile field makes the fast path skip the lock once the
         * single instance exists, so all callers share one DataStore for the file.
         */
        fun obtain(context: Context): ClassSystemLocalStorage =
            instance ?: synchronized(this) {
                instance ?: ClassSystemLocalStorage(
                    dataStore = PreferenceDataStoreFactory.create(produceFile = { getStorageFile(context) }),
                ).also { instance = it }
            }

        private fun getStorageFile(context: Context): File =
            context.applicationContext.preferencesDataStoreFile("class-system.local-storage")
    }
}
