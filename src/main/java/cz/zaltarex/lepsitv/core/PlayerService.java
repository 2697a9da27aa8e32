/*
 * Runs a bound and started Android service that plays one station stream at a time through
 * ExoPlayer and publishes its state to a media session, a notification, a bound listener and
 * EventBus. Start intents in onStartCommand and media-session callbacks both call play, pause,
 * stop and the skip methods, which call startPlayback or stopPlayback. Those two methods take and
 * release the Wi-Fi and wake locks, audio focus and the headphone-unplug receiver together. Player
 * callbacks write the station's playback state, which createPlaybackState reads back for the media
 * session. onCreate must run first, because it builds the session, locks, focus request and player
 * that every other path reads.
 */
package cz.zaltarex.lepsitv.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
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
import java.util.Objects;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the player's listener, its debug analytics listener, the focus-aware player that
 * AudioFocusHelper drives, and the callback of its own StationInfoPoller, so each of those sources
 * calls back into this instance.
 */
public final class PlayerService extends Service implements AudioFocusAwarePlayer, Player.Listener, MetadataOutput, AnalyticsListener, StationInfoPoller.Callback {
    public static final String TAG = PlayerService.class.getSimpleName();
    /**
     * Built in onCreate; a null value makes the focus methods throw
     * UninitializedPropertyAccessException through the Kotlin Intrinsics helper.
     */
    public AudioFocusHelper audioFocusHelper;
    /**
     * Built once in onCreate from audioFocusHelper, so the same request object is passed to both
     * requestAudioFocus and abandonAudioFocus.
     */
    public AudioFocusRequestCompat audioFocusRequest;
    public final IBinder binder = new LocalBinder();
    public MediaSessionCompat mediaSession;
    /**
     * Set only from the EXTRA_PLAY_ON_BACKGROUND intent extra. It decides whether notifications
     * are shown or updated and whether the station poller runs.
     */
    public boolean playOnBackground;
    public Station station;
    public ExoPlayer player;
    /**
     * Station list used by skipToNext and skipToPrevious. Each PLAY command clears it and sets it
     * again only when STATIONS_LIST is present, so without that extra the skip methods do not
     * change the station.
     */
    public List<Station> stations;
    public PlaybackListener listener;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    /**
     * Delivers stream metadata to onMetadataOutput once setCallback runs in onCreate. It is
     * started by play and the skip methods and stopped by stop.
     */
    public final StationInfoPoller stationTracker = new StationInfoPoller();
    public final HeadphoneUnplugReceiver headphoneUnplugReceiver = new HeadphoneUnplugReceiver();
    /**
     * Seek position as a percentage of duration, taken from the PLAY intent and kept until
     * onTimelineChanged can apply it. Zero means no seek is pending.
     */
    public float seekPercent;
    /**
     * Runs on the main looper, so the sleep-timer check runs on the same thread as the service
     * callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock deadline of the sleep timer in milliseconds. Zero means no timer is set.
     */
    public long sleepTimerEndMillis;
    /**
     * Stream URI of the last station that startPlayback reset, used to skip the reset when the
     * same stream starts again.
     */
    public Uri lastMediaUri;

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
        // Only reached through the analytics listener, which initializePlayer registers only in
        // debug mode. It announces the player's audio session so an installed audio-effect app can
        // attach to it.
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
        intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Copied to a local first so the null check and the call use the same reference.
        PlaybackListener l = this.listener;
        if (l != null) {
            l.onIsPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Apply the seek requested with the PLAY command once the duration is known
        if (this.seekPercent > 0.0F) {
            // Duration is zero or unknown until the timeline carries the media, so the seek waits
            // for a later timeline change. Example: seekPercent 50 with a 600000 ms duration seeks
            // to 300000 ms.
            Player p = this.getPlayer();
            if ((p != null ? p.getDuration() : 0L) > 0L) {
                DebugLog.d("PlayerService.onTimelineChanged() - initial seek to " + this.seekPercent + "%");
                seekToPercent(this.seekPercent);
                // Clearing the value makes the seek run only once; later timeline changes would
                // otherwise seek again.
                this.seekPercent = 0.0F;
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        DebugLog.v("PlayerService.Got new metadata: " + metadata);
    }

    @Override
    public void onPlayerError(PlaybackException playbackError) {
        DebugLog.e("PlayerService.onPlayerError():" + playbackError.getErrorCodeName() + ", " + playbackError.getMessage());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The listener hears the raw player state before the station's own state is rewritten
        // below.
        PlaybackListener e = this.listener;
        if (e != null) {
            e.onPlaybackStateChanged(playWhenReady, playbackState);
        }
        switch (playbackState) {
            case Player.STATE_IDLE:
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: IDLE");
                break;

            case Player.STATE_BUFFERING: {
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: BUFFERING");
                Station station = this.station;
                if (station != null) {
                    // Station state 1 marks buffering; createPlaybackState publishes it as
                    // PLAYING.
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

            case Player.STATE_READY: {
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: READY");
                Station station = this.station;
                // READY with playWhenReady false stores 3, which createPlaybackState publishes as
                // STOPPED. READY with playWhenReady true stores 2.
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

                // The notification is refreshed only for background playback, so it shows the
                // state just written to the station.
                if (this.playOnBackground) {
                    Station t = this.station;
                    if (t != null) {
                        PlayerNotificationHelper.update(this, t, this.mediaSession);
                    }
                }
                break;
            }

            case Player.STATE_ENDED:
                DebugLog.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: ENDED");
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        DebugLog.v("PlayerService.State of loading has changed: ".concat(isLoading ? "Media source is currently being loaded." : "Media source is currently NOT being loaded."));
    }

    @Override
    public void onMetadataOutput(RadioInfo streamMetadata) {
        // Stream metadata from the poller is applied only while background playback is on;
        // otherwise it is dropped and the station keeps its previous text and image.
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

            // The image is replaced even when the poller sent no image, so the station image
            // always mirrors the latest metadata.
            Station t = this.station;
            if (t != null) {
                t.setStationImage(streamMetadata.getImg());
            }

            // Refreshes the notification first and then the session metadata, so both read the
            // same updated station. The session is kept active.
            PlayerNotificationHelper.update(this, this.station, this.mediaSession);
            updateMediaSession(this.station, true);
        }
    }

    public final DefaultLoadControl createLoadControl(int bufferBlocks) {
        // Example: 10 blocks times the media3 segment size of 65536 bytes gives 655360. The value
        // is passed as the allocator's individual allocation size, and the allocator trims its
        // memory on reset.
        int bufferSize = bufferBlocks * C.DEFAULT_BUFFER_SEGMENT_SIZE;

        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setAllocator(new DefaultAllocator(true, bufferSize));
        return builder.build();
    }

    public final AudioFocusRequestCompat createAudioFocusRequest() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();

        AudioFocusRequestCompat.Builder builder = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN);
        AudioFocusHelper helper = this.audioFocusHelper;
        // Depends on onCreate having built the helper before this method runs; otherwise this
        // throws.
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
        }

        // The change listener comes from AudioFocusHelper, which calls this service back through
        // AudioFocusAwarePlayer. Ducking does not pause, and a delayed focus grant is not
        // accepted.
        AudioFocusRequestCompat focusRequest = builder.setOnAudioFocusChangeListener(helper.getListenerForPlayer(this))
                .setAudioAttributes(audioAttributes)
                .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();

        return focusRequest;
    }

    public final MediaSource.Factory createMediaSourceFactory() {
        // Media and DRM license requests share one OkHttp data-source factory built on the app's
        // shared HTTP client.
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(ConfigProviderLocator.INSTANCE.getHttpClient());
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(dataSourceFactory);
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory();

        Context context = this.getApplicationContext();

        // Reads go through the download cache and fall back to HTTP. With the write sink set to
        // null, streamed data is not written into the cache, so only content already downloaded is
        // served from it.
        CacheDataSource.Factory configuredCacheFactory = cacheDataSourceFactory.setCache(DownloadUtil.getDownloadCache(context)).setUpstreamDataSourceFactory(dataSourceFactory).setCacheWriteDataSinkFactory(null);

        // The DRM provider set here handles the Widevine configuration that prepareMedia attaches
        // to a media item.
        return new DefaultMediaSourceFactory(this).setDataSourceFactory(configuredCacheFactory).setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    public final PlaybackStateCompat createPlaybackState() {
        PlaybackStateCompat state;
        if (this.station != null) {
            Station t = this.station;
            // Station state 3 is set only when the player is READY but not playing. Every other
            // station state, including 1 while buffering, publishes session state PLAYING with
            // action mask 32819. A null station or station state 3 publishes session state STOPPED
            // with action mask 52.
            if (t.getPlaybackState() != 3) {
                state = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0F)
                        .setActions(32819L)
                        .build();
                return state;
            }
        }

        state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0.0F)
                .setActions(52L)
                .build();
        return state;
    }

