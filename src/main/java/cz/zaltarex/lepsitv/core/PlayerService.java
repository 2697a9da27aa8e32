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

import androidx.media.AudioAttributesCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.List;
import java.util.UUID;

import unnamed.StationConfig;
import unnamed.a60;
import unnamed.bm2;
import unnamed.cc0;
import unnamed.cd3;
import unnamed.cl0;
import unnamed.cm2;
import unnamed.cp0;
import unnamed.dd;
import unnamed.dm2;
import unnamed.ea2;
import unnamed.ex;
import unnamed.fx1;
import unnamed.ge1;
import unnamed.hy2;
import unnamed.ic2;
import unnamed.ie1;
import unnamed.iz1;
import unnamed.jd0;
import unnamed.kc2;
import unnamed.l62;
import unnamed.mc2;
import unnamed.nb0;
import unnamed.nc;
import unnamed.nc2;
import unnamed.nl2;
import unnamed.oc;
import unnamed.qa2;
import unnamed.qd0;
import unnamed.rt;
import unnamed.sm;
import unnamed.sr1;
import unnamed.sz1;
import unnamed.v4;
import unnamed.v42;
import unnamed.vb;
import unnamed.ve1;
import unnamed.w60;
import unnamed.xf0;
import unnamed.xp1;
import unnamed.zm;

/**
 * A foreground media service that owns the player, the media session, the wifi and wake locks,
 * audio focus and the sleep timer. Commands arrive as intent actions, session callbacks or direct
 * calls through LocalBinder.
 */
public final class PlayerService extends Service implements nc, qa2.d, sz1, v4, cm2 {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = PlayerService.class.getSimpleName();
    public oc audioFocusHelper;
    public dd audioFocusRequest;
    public final IBinder binder = new LocalBinder();
    public MediaSessionCompat mediaSession;
    public boolean playOnBackground;
    public StationConfig station;
    public ExoPlayer player;
    public List<StationConfig> stations;
    public PlaybackListener listener;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public final dm2 stationTracker = new dm2(null, null, 3, null);
    public final HeadphoneUnplugReceiver headphoneUnplugReceiver = new HeadphoneUnplugReceiver();
    public float seekPercent;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long sleepTimerEndMillis;
    public Uri lastMediaUri;

    public PlayerService() {
    }

