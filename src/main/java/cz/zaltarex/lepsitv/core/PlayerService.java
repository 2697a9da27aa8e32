package cz.zaltarex.lepsitv.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaDrm;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.ServiceCompat;
import androidx.core.content.IntentCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.PlayerView;

import cz.alrino.android.fw.DebugLog;
import cz.zaltarex.lepsitv.ConfigProviderLocator;
import cz.zaltarex.lepsitv.R;
import cz.zaltarex.lepsitv.download.DownloadUtil;
import cz.zaltarex.lepsitv.download.IntentUtil;
import cz.zaltarex.lepsitv.event.PlayerPauseEvent;
import cz.zaltarex.lepsitv.event.PlayerPlayEvent;
import cz.zaltarex.lepsitv.event.PlayerSkipToNextEvent;
import cz.zaltarex.lepsitv.event.PlayerSkipToPreviousEvent;
import cz.zaltarex.lepsitv.model.RadioInfo;
import cz.zaltarex.lepsitv.model.Station;
import cz.zaltarex.lepsitv.player.AudioFocusAwarePlayer;
import cz.zaltarex.lepsitv.player.AudioFocusHelper;
import cz.zaltarex.lepsitv.player.AudioFocusRequestCompat;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * A foreground media service that owns the player, the media session, the wifi and wake locks,
 * audio focus and the sleep timer. Commands arrive as intent actions, session callbacks or direct
 * calls through LocalBinder.
 */
public final class PlayerService extends Service implements AudioFocusAwarePlayer, Player.Listener, MetadataOutput, AnalyticsListener, StationInfoPoller.Callback {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = PlayerService.class.getSimpleName();
    public AudioFocusHelper audioFocusHelper;
    public AudioFocusRequestCompat audioFocusRequest;
    public final IBinder binder = new LocalBinder();
    public MediaSessionCompat mediaSession;
    public boolean playOnBackground;
    public Station station;
    public ExoPlayer player;
    public List<Station> stations;
    public PlaybackListener listener;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public final StationInfoPoller stationTracker = new StationInfoPoller();
    public final HeadphoneUnplugReceiver headphoneUnplugReceiver = new HeadphoneUnplugReceiver();
    public float seekPercent;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long sleepTimerEndMillis;
    public Uri lastMediaUri;