    public final MediaSessionCompat buildMediaSession(Context context) {
        // The session starts with the state derived from the current station, which is null in
        // onCreate, so it begins as STOPPED.
        MediaSessionCompat mediaSession = new MediaSessionCompat(context, TAG);
        mediaSession.setPlaybackState(createPlaybackState());
        mediaSession.setCallback(new MediaSessionCallback());
        return mediaSession;
    }

    public final MediaMetadataCompat buildMetadata(Context context, Station station) {
        // The album string is read even when the station is null and no metadata is built.
        String album = context.getResources().getString(R.string.player_album);

        DebugLog.v("PlayerService.New Metadata available.");
        // A null station returns null, which clears the session metadata in updateMediaSession.
        // Otherwise the station name is the artist, the poller text is the title and the station
        // image is the album art.
        return station != null ? new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", station.getStationName())
                .putString("android.media.metadata.TITLE", station.getMetadata())
                .putString("android.media.metadata.ALBUM", album)
                .putBitmap("android.media.metadata.ALBUM_ART", station.getStationImage()).build() : null;
    }

    public final WifiManager.WifiLock createWifiLock() {
        // The service is looked up on the application context and cast to WifiManager; the
        // high-performance mode keeps Wi-Fi at full throughput while the screen is off.
        Object systemService = this.getApplicationContext().getSystemService("wifi");

        return ((WifiManager) systemService).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Transistor:wifi_lock");
    }