    @Override
    public void a1(v4.a eventTime, int audioSessionId) {
        eventTime.getClass();
        // This announces the audio session id so audio effect apps can attach to this player's
        // output.
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
        intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void I(boolean playWhenReady) {
        PlaybackListener l = this.listener;
        if (l != null && l != null) {
            l.onPlayWhenReadyChanged(playWhenReady);
        }
    }

    @Override
    public void S0(cd3 timeline, int reason) {
        timeline.getClass();
        // Apply the seek requested with the PLAY command once the duration is known
        if (this.seekPercent > 0.0F) {
            qa2 p = this.getPlayer();
            // A seek percent stays pending until the player reports a positive duration. If the
            // duration is not yet known, the value survives later timeline changes and is cleared
            // only once the seek has been applied.
            if ((p != null ? p.getDuration() : 0L) > 0L) {
                a60.d("PlayerService.onTimelineChanged() - initial seek to " + this.seekPercent + "%");
                seekToPercent(this.seekPercent);
                this.seekPercent = 0.0F;
            }
        }
    }

    @Override
    public void z(iz1 metadata) {
        metadata.getClass();
        a60.q("PlayerService.Got new metadata: " + metadata);
    }

    @Override
    public void C0(ea2 playbackError) {
        playbackError.getClass();
        a60.g("PlayerService.onPlayerError():" + playbackError.a() + ", " + playbackError.getMessage());
    }

    @Override
    public void O0(boolean playWhenReady, int playbackState) {
        PlaybackListener e = this.listener;
        if (e != null) {
            e.onPlaybackStateChanged(playWhenReady, playbackState);
        }
        switch (playbackState) {
            case 1:
                a60.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: IDLE");
                break;

            case 2: {
                a60.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: BUFFERING");
                StationConfig station = this.station;
                if (station != null) {
                    station.setPlaybackState(1);
                }
                if (this.playOnBackground) {
                    StationConfig t = this.station;
                    if (t != null) {
                        v42.e(this, t, this.mediaSession);
                    }
                }
                break;
            }

            case 3: {
                a60.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: READY");
                // Station playback states follow the player: BUFFERING sets 1, READY while playing
                // sets 2, and READY while paused sets 3. createPlaybackState and the PLAY command
                // in onStartCommand both test for 3.
                StationConfig station = this.station;
                if (!playWhenReady) {
                    if (station != null) {
                        station.setPlaybackState(3);
                    }
                } else {
                    if (station != null) {
                        station.setPlaybackState(2);
                    }

                    a60.d("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_STARTED");
                }

                if (this.playOnBackground) {
                    StationConfig t = this.station;
                    if (t != null) {
                        v42.e(this, t, this.mediaSession);
                    }
                }
                break;
            }

            case 4:
                a60.d("PlayerService.State(" + playWhenReady + ", " + playbackState + ") of Player has changed: ENDED");
        }
    }

    @Override
    public void c0(boolean isLoading) {
        a60.q("PlayerService.State of loading has changed: ".concat(isLoading ? "Media source is currently being loaded." : "Media source is currently NOT being loaded."));
    }

    @Override
    public void onMetadataOutput(bm2 streamMetadata) {
        streamMetadata.getClass();
        if (this.playOnBackground) {
            // The formatted status with nl2.g is used only when both parts are non-empty.
            // Otherwise the two parts are joined directly, so whichever one is non-empty is used
            // alone.
            if (streamMetadata.c().length() > 0 && streamMetadata.a().length() > 0) {
                StationConfig t = this.station;
                if (t != null) {
                    t.setStatus(getString(nl2.g, streamMetadata.c(), streamMetadata.a()));
                }
            } else {
                StationConfig t = this.station;
                if (t != null) {
                    t.setStatus(streamMetadata.c() + streamMetadata.a());
                }
            }

            StationConfig t = this.station;
            if (t != null) {
                t.setTrack(streamMetadata.b());
            }

            v42.e(this, this.station, this.mediaSession);
            updateMediaSession(this.station, true);
        }
    }

    public final androidx.media3.exoplayer.e createLoadControl(int bufferBlocks) {
        // Each block is 65536 bytes. The call in initializePlayer passes 10 blocks, giving 655_360
        // bytes. The int product overflows once bufferBlocks exceeds 32767.
        int bufferSize = bufferBlocks * 65536;

        androidx.media3.exoplayer.e.b builder = new androidx.media3.exoplayer.e.b();
        builder.b(new w60(true, bufferSize));
        androidx.media3.exoplayer.e loadControl = builder.a();

        loadControl.getClass();
        return loadControl;
    }

    public final dd createAudioFocusRequest() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.a()
                .c(1)
                .b(2)
                .a();

        dd.a builder = new dd.a(1);
        oc helper = this.audioFocusHelper;
        if (helper == null) {
            ve1.g("audioFocusHelper");
            helper = null;
        }

        dd focusRequest = builder.e(helper.b(this))
                .c(audioAttributes)
                .d(1)
                .g(false)
                .b(false)
                .a();

        focusRequest.getClass();
        return focusRequest;
    }

    public final fx1.a createMediaSourceFactory() {
        l62.b dataSourceFactory = new l62.b(ex.a.e());
        cc0 extractorsFactory = new cc0();
        extractorsFactory.c(dataSourceFactory);
        zm.c cacheDataSourceFactory = new zm.c();

        Context context = this.getApplicationContext();
        context.getClass();

        zm.c configuredCacheFactory = cacheDataSourceFactory.i(cl0.e(context)).m(dataSourceFactory).k(null);
        configuredCacheFactory.getClass();

        jd0 mediaSourceFactory = new jd0(this).p(configuredCacheFactory).e(extractorsFactory);
        mediaSourceFactory.getClass();

        return mediaSourceFactory;
    }

