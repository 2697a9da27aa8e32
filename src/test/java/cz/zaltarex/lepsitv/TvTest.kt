package cz.zaltarex.lepsitv

import android.content.Intent
import android.content.pm.PackageManager
import android.media.tv.TvContract
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import com.google.common.util.concurrent.Futures
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.event.NewUserKeyEvent
import cz.zaltarex.lepsitv.stubs.TvProviderStandIn
import cz.zaltarex.lepsitv.tv.RecommendationUpdateWorker
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Builds a JSON array with one object per id, joined by bare commas; items("a", "b") gives [{"id":
 * "a", "title": "Title a", ...},{"id": "b", ...}], and no ids give [].
 */
private fun items(vararg ids: String) = ids.joinToString(",", "[", "]") {
    """{"id": "$it", "title": "Title $it", "description": "About $it", "imageUrl": "https://www.tv-guide.example/$it.png"}"""
}

@RunWith(RobolectricTestRunner::class)
class TvTest {
    /**
     * Set anew in onATv; the tests read its channels and programs maps to see what the worker
     * wrote.
     */
    private lateinit var tvProvider: TvProviderStandIn

    @Before
    fun onATv() {
        // As in a new process, WorkManager starts through the app's InitializationProvider, which
        // Robolectric does not create by itself.
        for ((type, name) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance", AppInitializer::class.java to "sInstance")) {
            // With these fields left set, WorkManagerImpl.getInstance would hand back the previous
            // test's instance, bound to that test's application and database.
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cz.zaltarex.lepsitv.androidx-startup")
        tvProvider = Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
        // Makes the package manager report a leanback (TV) device to the code under test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        runBlocking { app.getSettings().setHomeScreenDefaultChannelId(-1) }
    }

    /**
     * Runs the worker as WorkManager does: made by its worker factory, with its executors.
     */
    private fun runWorker(): ListenableWorker.Result {
        val workManager = WorkManagerImpl.getInstance(app)
        // The progress and foreground updaters return finished futures at once, so a report from
        // the worker never waits.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            workManager.configuration.executor, workManager.workTaskExecutor, workManager.configuration.workerFactory,
            ProgressUpdater { _, _, _ -> Futures.immediateFuture(null) }, ForegroundUpdater { _, _, _ -> Futures.immediateFuture(null) },
        )
        // Goes through the configured factory, with a reflective fallback, so the worker gets the
        // same dependencies as one that WorkManager makes.
        val worker = workManager.configuration.workerFactory.createWorkerWithDefaultFallback(
            app, RecommendationUpdateWorker::class.java.name, parameters,
        ) as RecommendationUpdateWorker
        // The result comes straight from doWork, bypassing WorkManager's scheduling and
        // constraints.
        return runBlocking { worker.doWork() }
    }

    private fun programTitles() = tvProvider.programs.values.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) }

    @Test
    fun theWorkerFillsTheAppsChannelOnceWithTheItems() {
        serve("www.tv-guide.example", "index.html", items("a", "b", "c"))
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // single() fails if the run wrote no channel or more than one.
        val (channelId, channel) = tvProvider.channels.entries.single().toPair()
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE))
        assertEquals(app.getString(R.string.channel_title), channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertTrue(tvProvider.logo(channelId).length() > 0)
        assertEquals(listOf("Title a", "Title b", "Title c"), programTitles())
        val first = tvProvider.programs.values.first()
        assertEquals(channelId, first.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))
        // The first item carries the highest possible weight.
        assertEquals(Int.MAX_VALUE, first.getAsInteger(TvContract.PreviewPrograms.COLUMN_WEIGHT))
        assertEquals(PlayerActivity.createIntent(app, "a").toUri(Intent.URI_INTENT_SCHEME), first.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI))

        // The user key that ChangeUserKey saved reaches a later run, made by WorkManager anew.
        runBlocking { app.getSettings().setUserId("key-9") }
        serve("www.tv-guide.example", "index.html", items("d", "e"))
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // The second run keeps the same channel and only replaces its programs, from three to two.
        assertEquals(channelId, tvProvider.channels.keys.single())
        assertEquals(listOf("Title d", "Title e"), programTitles())
        // The server log sits beside the served folder and records each request's query.
        assertTrue(File(System.getProperty("stubs.www")).parentFile.resolve("server.log").readText().contains("userKey=key-9"))
    }

    @Test
    fun dataThatCannotBeReadLeavesTheChannelAsItWas() {
        val errors = mutableListOf<String>()
        // Collects the message of each exception that DebugLog reports.
        DebugLog.addListener(object : DebugLog.Listener {
            override fun onException(tag: String, msg: String, t: DebugLog.LoggedException, tr: Throwable) {
                errors.add(msg)
            }
            override fun onMessage(lvl: DebugLog.Level, tag: String, msg: String) {}
        })
        serve("www.tv-guide.example", "index.html", items("a"))
        runWorker()
        // A truncated array, so parsing fails.
        serve("www.tv-guide.example", "index.html", "[{\"id\": ")
        assertEquals(ListenableWorker.Result.failure(), runWorker())
        // The program from the first run is still there after the failed run.
        assertEquals(listOf("Title a"), programTitles())
        assertTrue(errors.any { it.startsWith("RecommendationSupport.fillRecommendation() - failed to load data") })
    }

    @Test
    fun startSchedulesTheWorkAndTheLauncherAndANewUserKeyFillTheChannel() {
        serve("www.tv-guide.example", "index.html", items("a"))
        // Runs the app's start path again in this test's application.
        app.onCreate()
        lateinit var work: List<WorkInfo>
        idleUntil {
            // get() waits on the future; the loop retries until the unique work is listed.
            work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RecommendationUpdateWorker").get()
            work.isNotEmpty()
        }
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        // Reads the stored work spec on an IO thread.
        val spec = runBlocking(Dispatchers.IO) { WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.single().id.toString())!! }
        assertTrue(spec.isPeriodic)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)

        // The package is set so that only this app receives the launcher's request to fill its
        // channels.
        app.sendBroadcast(Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.packageName))
        idleUntil { programTitles() == listOf("Title a") }

        serve("www.tv-guide.example", "index.html", items("k"))
        // A new user key makes the app fill the channel again, so the next fetch carries the new
        // key.
        EventBus.getDefault().post(NewUserKeyEvent("key-7"))
        idleUntil { programTitles() == listOf("Title k") }
        val requests = File(System.getProperty("stubs.www")).parentFile.resolve("server.log").readText()
        assertTrue(requests.contains("userKey=key-7"))
    }
}
