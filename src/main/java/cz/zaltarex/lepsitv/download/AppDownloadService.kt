/*
 * Runs the Media3 download service over the download manager that DownloadUtil supplies, and keeps
 * itself in the foreground with a progress notification built by DownloadUtil's notification
 * helper.
 */
package cz.zaltarex.lepsitv.download

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import cz.zaltarex.lepsitv.R

/**
 * Runs the downloads of [DownloadUtil]'s download manager, with a progress notification.
 */
class AppDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "download_channel",
    R.string.download_channel_name,
    0,
) {
    /**
     * The manager comes from DownloadUtil, with this service as the context.
     */
    override fun getDownloadManager(): DownloadManager = DownloadUtil.getDownloadManager(this)

    /**
     * No scheduler: downloads run only while the app runs.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * The platform download icon is used; the null intent and message leave the notification
     * without a tap action or custom text, and notMetRequirements is passed on unchanged.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        DownloadUtil.getNotificationHelper(this).buildProgressNotification(
            this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements,
        )

    private companion object {
        // This differs from PlayerNotificationHelper's id of 1, so the download and playback
        // notifications do not replace each other.
        const val FOREGROUND_NOTIFICATION_ID = 2
    }
}
