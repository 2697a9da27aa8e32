/*
 * Stores app-wide preferences (a user id, run and crash counters, a home screen channel id) in a
 * preferences store backed by the file "app.settings". init must run before any other call here,
 * because each getter and setter uses the lateinit store. Reads take the first snapshot the store
 * emits, and writes go through updatePrefs. A corrupted file is logged and replaced with empty
 * preferences.
 */
package unnamed

import android.content.Context

object AppSettings {

    private lateinit var dataStore: PrefsDataStore

    private val userIdKey = PrefKeys.stringKey("userId")
    private val counterRunKey = PrefKeys.longKey("counterRun")
    private val counterCrashKey = PrefKeys.longKey("counterCrash")
    private val homeScreenChannelIdKey = PrefKeys.longKey("homeScreenDefaultChannelId")

    private fun createEmptyDataStore(exception: StoreCorruptionException): Prefs {
        Logger.error("Error while opening datastore 'app.settings'", exception)
        return PrefsFactory.empty()
    }

    private fun Context.getDataStoreFile() = applicationContext.dataStoreFile("app.settings")

    private suspend fun readDataStore() = dataStore.data.firstValue()

    fun init(context: Context) = apply {
        // The outer check skips locking once the store exists, and the inner check keeps a thread
        // that waited on the lock from creating a second store.
        if (!::dataStore.isInitialized) {
            synchronized(this) {
                if (!::dataStore.isInitialized) {
                    dataStore = PrefsStoreFactory.create(
                        corruptionHandler = CorruptionFallback(::createEmptyDataStore),
                        produceFile = { context.getDataStoreFile() },
                    )
                }
            }
        }
    }

    suspend fun getUserId(): String? = readDataStore()[userIdKey]

    suspend fun getRunCount(): Long = readDataStore()[counterRunKey] ?: 0

    suspend fun getCrashCount(): Long = readDataStore()[counterCrashKey] ?: 0

    /**
     * -1 marks "no channel stored", which hasHomeScreenChannelId relies on, so a stored -1 also
     * reads as unset.
     */
    suspend fun getHomeScreenChannelId(): Long = readDataStore()[homeScreenChannelIdKey] ?: -1

    suspend fun incrementRunCount() {
        // A missing counter counts as 0, so the first call stores 1.
        dataStore.updatePrefs { prefs -> prefs[counterRunKey] = (prefs[counterRunKey] ?: 0L) + 1 }
    }

    suspend fun incrementCrashCount() {
        dataStore
            .updatePrefs { prefs -> prefs[counterCrashKey] = (prefs[counterCrashKey] ?: 0L) + 1 }
    }

    suspend fun hasHomeScreenChannelId() = getHomeScreenChannelId() > -1

    suspend fun setHomeScreenChannelId(channelId: Long) {
        dataStore.updatePrefs { prefs -> prefs[homeScreenChannelIdKey] = channelId }
    }

    suspend fun setUserId(userId: String) {
        dataStore.updatePrefs { prefs -> prefs[userIdKey] = userId }
    }

    fun setUserIdAsync(userId: String) {
        // The caller does not wait for the write, so a getUserId made right after this may still
        // see the old value.
        AppCoroutines.scope.launchJob { setUserId(userId) }
    }
}
