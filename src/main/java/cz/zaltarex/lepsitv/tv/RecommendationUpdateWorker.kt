/*
 * Schedules and runs a recurring background job that refreshes TV recommendations through
 * RecommendationSupport. ensureScheduled asks WorkManager for work under a fixed unique name and
 * calls enqueuePeriodicWork only when none exists. That work needs a network connection, repeats
 * every 12 hours and first runs after a one-hour delay. Each run retries on an IOException and
 * fails on any other exception.
 */
package cz.zaltarex.lepsitv.tv

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.await
import cz.alrino.android.fw.DebugLog
import java.io.IOException
import java.util.concurrent.TimeUnit

class RecommendationUpdateWorker(val context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {
    companion object {
        suspend fun ensureScheduled(context: Context) {
            val workManager = WorkManager.getInstance(context)
            // The name must match the one passed to enqueueUniquePeriodicWork, or this check never
            // finds the scheduled work and enqueues again on every call.
            val infos = workManager.getWorkInfosForUniqueWork("RecommendationUpdateWorker").await()
            // Enqueues only when no work has this unique name.
            if (infos.isEmpty()) {
                DebugLog.d("RecommendationUpdateWorker.schedule() - work not found, will be scheduled")
                enqueuePeriodicWork(context)
            } else {
                DebugLog.d("RecommendationUpdateWorker.schedule() - already scheduled")
            }
            DebugLog.d("RecommendationUpdateWorker.schedule() - END")
        }

        fun enqueuePeriodicWork(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = PeriodicWorkRequest.Builder(RecommendationUpdateWorker::class.java, 12, TimeUnit.HOURS)
                .setInitialDelay(1, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "RecommendationUpdateWorker",
                ExistingPeriodicWorkPolicy.UPDATE, request
            )
        }
    }

    override suspend fun doWork(): Result {
        DebugLog.d("RecommendationUpdateWorker.doWork()")
        // IOException is caught before Exception so that network errors lead to a retry; in the
        // reverse order, the general handler would take them and mark the run failed.
        return try {
            val recommendationSupport = RecommendationSupport(context)
            recommendationSupport.fillRecommendation()
            Result.success()
        } catch (e: IOException) {
            Result.retry()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