    public final PlaybackStateCompat createPlaybackState() {
        PlaybackStateCompat state;
        if (this.station != null) {
            StationConfig t = this.station;
            t.getClass();
            // Station state 3 is set only when the player is READY but not playing. Every other
            // station state, including 1 while buffering, publishes session state 3 with action
            // mask 32819. A null station or station state 3 publishes session state 1 with action
            // mask 52.
            if (t.getPlaybackState() != 3) {
                state = new PlaybackStateCompat.d()
                        .d(3, 0L, 0.0F)
                        .c(32819L)
                        .b();
                state.getClass();
                return state;
            }
        }

        state = new PlaybackStateCompat.d()
                .d(1, 0L, 0.0F)
                .c(52L)
                .b();
        state.getClass();
        return state;
    }

    public final MediaSessionCompat buildMediaSession(Context context) {
        MediaSessionCompat mediaSession = new MediaSessionCompat(context, TAG);
        mediaSession.k(createPlaybackState());
        mediaSession.g(new MediaSessionCallback());
        return mediaSession;
    }

    /**
     * This returns null metadata when no station is given. The station name goes to ARTIST and its
     * current track to TITLE.
     */
    public final MediaMetadataCompat buildMetadata(Context context, StationConfig station) {
        String album = context.getResources().getString(nl2.a);
        album.getClass();

        a60.q("PlayerService.New Metadata available.");
        return station != null ? new MediaMetadataCompat.b()
                .d("android.media.metadata.ARTIST", station.getName())
                .d("android.media.metadata.TITLE", station.getTrack())
                .d("android.media.metadata.ALBUM", album)
                .b("android.media.metadata.ALBUM_ART", station.getArtwork()).a() : null;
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

        xf0 audioAttributes = new xf0(this);

        androidx.media3.exoplayer.e loadControl = createLoadControl(10);

        qd0 renderersFactory = new qd0(this.getApplicationContext()).o(1);
        renderersFactory.getClass();

        ExoPlayer.b builder = new ExoPlayer.b(this, renderersFactory);
        builder.k(audioAttributes);
        builder.i(loadControl);
        builder.j(createMediaSourceFactory());

        ExoPlayer player = builder.h();
        this.player = player;

        if (player != null) {
            player.S(this);
        }

        qa2 p = this.getPlayer();
        if (p != null) {
            p.o0(new vb.e()
                    .c(1)
                    .b(3)
                    .a(), false);
        }

        if (ex.a.a()) {
            qa2 p2 = this.getPlayer();
            if (p2 != null) {
                p2.S(this);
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
            ve1.g("wifiLock");
            wifiLock = null;
        }

        if (!wifiLock.isHeld()) {
            wifiLock = this.wifiLock;
            if (wifiLock == null) {
                ve1.g("wifiLock");
                wifiLock = null;
            }

            wifiLock.acquire();
        }

        wakeLock = this.wakeLock;
        if (wakeLock == null) {
            ve1.g("wakeLock");
            wakeLock = null;
        }

        if (!wakeLock.isHeld()) {
            wakeLock = this.wakeLock;
            if (wakeLock == null) {
                ve1.g("wakeLock");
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
            ve1.g("wifiLock");
            wifiLock = null;
        }

        // Releasing a lock that is not held throws, so each release is guarded by isHeld. This
        // lets stopPlayback, onPauseRequested and onDestroy all call releaseLocks in any order.
        if (wifiLock.isHeld()) {
            wifiLock = this.wifiLock;
            if (wifiLock == null) {
                ve1.g("wifiLock");
                wifiLock = null;
            }

            wifiLock.release();
        }

        wakeLock = this.wakeLock;
        if (wakeLock == null) {
            ve1.g("wakeLock");
            wakeLock = null;
        }

        if (wakeLock.isHeld()) {
            wakeLock = this.wakeLock;
            if (wakeLock == null) {
                ve1.g("wakeLock");
                wakeLock = null;
            }

            wakeLock.release();
        }
    }

    public final void prepareMedia() {
        String drmId;
        StationConfig station = this.station;
        // This requires a non-null station with a non-null stream URI, so callers must set station
        // first.
        station.getClass();
        drmId = station.getDrmKey();

        StationConfig station2 = this.station;
        station2.getClass();
        Uri mediaUri = station2.getStreamUri();

        mediaUri.getClass();
        sr1 mediaItem = sr1.b(mediaUri);
        mediaItem.getClass();

        // A null or empty DRM key plays the stream without DRM. When the device does not support
        // the sm.d scheme, only a toast is shown and the DRM configuration is still attached.
        if (drmId != null && !ve1.a(drmId, "")) {
            UUID widevineUuid = sm.d;
            if (!MediaDrm.isCryptoSchemeSupported(widevineUuid)) {
                Toast.makeText(this.getApplicationContext(), "Widevine is not supported", Toast.LENGTH_LONG).show();
            }

            mediaItem = mediaItem.a().e(new sr1.f.a(widevineUuid)
                    .n(drmId)
                    .o(false)
                    .i()).a();
            mediaItem.getClass();
        }

        qa2 p = this.getPlayer();
        if (p != null) {
            p.t0(mediaItem);
        }

        qa2 p2 = this.getPlayer();
        if (p2 != null) {
            p2.q();
        }
    }

    public final void releasePlayer() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.c();
        }
        this.player = null;
    }