    public PlayerService() {
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
        eventTime.getClass();
        // This announces the audio session id so audio effect apps can attach to this player's
        // output.
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
        intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onIsPlayingChanged(boolean playWhenReady) {
        PlaybackListener l = this.listener;
        if (l != null && l != null) {
            l.onPlayWhenReadyChanged(playWhenReady);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        timeline.getClass();
        // Apply the seek requested with the PLAY command once the duration is known
        if (this.seekPercent > 0.0F) {
            Player p = this.getPlayer();
            // A seek percent stays pending until the player reports a positive duration. If the
            // duration is not yet known, the value survives later timeline changes and is cleared
            // only once the seek has been applied.
            if ((p != null ? p.getDuration() : 0L) > 0L) {
                DebugLog.d("PlayerService.onTimelineChanged() - initial seek to " + this.seekPercent + "%");
                seekToPercent(this.seekPercent);
                this.seekPercent = 0.0F;
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        metadata.getClass();
        DebugLog.v("PlayerService.Got new metadata: " + metadata);
    }

    @Override
    public void onPlayerError(PlaybackException playbackError) {
        playbackError.getClass();
        DebugLog.e("PlayerService.onPlayerError():" + playbackError.getErrorCodeName() + ", " + playbackError.getMessage());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        PlaybackListener e = this.listener;
        if (e != null) {
            e.onPlaybackStateChanged(playWhenReady, playbackState);
        }
        switch (playbackState) {
            case 1:
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: IDLE");
                break;

            case 2: {
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: BUFFERING");
                Station station = this.station;
                if (station != null) {
                    station.setPlaybackState(1);
                }
                if (this.playOnBackground) {
                    Station t = this.station;
                    if (t != null) {
                        PlayerNotificationHelper.update(this, t, this.mediaSession);
                    }
                }
                break;
            }

            case 3: {
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: READY");
                // Station playback states follow the player: BUFFERING sets 1, READY while playing
                // sets 2, and READY while paused sets 3. createPlaybackState and the PLAY command
                // in onStartCommand both test for 3.
                Station station = this.station;
                if (!playWhenReady) {
                    if (station != null) {
                        station.setPlaybackState(3);
                    }
                } else {
                    if (station != null) {
                        station.setPlaybackState(2);
                    }

                    DebugLog.d("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_STARTED");
                }

                if (this.playOnBackground) {
                    Station t = this.station;
                    if (t != null) {
                        PlayerNotificationHelper.update(this, t, this.mediaSession);
                    }
                }
                break;
            }

            case 4:
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: ENDED");
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        DebugLog.v("PlayerService.State of loading has changed: ".concat(isLoading ? "Media source is currently being loaded." : "Media source is currently NOT being loaded."));
    }

    @Override
    public void onMetadataOutput(RadioInfo streamMetadata) {
        streamMetadata.getClass();
        if (this.playOnBackground) {
            // The formatted status with R.string.player_status_format is used only when both parts are non-empty.
            // Otherwise the two parts are joined directly, so whichever one is non-empty is used
            // alone.
            if (streamMetadata.getArtist().length() > 0 && streamMetadata.getTitle().length() > 0) {
                Station t = this.station;
                if (t != null) {
                    t.setMetadata(getString(R.string.player_status_format, streamMetadata.getArtist(), streamMetadata.getTitle()));
                }
            } else {
                Station t = this.station;
                if (t != null) {
                    t.setMetadata(streamMetadata.getArtist() + streamMetadata.getTitle());
                }
            }

            Station t = this.station;
            if (t != null) {
                t.setStationImage(streamMetadata.getImg());
            }

            PlayerNotificationHelper.update(this, this.station, this.mediaSession);
            updateMediaSession(this.station, true);
        }
    }

    public final DefaultLoadControl createLoadControl(int bufferBlocks) {
        // Each block is 65536 bytes. The call in initializePlayer passes 10 blocks, giving 655_360
        // bytes. The int product overflows once bufferBlocks exceeds 32767.
        int bufferSize = bufferBlocks * 65536;

        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setAllocator(new DefaultAllocator(true, bufferSize));
        DefaultLoadControl loadControl = builder.build();

        loadControl.getClass();
        return loadControl;
    }

    public final AudioFocusRequestCompat createAudioFocusRequest() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();

        AudioFocusRequestCompat.Builder builder = new AudioFocusRequestCompat.Builder(1);
        AudioFocusHelper helper = this.audioFocusHelper;
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
            helper = null;
        }

        AudioFocusRequestCompat focusRequest = builder.setOnAudioFocusChangeListener(helper.getListenerForPlayer(this))
                .setAudioAttributes(audioAttributes)
                .setFocusGain(1)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();

        focusRequest.getClass();
        return focusRequest;
    }

    public final MediaSource.Factory createMediaSourceFactory() {
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(ConfigProviderLocator.INSTANCE.getHttpClient());
        DefaultDrmSessionManagerProvider extractorsFactory = new DefaultDrmSessionManagerProvider();
        extractorsFactory.setDrmHttpDataSourceFactory(dataSourceFactory);
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory();

        Context context = this.getApplicationContext();
        context.getClass();

        CacheDataSource.Factory configuredCacheFactory = cacheDataSourceFactory.setCache(DownloadUtil.getDownloadCache(context)).setUpstreamDataSourceFactory(dataSourceFactory).setCacheWriteDataSinkFactory(null);
        configuredCacheFactory.getClass();

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this).setDataSourceFactory(configuredCacheFactory).setDrmSessionManagerProvider(extractorsFactory);
        mediaSourceFactory.getClass();

        return mediaSourceFactory;
    }

    public final PlaybackStateCompat createPlaybackState() {
        PlaybackStateCompat state;
        if (this.station != null) {
            Station t = this.station;
            t.getClass();
            // Station state 3 is set only when the player is READY but not playing. Every other
            // station state, including 1 while buffering, publishes session state 3 with action
            // mask 32819. A null station or station state 3 publishes session state 1 with action
            // mask 52.
            if (t.getPlaybackState() != 3) {
                state = new PlaybackStateCompat.Builder()
                        .setState(3, 0L, 0.0F)
                        .setActions(32819L)
                        .build();
                state.getClass();
                return state;
            }
        }

        state = new PlaybackStateCompat.Builder()
                .setState(1, 0L, 0.0F)
                .setActions(52L)
                .build();
        state.getClass();
        return state;
    }

    public final MediaSessionCompat buildMediaSession(Context context) {
        MediaSessionCompat mediaSession = new MediaSessionCompat(context, TAG);
        mediaSession.setPlaybackState(createPlaybackState());
        mediaSession.setCallback(new MediaSessionCallback());
        return mediaSession;
    }

    /**
     * This returns null metadata when no station is given. The station name goes to ARTIST and its
     * current track to TITLE.
     */
    public final MediaMetadataCompat buildMetadata(Context context, Station station) {
        String album = context.getResources().getString(R.string.player_album);
        album.getClass();

        DebugLog.v("PlayerService.New Metadata available.");
        return station != null ? new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", station.getStationName())
                .putString("android.media.metadata.TITLE", station.getMetadata())
                .putString("android.media.metadata.ALBUM", album)
                .putBitmap("android.media.metadata.ALBUM_ART", station.getStationImage()).build() : null;
    }

    public final WifiManager.WifiLock createWifiLock() {
        Object systemService = this.getApplicationContext().getSystemService("wifi");
        systemService.getClass();

        WifiManager.WifiLock wifiLock = ((WifiManager) systemService).createWifiLock(3, "Transistor:wifi_lock");
        wifiLock.getClass();
        return wifiLock;
    }

    public final void initializePlayer() {
        // Any previous player is released before a new one is built. A PlayerView bound earlier
        // through setPlayerView still holds the old instance until setPlayerView is called again.
        if (this.getPlayer() != null) {
            releasePlayer();
        }

        DefaultTrackSelector audioAttributes = new DefaultTrackSelector(this);

        DefaultLoadControl loadControl = createLoadControl(10);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.getApplicationContext()).setExtensionRendererMode(1);
        renderersFactory.getClass();

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this, renderersFactory);
        builder.setTrackSelector(audioAttributes);
        builder.setLoadControl(loadControl);
        builder.setMediaSourceFactory(createMediaSourceFactory());

        ExoPlayer player = builder.build();
        this.player = player;

        if (player != null) {
            player.addListener(this);
        }

        Player p = this.getPlayer();
        if (p != null) {
            p.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(), false);
        }