    public final void initializePlayer() {
        // Calling this again replaces the player; the old one is released first so two players
        // never hold decoders and network at once.
        if (this.getPlayer() != null) {
            releasePlayer();
        }

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        // Ten allocator blocks; see createLoadControl for the resulting bytes.
        DefaultLoadControl loadControl = createLoadControl(10);

        // Extension renderers are enabled, so decoder extensions bundled with the app are used
        // alongside the platform decoders.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.getApplicationContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this, renderersFactory);
        builder.setTrackSelector(trackSelector);
        builder.setLoadControl(loadControl);
        builder.setMediaSourceFactory(createMediaSourceFactory());

        ExoPlayer player = builder.build();
        this.player = player;

        player.addListener(this);

        // The false flag keeps ExoPlayer from handling audio focus itself. Focus is requested and
        // abandoned by AudioFocusHelper in startPlayback and stopPlayback.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(), false);

        if (ConfigProviderLocator.INSTANCE.isDebugMode()) {
            player.addAnalyticsListener(this);
        }
    }

    public final boolean isPlayOnBackground() {
        return this.playOnBackground;
    }

    /**
     * Both locks are reference-counted by default, so the isHeld checks keep repeated starts from
     * stacking acquisitions that a single release would not undo.
     */
    public final void acquireLocks() {
        WifiManager.WifiLock wifiLock = this.wifiLock;
        if (wifiLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
        }

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
        }