    public final void seekToPercent(float percent) {
        qa2 p = this.getPlayer();
        if ((p != null ? p.getDuration() : 0L) > 0L) {
            qa2 p2 = this.getPlayer();
            if (p2 != null) {
                p2.getClass();
                // The duration is divided by 100 before the float multiply, so the remainder is
                // dropped. For example, 3_723_456 ms at 50.0 percent gives 37_234 * 50 = 1_861_700
                // ms, not 1_861_728 ms. The float result is then narrowed to int.
                p2.C((int) (p2.getDuration() / 100L * percent));
            }
        }
    }

    public final void setPlayerView(PlayerView view) {
        view.getClass();
        view.setPlayer(this.player);
    }

    public final void startPlayback() {
        qa2 p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            p.getClass();
            // Playback starts only when a player and a media session exist and either d0() is
            // non-zero or a station is set. Otherwise the service logs the problem and stops
            // itself.
            if (p.d0() != 0 || this.station != null) {
                acquireLocks();

                oc helper = this.audioFocusHelper;
                if (helper == null) {
                    ve1.g("audioFocusHelper");
                    helper = null;
                }

                dd request = this.audioFocusRequest;
                if (request == null) {
                    ve1.g("audioFocusRequest");
                    request = null;
                }
                helper.c(request);

                // If the player is currently playing, it is paused and stopped first. That way a
                // switched station goes through prepare again instead of continuing the old
                // stream.
                qa2 p2 = this.getPlayer();
                if (p2 != null && p2.P()) {
                    qa2 p3 = this.getPlayer();
                    if (p3 != null) {
                        p3.g0(false);
                    }

                    qa2 p4 = this.getPlayer();
                    if (p4 != null) {
                        p4.stop();
                    }
                }

                StationConfig station = this.station;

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
                    StationConfig t = this.station;
                    if (t != null) {
                        currentUri = t.getStreamUri();
                    }

                    // Only reset the station when the stream differs from the one played last
                    if (currentUri != this.lastMediaUri) {
                        StationConfig config = this.station;
                        config.getClass();
                        this.lastMediaUri = config.getStreamUri();

                        StationConfig stationToReset = this.station;
                        stationToReset.getClass();
                        stationToReset.reset();

                        StationConfig stationToUpdate = this.station;
                        stationToUpdate.getClass();
                        stationToUpdate.setPlaybackState(1);

                        if (this.playOnBackground) {
                            v42.d(this, this.mediaSession, this.station);
                        }

                        updateMediaSession(this.station, true);

                        StringBuilder message = new StringBuilder();
                        message.append("PlayerService.Starting playback() - Station name:");
                        StationConfig stationToLog = this.station;
                        stationToLog.getClass();
                        message.append(stationToLog.getName());

                        a60.d(message.toString());
                    }
                }

                qa2 p5 = this.getPlayer();
                if (p5 != null) {
                    p5.q();
                }

                qa2 p6 = this.getPlayer();
                if (p6 != null) {
                    p6.g0(true);
                }

                // The noisy-audio receiver is registered on each start and unregistered in
                // stopPlayback. That is the only unregister, which is why it sits inside a try
                // block.
                this.registerReceiver(this.headphoneUnplugReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                return;
            }
        }

