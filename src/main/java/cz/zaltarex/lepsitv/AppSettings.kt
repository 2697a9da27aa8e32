/*
 * Keeps the app's persistent settings in one Preferences DataStore file, which get opens once per
 * process and every other method then reads or writes. get must run before any other call, because
 * the other methods use the lateinit store, and Kotlin throws if it is read before it is set.
 * Getters read the first snapshot of the data flow and fill in a default for any missing key.
 * Setters write through edit, and the Async variants launch those setters on AppScope and return
 * at once.
 */
package cz.zaltarex.lepsitv

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import cz.alrino.android.fw.AppScope
import cz.alrino.android.fw.DebugLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

object AppSettings {
    private const val NAME: String = "app.settings"
    /**
     * Set only inside get, under the lock, and never replaced after that.
     */
    private lateinit var dataStore : DataStore<Preferences>

    internal val USER_ID = stringPreferencesKey("userId")
    internal val RUN_COUNTER = longPreferencesKey("counterRun")
    internal val CRASH_COUNTER = longPreferencesKey("counterCrash")
    internal val HOME_SCREEN_DEFAULT_CHANNEL_ID = longPreferencesKey("homeScreenDefaultChannelId")
    internal val ERROR_HANDLING_ENABLED = booleanPreferencesKey("errorHandlingEnabled")

    private fun settingsFile(context : Context) = context.applicationContext.preferencesDataStoreFile(NAME)
    /**
     * The unreadable file is replaced with empty preferences, so each getter falls back to its
     * default (0, -1, null or true) instead of the read failing.
     */
    private fun emptyPreferencesOnCorruption(e: CorruptionException) : Preferences  {
        DebugLog.wtf("Error while opening datastore '$NAME'", e)
        return emptyPreferences()
    }

    private suspend fun current() : Preferences {
        // Suspends until the first value is available and returns that snapshot, so a write made
        // after this read is not seen by the caller.
        return dataStore.data.first()
    }

    fun get(context: Context) : AppSettings {
        // The outer check avoids taking the lock once the store exists. The inner check stops two
        // threads that both passed the first check from creating two stores over the same file,
        // which DataStore does not allow.
        if (!AppSettings::dataStore.isInitialized) {
            synchronized(this) {
                if (!AppSettings::dataStore.isInitialized) {
                    dataStore = PreferenceDataStoreFactory.create(
                        corruptionHandler = ReplaceFileCorruptionHandler(AppSettings::emptyPreferencesOnCorruption),
                        produceFile = { settingsFile(context) })
                }
            }
        }
        return this
    }

    /**
     * The caller cannot tell when the value has been written, so a read made right after this call
     * may still see the old ID.
     */
    fun setUserIdAsync(userId: String) {
        AppScope.launch {
            setUserId(userId)
        }
    }

    fun setErrorHandlingEnabledAsync(enabled: Boolean) {
        AppScope.launch {
            setErrorHandlingEnabled(enabled)
        }
    }

    // ==== api

    suspend fun getCrashCounter() : Long {
        return current()[CRASH_COUNTER] ?: 0L
    }

    suspend fun getHomeScreenDefaultChannelId() : Long {
        // -1 marks "no channel stored", and isHomeScreenChannelCreated depends on that value.
        return current()[HOME_SCREEN_DEFAULT_CHANNEL_ID] ?: -1L
    }

    suspend fun getRunCounter() : Long {
        return current()[RUN_COUNTER] ?: 0L
    }

    suspend fun getUserId() : String? {
        return current()[USER_ID]
    }

    /**
     * Increments the crash counter.
     */
    suspend fun incrementCrashCounter() {
        // A missing key counts as 0, so the first call stores 1. The count is read inside the edit,
        // so two calls at once both count.
        dataStore.edit { settings ->
            settings[CRASH_COUNTER] = (settings[CRASH_COUNTER] ?: 0L) + 1L
        }
    }
    /**
     * Increments the run counter.
     */
    suspend fun incrementRunCounter() {
        dataStore.edit { settings ->
            settings[RUN_COUNTER] = (settings[RUN_COUNTER] ?: 0L) + 1L
        }
    }

    /**
     * Whether page errors open the restart screen; on until the page turns it off.
     */
    suspend fun isErrorHandlingEnabled(): Boolean {
        return current()[ERROR_HANDLING_ENABLED] ?: true
    }

    suspend fun isHomeScreenChannelCreated(): Boolean {
        // For example, a stored 0 gives true, while a missing key gives -1 and so false.
        return getHomeScreenDefaultChannelId() > -1L
    }

    suspend fun setErrorHandlingEnabled(enabled: Boolean) {
        dataStore.edit { settings ->
            settings[ERROR_HANDLING_ENABLED] = enabled
        }
    }

    /**
     * Storing -1 or any lower value makes isHomeScreenChannelCreated report false again.
     */
    suspend fun setHomeScreenDefaultChannelId(channelId: Long) {
        dataStore.edit { settings ->
            settings[HOME_SCREEN_DEFAULT_CHANNEL_ID] = channelId
        }
    }

    suspend fun setUserId(userId: String) {
        dataStore.edit { settings ->
            settings[USER_ID] = userId
        }
    }
}
