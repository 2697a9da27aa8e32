package cz.zaltarex.lepsitv.core

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.view.KeyEvent
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import cz.zaltarex.lepsitv.R
import cz.zaltarex.lepsitv.model.Station

/**
 * The playback notification of [PlayerService]: the station, its current info and image, and
 * previous, play or pause, and next buttons. Play reaches its media session as a media key, as the
 * service's PLAY action would drop the station list; the others are the service's own actions,
 * which do not depend on the state that the session publishes.
 */
object PlayerNotificationHelper {
    private const val CHANNEL_ID = "player"
    private const val NOTIFICATION_ID = 1

    /**
     * Shows the notification and puts the service in the foreground.
     */
    @JvmStatic
    fun show(service: PlayerService, session: MediaSessionCompat?, station: Station?) {
        val notification = build(service, station, session) ?: return
        ServiceCompat.startForeground(service, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
    }

    /**
     * Redraws the notification with the station's current state.
     */
    @JvmStatic
    fun update(service: PlayerService, station: Station?, session: MediaSessionCompat?) {
        val notification = build(service, station, session) ?: return
        NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, notification)
    }

    @JvmStatic
    fun remove(service: PlayerService) {
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID)
    }

    private fun build(service: PlayerService, station: Station?, session: MediaSessionCompat?): Notification? {
        if (station == null) return null
        val manager = NotificationManagerCompat.from(service)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(service.getString(R.string.player_channel_name))
                .build()
        )
        val playing = service.isPlaying()
        val style = androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2)
        session?.let { style.setMediaSession(it.sessionToken) }
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(station.stationName)
            .setContentText(station.metadata)
            .setLargeIcon(station.stationImage)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(playing)
            .setDeleteIntent(command(service, "DISMISS"))
            .addAction(android.R.drawable.ic_media_previous, "Previous", command(service, "SKIP_PREVIOUS"))
            .addAction(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                if (playing) "Pause" else "Play",
                if (playing) command(service, "STOP") else mediaKey(service, KeyEvent.KEYCODE_MEDIA_PLAY),
            )
            .addAction(android.R.drawable.ic_media_next, "Next", command(service, "SKIP_NEXT"))
            .setStyle(style)
            .build()
    }

    /**
     * One of PlayerService's own actions, as its onStartCommand handles them.
     */
    private fun command(service: PlayerService, name: String): PendingIntent =
        pendingService(service, Intent("cz.zaltarex.lepsitv.action.$name"), 0)

    /**
     * PlayerService hands media button intents to its session (MediaButtonReceiver.handleIntent).
     */
    private fun mediaKey(service: PlayerService, keyCode: Int): PendingIntent =
        pendingService(service, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)), keyCode)

    private fun pendingService(service: PlayerService, intent: Intent, requestCode: Int): PendingIntent =
        PendingIntent.getService(
            service, requestCode, intent.setClass(service, PlayerService::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