        a60.g("PlayerService.Unable to start playback. An error occurred. Station is probably NULL.");
        this.stopSelf();
    }

    public final void stopPlayback() {
        qa2 p = this.getPlayer();
        if (p != null && this.mediaSession != null) {
            p.getClass();
            if (p.d0() != 0 || this.station != null) {
                StationConfig current = this.station;
                if (current != null) {
                    current.reset();
                }

                // Stopping runs in this order: release locks, pause and stop the player, abandon
                // audio focus, leave the foreground, then mark the session inactive.
                releaseLocks();
                qa2 p2 = this.getPlayer();
                if (p2 != null) {
                    p2.g0(false);
                }

                qa2 p3 = this.getPlayer();
                if (p3 != null) {
                    p3.stop();
                }

                StationConfig stationToLog = this.station;
                String name;
                if (stationToLog == null || (name = stationToLog.getName()) == null) {
                    name = "<unknown>";
                }
                a60.q("PlayerService.Stopping playback. Station name:".concat(name));

                oc helper = this.audioFocusHelper;
                dd request = null;
                if (helper == null) {
                    ve1.g("audioFocusHelper");
                    helper = null;
                }

                dd r = this.audioFocusRequest;
                if (r == null) {
                    ve1.g("audioFocusRequest");
                } else {
                    request = r;
                }

                helper.a(request);
                stopForegroundService();
                v42.b(this);
                updateMediaSession(this.station, false);
                a60.q("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");

                try {
                    // Unregistering a receiver that is not currently registered throws. Stopping
                    // without a prior start, or stopping twice, lands in this catch.
                    unregisterReceiver(this.headphoneUnplugReceiver);
                } catch (Exception e) {
                    a60.q("PlayerService.Unable to unregister HeadphoneUnplugReceiver");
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
    public final void updateMediaSession(StationConfig station, boolean playbackState) {
        MediaSessionCompat session = this.mediaSession;
        session.getClass();
        session.k(createPlaybackState());

        MediaSessionCompat session2 = this.mediaSession;
        session2.getClass();
        Context context = this.getApplicationContext();
        context.getClass();
        session2.j(buildMetadata(context, station));

        MediaSessionCompat session3 = this.mediaSession;
        session3.getClass();
        session3.f(playbackState);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        a60.d("PlayerService.onCreate");
        // The order matters. The media session must exist before startPlayback can proceed, and
        // audioFocusHelper must be assigned before createAudioFocusRequest reads it.
        this.mediaSession = buildMediaSession(this);
        this.wifiLock = createWifiLock();

        Object powerService = this.getSystemService("power");
        powerService.getClass();

        PowerManager.WakeLock wakeLock = ((PowerManager) powerService).newWakeLock(1, "LepsiTV:radio_wake_lock");
        wakeLock.getClass();
        this.wakeLock = wakeLock;

        this.audioFocusHelper = new oc(this.getApplicationContext());
        this.audioFocusRequest = this.createAudioFocusRequest();
        this.initializePlayer();
        this.stationTracker.b(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        a60.d("PlayerService.onStartCommand() - " + intent);
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "cz.zaltarex.lepsitv.action.DISMISS":
                    a60.q("PlayerService.Service received command: DISMISS");
                    this.stop();
                    break;

                case "cz.zaltarex.lepsitv.action.SKIP_NEXT":
                    a60.q("PlayerService.Service received command: SKIP_TO_NEXT");
                    this.skipToNext();
                    break;

                case "cz.zaltarex.lepsitv.action.SKIP_PREVIOUS":
                    a60.q("PlayerService.Service received command: SKIP_TO_PREVIOUS");
                    this.skipToPrevious();
                    break;

                case "cz.zaltarex.lepsitv.action.PLAY":
                case "androidx.media3.demo.main.action.VIEW":
                    a60.q("PlayerService.Service received command: PLAY");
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
                        StationConfig current = this.station;
                        if (current != null) {
                            current.reset();
                        }
                        a60.q("PlayerService.LocalBroadcast: ACTION_PLAYBACK_STATE_CHANGED -> PLAYBACK_STATE_PAUSED");
                    }

                    // A STATION extra takes precedence over the intent's data URI. With neither
                    // present, the current media item is kept.
                    if (intent.hasExtra("STATION")) {
                        this.station = (StationConfig) ge1.b(intent, "STATION", StationConfig.class);
                        this.prepareMedia();
                    } else if (intent.getData() != null) {
                        sr1 mediaItem = (sr1) rt.G(ie1.a.f(intent));
                        qa2 p = this.getPlayer();
                        if (p != null) {
                            p.t0(mediaItem);
                        }
                    } else {
                        a60.t("PlayerService.PLAY command without station or stream URI. Keeping current media item.");
                    }

                    // The station list is cleared on every PLAY. A PLAY without STATIONS_LIST
                    // leaves skipToNext and skipToPrevious with nothing to move through.
                    this.stations = null;
                    if (intent.hasExtra("STATIONS_LIST")) {
                        this.stations = ge1.a(intent, "STATIONS_LIST", StationConfig.class);
                    }

                    this.onPlayRequested();
                    // A false EXTRA_PLAY_WHEN_READY still goes through the full start path and
                    // then pauses right away. The session and listener therefore end in the paused
                    // state with media prepared.
                    if (intent.hasExtra("EXTRA_PLAY_WHEN_READY") && !intent.getBooleanExtra("EXTRA_PLAY_WHEN_READY", true)) {
                        this.onPauseRequested();
                    }
                    break;

                case "cz.zaltarex.lepsitv.action.STOP":
                    a60.q("PlayerService.Service received command: PAUSE");
                    this.onPauseRequested();
                    break;

                default:
                    break;
            }
        } else {
            // A null intent is treated as a request to leave the foreground and stop. The media
            // session still receives the null intent below.
            a60.q("PlayerService.Null-Intent received. Stopping self.");
            this.stopForegroundService();
            this.stopSelf();
        }

        xp1.b(this.mediaSession, intent);
        // Returning 1 (START_STICKY) asks the system to restart the service after its process is
        // killed. Such a restart delivers a null intent, which the branch above turns into a stop.
        return 1;
    }

    public final void stopForegroundService() {
        hy2.a(this, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a60.q("PlayerService.onDestroy called.");
        this.stop();

        if (this.mediaSession != null) {
            MediaSessionCompat session = this.mediaSession;
            session.getClass();
            session.f(false);

            session = this.mediaSession;
            session.getClass();
            session.e();
        }

        ExoPlayer exoPlayer = this.getPlayer();
        if (exoPlayer != null) {
            // The listener is removed before release so no callbacks reach this service during
            // teardown.
            exoPlayer.b(this);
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
        a60.q("PlayerService.onTaskRemoved called.");
    }

    public final StationConfig getStation() {
        return this.station;
    }

    public final ExoPlayer getPlayer() {
        return this.player;
    }

    @Override
    public void stop() {
        // The station tracker is stopped before playback. The listener is then told that playback
        // is paused and that the notification should be cancelled.
        this.stationTracker.d();
        this.stopPlayback();
        PlaybackListener l = this.listener;
        if (l != null) {
            l.getClass();
            StationConfig station = this.station;
            l.onPlaybackStatusChanged(true, true, station != null ? station.getIndex() : -1);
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
            this.station = (StationConfig) l.get((index + 1) % l2.size());
            this.startPlayback();
        }

        if (this.playOnBackground) {
            this.stationTracker.c(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.getClass();
            StationConfig current = this.station;
            int stationIndex;
            if (current != null) {
                current.getClass();
                stationIndex = current.getIndex();
            } else {
                stationIndex = -1;
            }

            listener.onPlaybackStatusChanged(false, false, stationIndex);
        }

        cp0.c().l(new mc2());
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
            this.station = (StationConfig) l.get(index);

            this.startPlayback();
        }

        if (this.playOnBackground) {
            this.stationTracker.c(this.station);
        }

        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.getClass();
            StationConfig current = this.station;
            int stationIndex;
            if (current != null) {
                current.getClass();
                stationIndex = current.getIndex();
            } else {
                stationIndex = -1;
            }

            listener.onPlaybackStatusChanged(false, false, stationIndex);
        }

        cp0.c().l(new nc2());
    }

    @Override
    public void onPlayRequested() {
        qa2 p = this.getPlayer();
        if (p != null) {
            p.getClass();
            // This starts only when d0() is positive. Otherwise nothing is started, tracked or
            // reported.
            if (p.d0() > 0) {
                this.startPlayback();
                if (this.playOnBackground) {
                    StationConfig station = this.station;
                    if (station != null) {
                        this.stationTracker.c(station);
                    }
                }

                PlaybackListener l = this.listener;
                if (l != null && l != null) {
                    StationConfig current = this.station;
                    l.onPlaybackStatusChanged(false, false, current != null ? current.getIndex() : -1);
                }

                cp0.c().l(new kc2(this.playOnBackground));
            }
        }
    }

    @Override
    public void onPauseRequested() {
        qa2 p = this.getPlayer();
        if (p != null) {
            p.g0(false);
        }

        // Pausing keeps the session active and keeps audio focus and the noisy receiver. Only the
        // wifi and wake locks are dropped.
        this.updateMediaSession(this.station, true);
        PlaybackListener l = this.listener;
        if (l != null) {
            l.getClass();
            StationConfig current = this.station;
            l.onPlaybackStatusChanged(true, false, current != null ? current.getIndex() : -1);
        }

        this.releaseLocks();
        cp0.c().l(new ic2());
    }

    @Override
    public void setPlayerVolume(float volume) {
        qa2 p = this.getPlayer();
        if (p != null) {
            p.m(volume);
        }
    }

    public final void setListener(PlaybackListener l) {
        this.listener = l;
    }

    // Stops playback once the sleep timer deadline has passed
    public static void checkSleepTimer(int cutoffMillis, PlayerService player) {
        a60.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ") - eval timeout");
        // A deadline of 0 means no timer is set. The check runs once, when the delayed post fires.
        if (player.sleepTimerEndMillis > 0L && System.currentTimeMillis() >= player.sleepTimerEndMillis) {
            player.stop();
            player.sleepTimerEndMillis = 0L;
        }
    }

    public final void scheduleSleepTimer(int cutoffMillis) {
        a60.d("PlayerService.setPlayerCountDown(" + cutoffMillis + ")");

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

    public final long getRemainingSleepMillis() {
        long remaining = this.sleepTimerEndMillis - System.currentTimeMillis();
        // This returns 0 when no timer is set (0 minus now is negative) and after the deadline has
        // passed.
        return Math.max(0L, remaining);
    }

    public final void setVolume(float volume) {
        // Zero or negative volumes are ignored here. setPlayerVolume forwards any value.
        if (volume > 0.0F) {
            qa2 exoPlayer = this.player;
            exoPlayer.getClass();
            exoPlayer.r(volume);
        }
    }

    @Override
    public boolean isPlayingNow() {
        qa2 p = this.getPlayer();
        if (p != null) {
            return p.P();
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
            if (isPlayingNow() && ve1.a("android.media.AUDIO_BECOMING_NOISY", intent.getAction())) {
                a60.q("PlayerService.Headphones unplugged. Stopping playback.");
                onPauseRequested();
                Toast.makeText(context, context.getString(nl2.f), Toast.LENGTH_LONG).show();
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

    public final class MediaSessionCallback extends MediaSessionCompat.b {

        @Override
        public void i() {
            PlayerService.this.onPlayRequested();
        }

        @Override
        public void h() {
            PlayerService.this.onPauseRequested();
        }

        @Override
        public void A() {
            PlayerService.this.skipToPrevious();
        }

        @Override
        public void C() {
            PlayerService.this.stop();
        }

        /**
         * Custom commands are accepted but ignored. Both arguments must still be non-null.
         */
        @Override
        public void j(String command, Bundle extras) {
            command.getClass();
            extras.getClass();
        }

        @Override
        public void k(String command, Bundle extras) {
            command.getClass();
            extras.getClass();
        }

        @Override
        public void z() {
            PlayerService.this.skipToNext();
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(nb0 constructorMarker) {
            this();
        }
    }


}