        if (ConfigProviderLocator.INSTANCE.isDebugMode()) {
            ExoPlayer p2 = this.getPlayer();
            if (p2 != null) {
                p2.addAnalyticsListener(this);
            }
        }
    }

    public final boolean isPlayOnBackground() {
        return this.playOnBackground;
    }

    public final void acquireLocks() {
        WifiManager.WifiLock wifiLock = this.wifiLock;
        PowerManager.WakeLock wakeLock = null;
        if (wifiLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
            wifiLock = null;
        }

        if (!wifiLock.isHeld()) {
            wifiLock = this.wifiLock;
            if (wifiLock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
                wifiLock = null;
            }

            wifiLock.acquire();
        }

        wakeLock = this.wakeLock;
        if (wakeLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
            wakeLock = null;
        }

        if (!wakeLock.isHeld()) {
            wakeLock = this.wakeLock;
            if (wakeLock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
                wakeLock = null;
            }

            // 43_200_000 ms is 12 hours, so the wake lock releases itself after that even if
            // releaseLocks is never reached. The isHeld checks matter because wake locks are
            // reference counted by default, and repeated acquires would need matching releases.
            wakeLock.acquire(43200000L);
        }
    }

    public final void releaseLocks() {
        WifiManager.WifiLock wifiLock = this.wifiLock;
        PowerManager.WakeLock wakeLock = null;
        if (wifiLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
            wifiLock = null;
        }

        // Releasing a lock that is not held throws, so each release is guarded by isHeld. This
        // lets stopPlayback, onPauseRequested and onDestroy all call releaseLocks in any order.
        if (wifiLock.isHeld()) {
            wifiLock = this.wifiLock;
            if (wifiLock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
                wifiLock = null;
            }

            wifiLock.release();
        }

        wakeLock = this.wakeLock;
        if (wakeLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
            wakeLock = null;
        }

        if (wakeLock.isHeld()) {
            wakeLock = this.wakeLock;
            if (wakeLock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
                wakeLock = null;
            }

            wakeLock.release();
        }
    }

    public final void prepareMedia() {
        String drmId;
        Station station = this.station;
        // This requires a non-null station with a non-null stream URI, so callers must set station
        // first.
        station.getClass();
        drmId = station.getDrmLicenseUrl();

        Station station2 = this.station;
        station2.getClass();
        Uri mediaUri = station2.getStreamUri();

        mediaUri.getClass();
        MediaItem mediaItem = MediaItem.fromUri(mediaUri);
        mediaItem.getClass();

        // A null or empty DRM key plays the stream without DRM. When the device does not support
        // Widevine, only a toast is shown and the DRM configuration is still attached.
        if (drmId != null && !Intrinsics.areEqual(drmId, "")) {
            UUID widevineUuid = C.WIDEVINE_UUID;
            if (!MediaDrm.isCryptoSchemeSupported(widevineUuid)) {
                Toast.makeText(this.getApplicationContext(), "Widevine is not supported", Toast.LENGTH_LONG).show();
            }

            mediaItem = mediaItem.buildUpon().setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(widevineUuid)
                    .setLicenseUri(drmId)
                    .setMultiSession(false)
                    .build()).build();
            mediaItem.getClass();
        }

        Player p = this.getPlayer();
        if (p != null) {
            p.setMediaItem(mediaItem);
        }

        Player p2 = this.getPlayer();
        if (p2 != null) {
            p2.prepare();
        }
    }

    public final void releasePlayer() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        this.player = null;
    }

    public final void seekToPercent(float percent) {
        Player p = this.getPlayer();
        if ((p != null ? p.getDuration() : 0L) > 0L) {
            Player p2 = this.getPlayer();
            if (p2 != null) {
                p2.getClass();
                // The duration is divided by 100 before the float multiply, so the remainder is
                // dropped. For example, 3_723_456 ms at 50.0 percent gives 37_234 * 50 = 1_861_700
                // ms, not 1_861_728 ms. The float result is then narrowed to int.
                p2.seekTo((int) (p2.getDuration() / 100L * percent));
            }
        }
    }

    public final void setPlayerView(PlayerView view) {
        view.getClass();
        view.setPlayer(this.player);
    }

    public final void startPlayback() {
        Player p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            p.getClass();
            // Playback starts only when a player and a media session exist and either it has a
            // media item or a station is set. Otherwise the service logs the problem and stops
            // itself.
            if (p.getMediaItemCount() != 0 || this.station != null) {
                acquireLocks();

                AudioFocusHelper helper = this.audioFocusHelper;
                if (helper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
                    helper = null;
                }

                AudioFocusRequestCompat request = this.audioFocusRequest;
                if (request == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusRequest");
                    request = null;
                }
                helper.requestAudioFocus(request);

                // If the player is currently playing, it is paused and stopped first. That way a
                // switched station goes through prepare again instead of continuing the old
                // stream.
                Player p2 = this.getPlayer();
                if (p2 != null && p2.isPlaying()) {
                    Player p3 = this.getPlayer();
                    if (p3 != null) {
                        p3.setPlayWhenReady(false);
                    }

                    Player p4 = this.getPlayer();
                    if (p4 != null) {
                        p4.stop();
                    }
                }

                Station station = this.station;

                String lastPathSegment = null;
                if (station != null) {
                    Uri streamUri = station.getStreamUri();
                    if (streamUri != null) {
                        lastPathSegment = streamUri.getLastPathSegment();
                    }
                }

                // A station whose stream URI has no last path segment never records lastMediaUri
                // and never resets its status or metadata here.
                if (lastPathSegment != null) {
                    Uri currentUri = null;
                    Station t = this.station;
                    if (t != null) {
                        currentUri = t.getStreamUri();
                    }

                    // Only reset the station when the stream differs from the one played last
                    if (!Intrinsics.areEqual(currentUri, this.lastMediaUri)) {
                        Station config = this.station;
                        config.getClass();
                        this.lastMediaUri = config.getStreamUri();

                        Station stationToReset = this.station;
                        stationToReset.getClass();
                        stationToReset.resetState();

                        Station stationToUpdate = this.station;
                        stationToUpdate.getClass();
                        stationToUpdate.setPlaybackState(1);

                        if (this.playOnBackground) {
                            PlayerNotificationHelper.show(this, this.mediaSession, this.station);
                        }

                        updateMediaSession(this.station, true);

                        StringBuilder message = new StringBuilder();
                        message.append("PlayerService.Starting playback() - Station name:");
                        Station stationToLog = this.station;
                        stationToLog.getClass();
                        message.append(stationToLog.getStationName());

                        DebugLog.d(message.toString());
                    }
                }

                Player p5 = this.getPlayer();
                if (p5 != null) {
                    p5.prepare();
                }

                Player p6 = this.getPlayer();
                if (p6 != null) {
                    p6.setPlayWhenReady(true);
                }

                // The noisy-audio receiver is registered on each start and unregistered in
                // stopPlayback. That is the only unregister, which is why it sits inside a try
                // block.
                this.registerReceiver(this.headphoneUnplugReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                return;
            }
        }

        DebugLog.e("PlayerService.Unable to start playback. An error occurred. Station is probably NULL.");
        this.stopSelf();
    }

    public final void stopPlayback() {
        Player p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            p.getClass();
            if (p.getMediaItemCount() != 0 || this.station != null) {
                Station current = this.station;
                if (current != null) {
                    current.resetState();
                }

                // Stopping runs in this order: release locks, pause and stop the player, abandon
                // audio focus, leave the foreground, then mark the session inactive.
                releaseLocks();
                Player p2 = this.getPlayer();
                if (p2 != null) {
                    p2.setPlayWhenReady(false);
                }

                Player p3 = this.getPlayer();
                if (p3 != null) {
                    p3.stop();
                }

                Station stationToLog = this.station;
                String name;
                if (stationToLog == null || (name = stationToLog.getStationName()) == null) {
                    name = "<unknown>";
                }
                DebugLog.v("PlayerService.Stopping playback. Station name:".concat(name));

                AudioFocusHelper helper = this.audioFocusHelper;
                AudioFocusRequestCompat request = null;
                if (helper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
                    helper = null;
                }

                AudioFocusRequestCompat r = this.audioFocusRequest;
                if (r == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusRequest");
                } else {
                    request = r;
                }

                helper.abandonAudioFocus(request);
                stopForegroundService();
                PlayerNotificationHelper.remove(this);
                updateMediaSession(this.station, false);
                DebugLog.v("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");

                try {
                    // Unregistering a receiver that is not currently registered throws. Stopping
                    // without a prior start, or stopping twice, lands in this catch.
                    unregisterReceiver(this.headphoneUnplugReceiver);
                } catch (Exception e) {
                    DebugLog.v("PlayerService.Unable to unregister HeadphoneUnplugReceiver");
                }

                return;
            }
        }

        this.stopSelf();
    }

    /**
     * This requires mediaSession to be non-null. The boolean sets whether the session is active,
     * not whether it is playing.
     */
    public final void updateMediaSession(Station station, boolean playbackState) {
        MediaSessionCompat session = this.mediaSession;
        session.getClass();
        session.setPlaybackState(createPlaybackState());

        MediaSessionCompat session2 = this.mediaSession;
        session2.getClass();
        Context context = this.getApplicationContext();
        context.getClass();
        session2.setMetadata(buildMetadata(context, station));

        MediaSessionCompat session3 = this.mediaSession;
        session3.getClass();
        session3.setActive(playbackState);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.d("PlayerService.onCreate");
        // The order matters. The media session must exist before startPlayback can proceed, and
        // audioFocusHelper must be assigned before createAudioFocusRequest reads it.
        this.mediaSession = buildMediaSession(this);
        this.wifiLock = createWifiLock();

        Object powerService = this.getSystemService("power");
        powerService.getClass();

        PowerManager.WakeLock wakeLock = ((PowerManager) powerService).newWakeLock(1, "LepsiTV:radio_wake_lock");
        wakeLock.getClass();
        this.wakeLock = wakeLock;

        this.audioFocusHelper = new AudioFocusHelper(this.getApplicationContext());
        this.audioFocusRequest = this.createAudioFocusRequest();
        this.initializePlayer();
        this.stationTracker.setCallback(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.d("PlayerService.onStartCommand() - " + intent);
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "cz.zaltarex.lepsitv.action.DISMISS":
                    DebugLog.v("PlayerService.Service received command: DISMISS");
                    this.stop();
                    break;

                case "cz.zaltarex.lepsitv.action.SKIP_NEXT":
                    DebugLog.v("PlayerService.Service received command: SKIP_TO_NEXT");
                    this.skipToNext();
                    break;

                case "cz.zaltarex.lepsitv.action.SKIP_PREVIOUS":
                    DebugLog.v("PlayerService.Service received command: SKIP_TO_PREVIOUS");
                    this.skipToPrevious();
                    break;

                case "cz.zaltarex.lepsitv.action.PLAY":
                case "androidx.media3.demo.main.action.VIEW":
                    DebugLog.v("PlayerService.Service received command: PLAY");
                    if (intent.hasExtra("SEEK_PERCENT")) {
                        // The seek percent is kept until onTimelineChanged applies it. A PLAY
                        // without this extra leaves any earlier pending value in place.
                        this.seekPercent = intent.getFloatExtra("SEEK_PERCENT", 0.0F);
                    }

                    if (intent.hasExtra("EXTRA_PLAY_ON_BACKGROUND")) {
                        this.playOnBackground = intent.getBooleanExtra("EXTRA_PLAY_ON_BACKGROUND", false);
                    }

                    // When a station exists and is not in the paused state (3), its status is
                    // reset before a new PLAY replaces or resumes it.
                    if (this.station != null && (this.station == null || this.station.getPlaybackState() != 3)) {
                        Station current = this.station;
                        if (current != null) {
                            current.resetState();
                        }
                        DebugLog.v("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");
                    }

                    // A STATION extra takes precedence over the intent's data URI. With neither
                    // present, the current media item is kept.
                    if (intent.hasExtra("STATION")) {
                        this.station = IntentCompat.getParcelableExtra(intent, "STATION", Station.class);
                        this.prepareMedia();
                    } else if (intent.getData() != null) {
                        MediaItem mediaItem = CollectionsKt.first(IntentUtil.createMediaItemsFromIntent(intent));
                        Player p = this.getPlayer();
                        if (p != null) {
                            p.setMediaItem(mediaItem);
                        }
                    } else {
                        DebugLog.w("PlayerService.PLAY command without station or stream URI. Keeping current media item.");
                    }

                    // The station list is cleared on every PLAY. A PLAY without STATIONS_LIST
                    // leaves skipToNext and skipToPrevious with nothing to move through.
                    this.stations = null;
                    if (intent.hasExtra("STATIONS_LIST")) {
                        this.stations = IntentCompat.getParcelableArrayListExtra(intent, "STATIONS_LIST", Station.class);
                    }

                    this.play();
                    // A false EXTRA_PLAY_WHEN_READY still goes through the full start path and
                    // then pauses right away. The session and listener therefore end in the paused
                    // state with media prepared.
                    if (intent.hasExtra("EXTRA_PLAY_WHEN_READY") && !intent.getBooleanExtra("EXTRA_PLAY_WHEN_READY", true)) {
                        this.pause();
                    }
                    break;

                case "cz.zaltarex.lepsitv.action.STOP":
                    DebugLog.v("PlayerService.Service received command: PAUSE");
                    this.pause();
                    break;

                default:
                    break;
            }
        } else {
            // A null intent is treated as a request to leave the foreground and stop. The media
            // session still receives the null intent below.
            DebugLog.v("PlayerService.Null-Intent received. Stopping self.");
            this.stopForegroundService();
            this.stopSelf();
        }

        MediaButtonReceiver.handleIntent(this.mediaSession, intent);
        // Returning 1 (START_STICKY) asks the system to restart the service after its process is
        // killed. Such a restart delivers a null intent, which the branch above turns into a stop.
        return 1;
    }

    public final void stopForegroundService() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.v("PlayerService.onDestroy called.");
        // A pending sleep timer must not reach this service after it is gone.
        this.handler.removeCallbacksAndMessages(null);
        this.stop();

        if (this.mediaSession != null) {
            MediaSessionCompat session = this.mediaSession;
            session.getClass();
            session.setActive(false);

            session = this.mediaSession;
            session.getClass();
            session.release();
        }

        ExoPlayer exoPlayer = this.getPlayer();
        if (exoPlayer != null) {
            // The listener is removed before release so no callbacks reach this service during
            // teardown.
            exoPlayer.removeListener(this);
        }

        if (this.getPlayer() != null) {
            releasePlayer();
        }

        stopForegroundService();
        // stop() has already released the locks when a player and session existed. The isHeld
        // guards make this second release harmless.
        releaseLocks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        intent.getClass();
        return this.binder;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        rootIntent.getClass();
        super.onTaskRemoved(rootIntent);
        DebugLog.v("PlayerService.onTaskRemoved called.");
    }

    public final Station getStation() {
        return this.station;
    }

    public final ExoPlayer getPlayer() {
        return this.player;
    }

    @Override
    public void stop() {
        // The station tracker is stopped before playback. The listener is then told that playback
        // is paused and that the notification should be cancelled.
        this.stationTracker.stop();
        this.stopPlayback();
        PlaybackListener l = this.listener;
        if (l != null) {
            l.getClass();
            Station station = this.station;
            l.onPlaybackStatusChanged(true, true, station != null ? station.getStationId() : -1);
        }
    }

    public final void skipToNext() {
        if (this.stations != null) {
            List l = this.stations;
            l.getClass();
            int index = l.indexOf(this.station);

            l = this.stations;
            l.getClass();
            List l2 = this.stations;
            l2.getClass();
            // The index wraps with modulo. With 3 stations at index 2, the next index is (2 + 1) %
            // 3 = 0. A current station that is missing from the list gives indexOf -1, so playback
            // moves to index 0. An empty list makes the modulo divide by zero and throws
            // ArithmeticException.
            this.station = (Station) l.get((index + 1) % l2.size());
            this.prepareMedia();
            this.startPlayback();
        }

        if (this.playOnBackground) {
            this.stationTracker.start(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.getClass();
            Station current = this.station;
            int stationIndex;
            if (current != null) {
                current.getClass();
                stationIndex = current.getStationId();
            } else {
                stationIndex = -1;
            }

            listener.onPlaybackStatusChanged(false, false, stationIndex);
        }

        EventBus.getDefault().post(new PlayerSkipToNextEvent());
    }

    public final void skipToPrevious() {
        if (this.stations != null) {
            List l = this.stations;
            l.getClass();
            int index = l.indexOf(this.station) - 1;
            // A station at index 0, or one missing from the list (indexOf -1 minus 1 = -2), wraps
            // to the last entry. An empty list gives index -1, and get(-1) throws
            // IndexOutOfBoundsException.
            if (index < 0) {
                l = this.stations;
                l.getClass();
                index = l.size() - 1;
            }

            l = this.stations;
            l.getClass();
            this.station = (Station) l.get(index);

            this.prepareMedia();
            this.startPlayback();
        }

        if (this.playOnBackground) {
            this.stationTracker.start(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.getClass();
            Station current = this.station;
            int stationIndex;
            if (current != null) {
                current.getClass();
                stationIndex = current.getStationId();
            } else {
                stationIndex = -1;
            }

            listener.onPlaybackStatusChanged(false, false, stationIndex);
        }

        EventBus.getDefault().post(new PlayerSkipToPreviousEvent());
    }

    @Override
    public void play() {
        Player p = this.getPlayer();
        if (p != null) {
            p.getClass();
            // This starts only when the player has a media item. Otherwise nothing is started, tracked or
            // reported.
            if (p.getMediaItemCount() > 0) {
                this.startPlayback();
                if (this.playOnBackground) {
                    Station station = this.station;
                    if (station != null) {
                        this.stationTracker.start(station);
                    }
                }

                PlaybackListener l = this.listener;
                if (l != null && l != null) {
                    Station current = this.station;
                    l.onPlaybackStatusChanged(false, false, current != null ? current.getStationId() : -1);
                }

                EventBus.getDefault().post(new PlayerPlayEvent(this.playOnBackground));
            }
        }
    }

    @Override
    public void pause() {
        Player p = this.getPlayer();
        if (p != null) {
            p.setPlayWhenReady(false);
        }

        // Pausing keeps the session active and keeps audio focus and the noisy receiver. Only the
        // wifi and wake locks are dropped.
        this.updateMediaSession(this.station, true);
        PlaybackListener l = this.listener;
        if (l != null) {
            l.getClass();
            Station current = this.station;
            l.onPlaybackStatusChanged(true, false, current != null ? current.getStationId() : -1);
        }

        this.releaseLocks();
        EventBus.getDefault().post(new PlayerPauseEvent());
    }

    @Override
    public void setVolume(float volume) {
        Player p = this.getPlayer();
        if (p != null) {
            p.setVolume(volume);
        }
    }

    public final void setListener(PlaybackListener l) {
        this.listener = l;
    }

    // Stops playback once the sleep timer deadline has passed
    public static void checkSleepTimer(int cutoffMillis, PlayerService player) {
        DebugLog.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ") - eval timeout");
        // A deadline of 0 means no timer is set. The check runs once, when the delayed post fires.
        if (player.sleepTimerEndMillis > 0L && System.currentTimeMillis() >= player.sleepTimerEndMillis) {
            player.stop();
            player.sleepTimerEndMillis = 0L;
        }
    }

    public final void setPlayerCountDown(int cutoffMillis) {
        DebugLog.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ")");

        // This removes every pending callback and message on this handler, not only the timer. A
        // value of zero or less cancels the timer.
        this.handler.removeCallbacksAndMessages(null);
        if (cutoffMillis > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long delayMillis = cutoffMillis;
            // For example, a 30-minute timer passes 1_800_000 ms, and the deadline is now plus
            // that amount.
            this.sleepTimerEndMillis = currentTimeMillis + delayMillis;
            this.handler.postDelayed(() -> {
                checkSleepTimer(cutoffMillis, this);
            }, delayMillis);
        } else {
            this.sleepTimerEndMillis = 0L;
        }
    }

    public final long getPlayerCountDown() {
        long remaining = this.sleepTimerEndMillis - System.currentTimeMillis();
        // This returns 0 when no timer is set (0 minus now is negative) and after the deadline has
        // passed.
        return Math.max(0L, remaining);
    }

    public final void playbackSpeed(float volume) {
        // Zero or negative speeds are ignored here.
        if (volume > 0.0F) {
            Player exoPlayer = this.player;
            exoPlayer.getClass();
            exoPlayer.setPlaybackSpeed(volume);
        }
    }

    @Override
    public boolean isPlaying() {
        Player p = this.getPlayer();
        if (p != null) {
            return p.isPlaying();
        }
        return false;
    }

    public final class HeadphoneUnplugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.getClass();
            intent.getClass();

            // The receiver pauses only if audio is actually playing, so an unplug while paused
            // shows no toast.
            if (isPlaying() && Intrinsics.areEqual("android.media.AUDIO_BECOMING_NOISY", intent.getAction())) {
                DebugLog.v("PlayerService.Headphones unplugged. Stopping playback.");
                pause();
                Toast.makeText(context, context.getString(R.string.player_headphones_unplugged), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Callbacks from the service to its bound client. stationIndex is -1 when no station is set.
     */
    public interface PlaybackListener {

        void onPlaybackStateChanged(boolean playWhenReady, int state);

        /**
         * isPaused is true for both pause and stop, and cancelNotification is true only from
         * stop().
         */
        void onPlaybackStatusChanged(boolean isPaused, boolean cancelNotification, int stationIndex);

        void onPlayWhenReadyChanged(boolean playWhenReady);
    }

    /**
     * Gives clients in the same process direct access to the service instance.
     */
    public final class LocalBinder extends Binder {
        public final PlayerService getService() {
            return PlayerService.this;
        }
    }

    public final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            PlayerService.this.play();
        }

        @Override
        public void onPause() {
            PlayerService.this.pause();
        }

        @Override
        public void onSkipToPrevious() {
            PlayerService.this.skipToPrevious();
        }

        @Override
        public void onStop() {
            PlayerService.this.stop();
        }

        /**
         * Custom commands are accepted but ignored. Both arguments must still be non-null.
         */
        @Override
        public void onCustomAction(String command, Bundle extras) {
            command.getClass();
            extras.getClass();
        }

        @Override
        public void onPlayFromMediaId(String command, Bundle extras) {
            command.getClass();
            extras.getClass();
        }

        @Override
        public void onSkipToNext() {
            PlayerService.this.skipToNext();
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }


}