        if (!wakeLock.isHeld()) {
            // The wake lock releases itself after 43200000 ms (12 hours) even if releaseLocks is
            // never reached.
            wakeLock.acquire(43200000L);
        }
    }

    public final void releaseLocks() {
        WifiManager.WifiLock wifiLock = this.wifiLock;
        if (wifiLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiLock");
        }

        // Releasing a lock that is not held throws, so each release is guarded by isHeld. This
        // lets stopPlayback, pause and onDestroy all call releaseLocks in any order.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }

        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakeLock");
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public final void prepareMedia() {
        // Requires a station with a stream URI; requireNonNull throws NullPointerException for a
        // missing URI before anything reaches the player.
        Station station = this.station;
        String drmLicenseUrl = station.getDrmLicenseUrl();
        Uri mediaUri = Objects.requireNonNull(station.getStreamUri());

        MediaItem mediaItem = MediaItem.fromUri(mediaUri);

        // A null or empty DRM key plays the stream without DRM. When the device does not support
        // Widevine, only a toast is shown and the DRM configuration is still attached.
        if (drmLicenseUrl != null && !drmLicenseUrl.isEmpty()) {
            UUID widevineUuid = C.WIDEVINE_UUID;
            if (!MediaDrm.isCryptoSchemeSupported(widevineUuid)) {
                Toast.makeText(this.getApplicationContext(), "Widevine is not supported", Toast.LENGTH_LONG).show();
            }

            mediaItem = mediaItem.buildUpon().setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(widevineUuid)
                    .setLicenseUri(drmLicenseUrl)
                    .setMultiSession(false)
                    .build()).build();
        }

        // Replaces whatever media item the player had, then prepares it; startPlayback prepares
        // again and sets playWhenReady.
        Player p = this.getPlayer();
        if (p != null) {
            p.setMediaItem(mediaItem);
            p.prepare();
        }
    }

    public final void releasePlayer() {
        // The field is cleared after release so getPlayer returns null and later calls skip the
        // released instance.
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        this.player = null;
    }

    public final void seekToPercent(float percent) {
        Player p = this.getPlayer();
        // A zero or unknown duration skips the seek. The duration is divided by 100 in integer
        // arithmetic before multiplying: 250099 ms at 25 percent gives 2500 times 25, which is
        // 62500 ms.
        if (p != null && p.getDuration() > 0L) {
            p.seekTo((int) (p.getDuration() / 100L * percent));
        }
    }

    public final void setPlayerView(PlayerView view) {
        view.setPlayer(this.player);
    }

    public final void startPlayback() {
        Player p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            // Playback starts only when a player and a media session exist and either it has a
            // media item or a station is set. Otherwise the service logs the problem and stops
            // itself.
            if (p.getMediaItemCount() != 0 || this.station != null) {
                // Locks and audio focus are taken before playback resumes so the stream keeps
                // running with the screen off.
                acquireLocks();

                AudioFocusHelper helper = this.audioFocusHelper;
                if (helper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
                }

                AudioFocusRequestCompat request = this.audioFocusRequest;
                if (request == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusRequest");
                }
                helper.requestAudioFocus(request);

                // A player that is already playing is stopped before being prepared again below,
                // so switching stations does not overlap the old stream.
                if (p.isPlaying()) {
                    p.setPlayWhenReady(false);
                    p.stop();
                }

                Station station = this.station;

                String lastPathSegment = null;
                if (station != null) {
                    Uri streamUri = station.getStreamUri();
                    if (streamUri != null) {
                        lastPathSegment = streamUri.getLastPathSegment();
                    }
                }

                // The station reset and notification run only when the station's stream URI has a
                // last path segment; otherwise playback still starts below without them.
                if (lastPathSegment != null) {
                    Uri currentUri = null;
                    Station t = this.station;
                    if (t != null) {
                        currentUri = t.getStreamUri();
                    }

                    // Only reset the station when the stream differs from the one played last
                    if (!Intrinsics.areEqual(currentUri, this.lastMediaUri)) {
                        this.lastMediaUri = this.station.getStreamUri();
                        this.station.resetState();
                        // The freshly reset station is marked as buffering until
                        // onPlayerStateChanged reports READY.
                        this.station.setPlaybackState(1);

                        if (this.playOnBackground) {
                            PlayerNotificationHelper.show(this, this.mediaSession, this.station);
                        }

                        // The session is made active with the new station's metadata.
                        updateMediaSession(this.station, true);

                        DebugLog.d("PlayerService.Starting playback() - Station name:" + this.station.getStationName());
                    }
                }

                // prepare is called again here so a player left stopped, from the branch above or
                // from stopPlayback, reloads its media item before playing.
                p.prepare();
                p.setPlayWhenReady(true);

                // Registered on every successful start and unregistered in stopPlayback. pause
                // leaves it registered.
                this.registerReceiver(this.headphoneUnplugReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                return;
            }
        }

        // Reached when there is no player, no media session, or neither a media item nor a
        // station; the service then stops itself.
        DebugLog.e("PlayerService.Unable to start playback. An error occurred. Station is probably NULL.");
        this.stopSelf();
    }

    /**
     * Runs only under the same conditions as startPlayback; otherwise the service just stops
     * itself.
     */
    public final void stopPlayback() {
        Player p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            if (p.getMediaItemCount() != 0 || this.station != null) {
                Station current = this.station;
                if (current != null) {
                    // The station state is reset first, so the session state built by
                    // updateMediaSession below reflects the reset station.
                    current.resetState();
                }

                // Locks are released before the player stops, and audio focus is abandoned
                // afterwards with the same request used to gain it.
                releaseLocks();
                p.setPlayWhenReady(false);
                p.stop();

                Station stationToLog = this.station;
                String name;
                if (stationToLog == null || (name = stationToLog.getStationName()) == null) {
                    name = "<unknown>";
                }
                DebugLog.v("PlayerService.Stopping playback. Station name:".concat(name));

                AudioFocusHelper helper = this.audioFocusHelper;
                if (helper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusHelper");
                }

                AudioFocusRequestCompat request = this.audioFocusRequest;
                if (request == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audioFocusRequest");
                }

                helper.abandonAudioFocus(request);
                // Leaves the foreground state and removes the notification, so the service can be
                // stopped once no client needs it.
                stopForegroundService();
                PlayerNotificationHelper.remove(this);
                // The session is deactivated, unlike pause, which keeps it active.
                updateMediaSession(this.station, false);
                DebugLog.v("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");

                // Unregistering throws when the receiver is not registered, for example when stop
                // runs twice or playback never started. The exception is only logged.
                try {
                    unregisterReceiver(this.headphoneUnplugReceiver);
                } catch (Exception e) {
                    DebugLog.v("PlayerService.Unable to unregister HeadphoneUnplugReceiver");
                }

                return;
            }
        }

        this.stopSelf();
    }

    public final void updateMediaSession(Station station, boolean active) {
        // Needs mediaSession from onCreate. The playback state, metadata and active flag are
        // always set together from the same station.
        MediaSessionCompat session = this.mediaSession;
        session.setPlaybackState(createPlaybackState());
        session.setMetadata(buildMetadata(this.getApplicationContext(), station));
        session.setActive(active);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.d("PlayerService.onCreate");
        // Everything built here is read by the play and stop paths. The media session comes first
        // because those paths check it for null.
        this.mediaSession = buildMediaSession(this);
        this.wifiLock = createWifiLock();

        Object powerService = this.getSystemService("power");

        this.wakeLock = ((PowerManager) powerService).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LepsiTV:radio_wake_lock");

        this.audioFocusHelper = new AudioFocusHelper(this.getApplicationContext());
        // Needs audioFocusHelper from the line above, because the request embeds the helper's
        // listener.
        this.audioFocusRequest = this.createAudioFocusRequest();
        this.initializePlayer();
        // The poller is wired last, after the player exists, so its first metadata finds a player
        // and session in place.
        this.stationTracker.setCallback(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.d("PlayerService.onStartCommand() - " + intent);
        // A null intent comes from a system restart of the sticky service and is handled by the
        // else branch below.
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
                case IntentUtil.ACTION_VIEW:
                    DebugLog.v("PlayerService.Service received command: PLAY");
                    // Extras are optional; when one is missing, the previous value of that field
                    // stays in effect.
                    if (intent.hasExtra("SEEK_PERCENT")) {
                        this.seekPercent = intent.getFloatExtra("SEEK_PERCENT", 0.0F);
                    }

                    if (intent.hasExtra("EXTRA_PLAY_ON_BACKGROUND")) {
                        this.playOnBackground = intent.getBooleanExtra("EXTRA_PLAY_ON_BACKGROUND", false);
                    }

                    // A station that is still buffering or playing has its state reset before
                    // being replaced.
                    if (this.station != null && this.station.getPlaybackState() != 3) {
                        Station current = this.station;
                        if (current != null) {
                            current.resetState();
                        }
                        DebugLog.v("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");
                    }

                    if (intent.hasExtra("STATION")) {
                        // Sets the new station and loads its stream. Without a STATION extra, a
                        // data URI is turned into media items and the first is used;
                        // CollectionsKt.first throws NoSuchElementException on an empty list.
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

                    this.stations = null;
                    if (intent.hasExtra("STATIONS_LIST")) {
                        this.stations = IntentCompat.getParcelableArrayListExtra(intent, "STATIONS_LIST", Station.class);
                    }

                    // play needs a media item on the player; without one nothing starts.
                    this.play();
                    // When EXTRA_PLAY_WHEN_READY is false, playback is started and then paused at
                    // once, so the media stays prepared, locks and focus are released, and the
                    // session stays active.
                    if (intent.hasExtra("EXTRA_PLAY_WHEN_READY") && !intent.getBooleanExtra("EXTRA_PLAY_WHEN_READY", true)) {
                        this.pause();
                    }
                    break;

                case "cz.zaltarex.lepsitv.action.STOP":
                    // The STOP action only pauses; the DISMISS action is the one that fully stops.
                    DebugLog.v("PlayerService.Service received command: PAUSE");
                    this.pause();
                    break;

                default:
                    break;
            }
        } else {
            DebugLog.v("PlayerService.Null-Intent received. Stopping self.");
            this.stopForegroundService();
            this.stopSelf();
        }

        // Also passed the intent, so media-button intents reach the session callback; this runs
        // after the action switch on every path.
        MediaButtonReceiver.handleIntent(this.mediaSession, intent);
        // START_STICKY asks the system to restart the service after its process is killed. Such a
        // restart delivers a null intent, which the branch above turns into a stop.
        return START_STICKY;
    }

    public final void stopForegroundService() {
        // STOP_FOREGROUND_REMOVE also removes the foreground notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.v("PlayerService.onDestroy called.");
        // A pending sleep timer must not reach this service after it is gone.
        this.handler.removeCallbacksAndMessages(null);
        // Stopping plays through stopPlayback, which may call stopSelf again; the session and
        // player are released only after it.
        this.stop();

        if (this.mediaSession != null) {
            MediaSessionCompat session = this.mediaSession;
            session.setActive(false);
            session.release();
        }

        ExoPlayer exoPlayer = this.getPlayer();
        if (exoPlayer != null) {
            // The listener is removed before release so no player callback reaches this service
            // during teardown.
            exoPlayer.removeListener(this);
        }

        if (this.getPlayer() != null) {
            releasePlayer();
        }

        stopForegroundService();
        // Safe to repeat after stop because releaseLocks checks isHeld for each lock.
        releaseLocks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients receive a LocalBinder, which hands them this service instance.
        return this.binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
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
        // The poller is stopped before playback so no metadata update refreshes a notification
        // that stopPlayback removes.
        this.stationTracker.stop();
        this.stopPlayback();
        PlaybackListener l = this.listener;
        if (l != null) {
            Station station = this.station;
            // Reports paused with the notification cancelled; -1 is sent when no station is set.
            l.onPlaybackStatusChanged(true, true, station != null ? station.getStationId() : -1);
        }
    }

    public final void skipToNext() {
        if (this.stations != null) {
            List<Station> l = this.stations;
            // A station missing from the list gives index -1, so the first station is chosen.
            // Example with three stations: index 2 wraps to (2 + 1) % 3 = 0. An empty list divides
            // by zero.
            int index = l.indexOf(this.station);

            this.station = l.get((index + 1) % l.size());
            // prepareMedia loads the new stream, then startPlayback stops the old one, takes locks
            // and focus, and starts the new one.
            this.prepareMedia();
            this.startPlayback();
        }

        // The poller is started for the current station even when no list was set and the station
        // did not change.
        if (this.playOnBackground) {
            this.stationTracker.start(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            Station current = this.station;
            listener.onPlaybackStatusChanged(false, false, current != null ? current.getStationId() : -1);
        }

        EventBus.getDefault().post(new PlayerSkipToNextEvent());
    }

    public final void skipToPrevious() {
        if (this.stations != null) {
            List<Station> l = this.stations;
            // Index 0 becomes -1 and wraps to the last station; a station missing from the list
            // gives -2 and also selects the last station.
            int index = l.indexOf(this.station) - 1;
            if (index < 0) {
                index = l.size() - 1;
            }

            this.station = l.get(index);

            this.prepareMedia();
            this.startPlayback();
        }

        if (this.playOnBackground) {
            this.stationTracker.start(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            Station current = this.station;
            listener.onPlaybackStatusChanged(false, false, current != null ? current.getStationId() : -1);
        }

        EventBus.getDefault().post(new PlayerSkipToPreviousEvent());
    }

    @Override
    public void play() {
        Player p = this.getPlayer();
        // Example: a PLAY intent with only a STATIONS_LIST extra and no media loaded starts
        // nothing, so no PlayerPlayEvent is posted.
        if (p != null) {
            // This starts only when the player has a media item. Otherwise nothing is started, tracked or
            // reported.
            if (p.getMediaItemCount() > 0) {
                // startPlayback may stop the service itself when no media session exists, yet the
                // listener and EventBus are still notified below.
                this.startPlayback();
                if (this.playOnBackground) {
                    Station station = this.station;
                    if (station != null) {
                        this.stationTracker.start(station);
                    }
                }

                PlaybackListener l = this.listener;
                if (l != null) {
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
            // Only playWhenReady is cleared; the player keeps its media, so play can resume it
            // without preparing a new item.
            p.setPlayWhenReady(false);
        }

        // The session stays active while paused, so media buttons can still resume playback.
        this.updateMediaSession(this.station, true);
        PlaybackListener l = this.listener;
        if (l != null) {
            Station current = this.station;
            l.onPlaybackStatusChanged(true, false, current != null ? current.getStationId() : -1);
        }

        // Audio focus and the headphone receiver are kept; only the locks are released.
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
    public static void checkSleepTimer(int cutoffMillis, PlayerService service) {
        // Called from the handler post in setPlayerCountDown. The deadline is checked again, so a
        // timer cleared to zero does nothing.
        DebugLog.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ") - eval timeout");
        if (service.sleepTimerEndMillis > 0L && System.currentTimeMillis() >= service.sleepTimerEndMillis) {
            service.stop();
            // The deadline is cleared after stopping, so getPlayerCountDown then reports zero.
            service.sleepTimerEndMillis = 0L;
        }
    }

    public final void setPlayerCountDown(int cutoffMillis) {
        DebugLog.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ")");

        // Removing every pending callback cancels any earlier timer before a new one is set, so
        // only the latest call takes effect.
        this.handler.removeCallbacksAndMessages(null);
        if (cutoffMillis > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long delayMillis = cutoffMillis;
            // Example: 1800000 ms set at time T gives a deadline of T plus 1800000 and posts the
            // check for the same delay.
            this.sleepTimerEndMillis = currentTimeMillis + delayMillis;
            this.handler.postDelayed(() -> {
                checkSleepTimer(cutoffMillis, this);
            }, delayMillis);
        } else {
            // Zero or a negative value cancels the timer.
            this.sleepTimerEndMillis = 0L;
        }
    }

    public final long getPlayerCountDown() {
        // Without a timer, the deadline of zero makes this negative, and the max returns zero; an
        // elapsed deadline also returns zero.
        long remaining = this.sleepTimerEndMillis - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }

    public final void playbackSpeed(float speed) {
        // Zero or negative speeds are ignored here.
        if (speed > 0.0F) {
            // Uses the player field directly, so this requires a player to exist.
            this.player.setPlaybackSpeed(speed);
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

    /**
     * Pauses only when the player is actually playing and the broadcast is the
     * audio-becoming-noisy action, then tells the user with a toast.
     */
    public final class HeadphoneUnplugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying() && Intrinsics.areEqual("android.media.AUDIO_BECOMING_NOISY", intent.getAction())) {
                DebugLog.v("PlayerService.Headphones unplugged. Stopping playback.");
                pause();
                Toast.makeText(context, context.getString(R.string.player_headphones_unplugged), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Callbacks from the service to its bound client. stationId is -1 when no station is set.
     */
    public interface PlaybackListener {

        /**
         * Receives every raw player state change together with playWhenReady.
         */
        void onPlaybackStateChanged(boolean playWhenReady, int state);

        /**
         * Called with isPaused and cancelNotification both false on play and skip, true and false
         * on pause, and both true on stop.
         */
        void onPlaybackStatusChanged(boolean isPaused, boolean cancelNotification, int stationId);

        void onIsPlayingChanged(boolean isPlaying);
    }

    /**
     * Returns the service object itself, so binding clients must run in the same process and call
     * its methods directly.
     */
    public final class LocalBinder extends Binder {
        public final PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Routes media-session transport controls into the same play, pause, skip and stop methods
     * that the start intents use. The custom-action and play-from-media-id handlers only
     * dereference their arguments and start no playback.
     */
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


}
