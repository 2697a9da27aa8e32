/*
 * Exposes cast controls to a WebView page. Each @JavascriptInterface method logs, then posts its
 * real work to the activity's UI thread with runOnUiThread, where it drives the session from
 * getCastSession() and its media client q(). Results go back to the page as evaluated script that
 * either calls classSystem functions or sets classPlayer_googlecast.state through updateState.
 * Getters block the calling thread on a CountDownLatch until the UI task fills a one-element
 * array. Load builds the MediaInfo on the calling thread, starts playback on the UI thread and
 * swaps in a StatusUpdateListener that shares playerState with this object. Pause, Play, Stop and
 * Playing only act after connectOnUiThread has set the activity's castSuspended flag.
 */
package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import cz.zaltarex.lepsitv.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class WebAppInterfaceCast {
    public final PlayerActivity activity;
    /**
     * Set by redetectOnUiThread from the cast context's q() answer and read by IsCast.
     */
    public boolean cast;
    /**
     * Cleared by Disconnect and handleDisconnected. While it is true, Connect skips its UI work
     * and ReDetect skips detection.
     */
    public boolean connected;
    public final Context context;
    /**
     * Set through setInitialized. ReDetect refuses to detect until it is true.
     */
    public boolean initialized;
    /**
     * The StatusUpdateListener attached by the latest load, kept so the next load can unregister
     * it before attaching a new one.
     */
    public io2.a mediaListener;
    /**
     * Last player state recorded by StatusUpdateListener, -10 when none is known. The listener
     * compares each update against it and then overwrites it.
     */
    public int playerState;

    public WebAppInterfaceCast(PlayerActivity pActivity) {
        this.activity = pActivity;
        Context applicationContext = pActivity.getApplicationContext();
        this.context = applicationContext;
        this.playerState = -10;
    }

    /**
     * Unlike Disconnect, this stops no media and pushes no state to the page.
     */
    public final void handleDisconnected() {
        Logger.debug("Disconnected");
        this.connected = false;
    }

    public final void setInitialized(boolean boo) {
        this.initialized = boo;
    }

    /**
     * Posting to the UI thread lets callers on any thread use this, including bridge methods and
     * media callbacks.
     */
    public final void updateState(final String state) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.pushStateToPage(WebAppInterfaceCast.this, state);
            }
        });
    }

    public static final void pushStateToPage(WebAppInterfaceCast instance, final String state) {
        // The state is placed inside single quotes in the script, so callers pass plain words such
        // as LOAD, READY, IDLE, END or ERROR. The page's reply is only used for a debug log.
        instance.activity.evaluateScript("(function() { classPlayer_googlecast.state = '" + state + "'; })()", new ValueCallback() {
            @Override
            public final void onReceiveValue(Object value) {
                WebAppInterfaceCast.logStateResult(state, (String) value);
            }
        });
    }

    public static final void logStateResult(String state, String value) {
        Logger.debug("classPlayer_googlecast.state = " + state);
    }

    /**
     * When already connected this only logs. Otherwise the UI task either reuses an existing
     * session or falls back to the activity's media route button.
     */
    @JavascriptInterface
    public final void Connect() {
        if (!this.connected) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    WebAppInterfaceCast.connectOnUiThread(WebAppInterfaceCast.this);
                }
            });
        }
        Logger.debug("Connect");
    }

    public static final void connectOnUiThread(WebAppInterfaceCast instance) {
        try {
            ky2 sess = instance.activity.getCastSession();
            // A session whose d() is true counts as usable. castSuspended is raised, which unlocks
            // Pause, Play, Stop and Playing, and the page hears of the success. A null session or
            // a false d() goes to the media route button's c() instead.
            if (sess != null && sess.d()) {
                instance.activity.castSuspended = true;
                instance.ConnectSuccessful();
            } else {
                instance.activity.getMediaRouteButton().c();
            }
        } catch (NullPointerException e) {
            instance.activity.getMediaRouteButton().c();
        }
    }

    /**
     * The script checks window.classSystem first, so a page without it yields null instead of a
     * script error.
     */
    @JavascriptInterface
    public final void ConnectSuccessful() {
        Logger.debug("ConnectSuccessful");
        this.activity.evaluateScript("(function() { return window.classSystem ? classSystem.CastConnectSuccessful() : null; })()", new ValueCallback() {
            @Override
            public final void onReceiveValue(Object obj) {
                WebAppInterfaceCast.logConnectSuccessfulResult((String) obj);
            }
        });
    }

    public static final void logConnectSuccessfulResult(String s) {
        Logger.debug("classSystem.CastConnectSuccessful()");
    }

    /**
     * Same guarded script pattern as ConnectSuccessful, calling CastConnectFailed.
     */
    @JavascriptInterface
    public final void ConnectFailed() {
        Logger.debug("ConnectFailed");
        this.activity.evaluateScript("(function() { return window.classSystem ? classSystem.CastConnectFailed() : null; })()", new ValueCallback() {
            @Override
            public final void onReceiveValue(Object obj) {
                WebAppInterfaceCast.logConnectFailedResult((String) obj);
            }
        });
    }

    public static final void logConnectFailedResult(String s) {
        Logger.debug("classSystem.CastConnectFailed()");
    }

    /**
     * connected is cleared at once on the calling thread, before the posted task stops media or
     * pushes IDLE, so IsConnect already answers false.
     */
    @JavascriptInterface
    public final void Disconnect() {
        Logger.debug("Disconnect");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.disconnectOnUiThread(WebAppInterfaceCast.this);
            }
        });
        this.connected = false;
    }

    public static final void disconnectOnUiThread(WebAppInterfaceCast instance) {
        io2 mediaClient;
        zo mCastSession = instance.activity.getCastSession();
        // Media is stopped with F() only when the client's o() is true, the same value Playing
        // reports.
        if (mCastSession != null && (mediaClient = mCastSession.q()) != null && mediaClient.o()) {
            zo mCastSession2 = instance.activity.getCastSession();
            if (mCastSession2 != null) {
                io2 mediaClient2 = mCastSession2.q();
                if (mediaClient2 != null) {
                    mediaClient2.F();
                }
            }
        }
        dw1 castRemote = instance.activity.castContext;
        if (castRemote != null) {
            // z(1) is called on the cast context whether or not media was stopped, and skipped
            // when castContext is null.
            castRemote.z(1);
        }
        instance.updateState("IDLE");
    }

    /**
     * Hands this bridge to the activity's initializeCastPlayer on the UI thread. This method does
     * not set initialized itself; that comes through setInitialized.
     */
    @JavascriptInterface
    public final void InitializeCastPlayer() {
        Logger.debug("InitializeCastPlayer");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.initializeOnUiThread(WebAppInterfaceCast.this);
            }
        });
    }

    public static final void initializeOnUiThread(WebAppInterfaceCast instance) {
        instance.activity.initializeCastPlayer(instance);
    }

    @JavascriptInterface
    public final boolean IsConnect() {
        Logger.verbose("WebAppInterface_smartcast.IsConnect: " + this.cast);
        return this.connected;
    }

    /**
     * Returns the result of the last redetection, so it stays false until redetectOnUiThread sees
     * q() return true.
     */
    @JavascriptInterface
    public final boolean IsCast() {
        Logger.verbose("WebAppInterface_smartcast.IsCast: " + this.cast);
        return this.cast;
    }

    /**
     * Blocking getter: the caller waits on the latch until the UI task writes arr[0]. If the wait
     * is interrupted, the array's default false is returned.
     */
    @JavascriptInterface
    public final boolean IsMuted() {
        Logger.debug("IsMuted");
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] arr = new boolean[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readMuted(arr, WebAppInterfaceCast.this, latch);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return arr[0];
    }

    public static final void readMuted(boolean[] arr, WebAppInterfaceCast instance, CountDownLatch latch) {
        try {
            zo mCastSession = instance.activity.getCastSession();
            // No session counts as not muted, and an IllegalStateException from s() also gives
            // false. countDown follows the try, so both paths release the waiting caller.
            arr[0] = mCastSession != null ? mCastSession.s() : false;
        } catch (IllegalStateException e) {
            arr[0] = false;
            Logger.error("CHYBA IsMuted - VRACIM false");
        }
        latch.countDown();
    }

    /**
     * LOAD is pushed first, then the MediaInfo is built here and the load itself is posted to the
     * UI thread. Any throw while building, for example from a null metaData or captionsUrl, is
     * logged below and turns the page state to ERROR.
     */
    @JavascriptInterface
    public final void Load(String url, final int seekPercent, final boolean paused, String category, String[] metaData, final String captionsUrl, final String captionsSize) {
        Object outcome;
        try {
            Logger.debug("WebAppInterfaceCast.Load(stream)");
            updateState("LOAD");
            // media type for the metadata, 3 when the category is missing or unknown
            int mediaType = 3;
            if (category != null) {
                switch (category) {
                    case "MEDIA_TYPE_GENERIC":
                        mediaType = 0;
                        break;
                    case "MEDIA_TYPE_MOVIE":
                        mediaType = 1;
                        break;
                    case "MEDIA_TYPE_TV_SHOW":
                        mediaType = 2;
                        break;
                    case "MEDIA_TYPE_MUSIC_TRACK":
                        mediaType = 3;
                        break;
                    case "MEDIA_TYPE_PHOTO":
                        mediaType = 4;
                        break;
                    case "MEDIA_TYPE_AUDIOBOOK_CHAPTER":
                        mediaType = 5;
                        break;
                    default:
                        break;
                }
            }
            final zr1 mediaMetaData = new zr1(mediaType);
            int i = 0;
            int l = metaData.length;
            while (i < l) {
                String tag = metaData[i];
                // Each entry is read as KEY=value: x63.D0 splits it at "=", the first part selects
                // a cast metadata key and the second is stored as a string with s(). Unknown keys
                // are skipped, so TITLE=News is ignored while KEY_TITLE=News sets the title.
                List parts = x63.D0(tag, new String[]{"="}, false, 0, 6, null);
                String[] s = (String[]) parts.toArray(new String[0]);
                switch (s[0]) {
                    case "KEY_ALBUM_ARTIST":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.ALBUM_ARTIST", s[1]);
                        break;
                    case "KEY_ALBUM_TITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.ALBUM_TITLE", s[1]);
                        break;
                    case "KEY_ARTIST":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.ARTIST", s[1]);
                        break;
                    case "KEY_BOOK_TITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.BOOK_TITLE", s[1]);
                        break;
                    case "KEY_BROADCAST_DATE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.BROADCAST_DATE", s[1]);
                        break;
                    case "KEY_CHAPTER_NUMBER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.CHAPTER_NUMBER", s[1]);
                        break;
                    case "KEY_CHAPTER_TITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.CHAPTER_TITLE", s[1]);
                        break;
                    case "KEY_COMPOSER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.COMPOSER", s[1]);
                        break;
                    case "KEY_CREATION_DATE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.CREATION_DATE", s[1]);
                        break;
                    case "KEY_DISC_NUMBER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.DISC_NUMBER", s[1]);
                        break;
                    case "KEY_EPISODE_NUMBER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.EPISODE_NUMBER", s[1]);
                        break;
                    case "KEY_HEIGHT":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.HEIGHT", s[1]);
                        break;
                    case "KEY_LOCATION_LATITUDE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.LOCATION_LATITUDE", s[1]);
                        break;
                    case "KEY_LOCATION_LONGITUDE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.LOCATION_LONGITUDE", s[1]);
                        break;
                    case "KEY_LOCATION_NAME":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.LOCATION_NAME", s[1]);
                        break;
                    case "KEY_QUEUE_ITEM_ID":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.QUEUE_ITEM_ID", s[1]);
                        break;
                    case "KEY_RELEASE_DATE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.RELEASE_DATE", s[1]);
                        break;
                    case "KEY_SECTION_DURATION":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SECTION_DURATION", s[1]);
                        break;
                    case "KEY_SECTION_START_ABSOLUTE_TIME":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SECTION_START_ABSOLUTE_TIME", s[1]);
                        break;
                    case "KEY_SECTION_START_TIME_IN_CONTAINER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SECTION_START_TIME_IN_CONTAINER", s[1]);
                        break;
                    case "KEY_SECTION_START_TIME_IN_MEDIA":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SECTION_START_TIME_IN_MEDIA", s[1]);
                        break;
                    case "KEY_SEASON_NUMBER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SEASON_NUMBER", s[1]);
                        break;
                    case "KEY_SERIES_TITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SERIES_TITLE", s[1]);
                        break;
                    case "KEY_STUDIO":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.STUDIO", s[1]);
                        break;
                    case "KEY_SUBTITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.SUBTITLE", s[1]);
                        break;
                    case "KEY_TITLE":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.TITLE", s[1]);
                        break;
                    case "KEY_TRACK_NUMBER":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.TRACK_NUMBER", s[1]);
                        break;
                    case "KEY_WIDTH":
                        mediaMetaData.s("com.google.android.gms.cast.metadata.WIDTH", s[1]);
                        break;
                }
                i++;
            }
            List<MediaTrack> mediaTracks = new ArrayList<>();
            // The caption track gets id 1, and StatusUpdateListener later activates exactly that
            // id. The five-argument Load passes empty strings, so it never adds this track.
            if (captionsUrl.length() > 0) {
                mediaTracks.add(new MediaTrack.a(1L, 1).e("Subtitle").f(1).b(captionsUrl).c("text/vtt").d("").a());
            }
            // The stream URL serves as the content id, and the track list may be empty. The
            // finished MediaInfo and the final parameters are captured for the UI task.
            final MediaInfo mediaInfo = new MediaInfo.a(url).e(1).d(mediaMetaData).b("video/*").c(mediaTracks).a();
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    WebAppInterfaceCast.loadOnUiThread(WebAppInterfaceCast.this, seekPercent, mediaInfo, paused, captionsUrl, captionsSize);
                }
            });
            outcome = rq2.b(ej3.a);
        } catch (Throwable th) {
            outcome = rq2.b(uq2.a(th));
        }
        Throwable e2 = rq2.e(outcome);
        if (e2 != null) {
            Logger.exception("WebAppInterfaceCast.Load() failed:" + e2.getMessage(), e2);
            updateState("ERROR");
        }
    }

    /**
     * Runs on the UI thread. A positive seekPercent loads at a position computed from A() and adds
     * a SeekOnReadyListener that seeks again once the state reaches 2 or 3. Zero or a negative
     * value pushes READY at once and loads at 0. Either way the builder's b() receives !paused.
     */
    public static final void loadOnUiThread(WebAppInterfaceCast instance, int seekPercent, MediaInfo mediaInfo, boolean paused, String captionsUrl, String captionsSize) {
        Object outcome;
        try {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                if (seekPercent > 0) {
                    io2 mediaClient4 = mCastSession.q();
                    if (mediaClient4 != null) {
                        // The position is A() / 100 in long arithmetic, times seekPercent. With
                        // A() = 123456 and seekPercent 25, that gives 1234 * 25 = 30850.
                        mediaClient4.r(mediaInfo, new wr1.a().c((mediaInfo.A() / 100) * seekPercent).b(!paused).a());
                    }
                    io2 mediaClient5 = mCastSession.q();
                    if (mediaClient5 != null) {
                        mediaClient5.y(new SeekOnReadyListener(mCastSession, instance, seekPercent));
                    }
                } else {
                    instance.updateState("READY");
                    io2 mediaClient6 = mCastSession.q();
                    if (mediaClient6 != null) {
                        mediaClient6.r(mediaInfo, new wr1.a().c(0L).b(!paused).a());
                    }
                }
                // The previous load's listener is removed before the new one is added, so only the
                // latest StatusUpdateListener updates playerState.
                if (instance.mediaListener != null) {
                    io2 mediaClient2 = mCastSession.q();
                    if (mediaClient2 != null) {
                        io2.a mCastMediaListener = instance.mediaListener;
                        mediaClient2.I(mCastMediaListener);
                    }
                }
                // A new listener is created for every load so that it carries this load's captions
                // URL and size.
                instance.mediaListener = new StatusUpdateListener(captionsUrl, instance, mCastSession, captionsSize);
                io2 mediaClient7 = mCastSession.q();
                if (mediaClient7 != null) {
                    io2.a castMediaListener = instance.mediaListener;
                    mediaClient7.y(castMediaListener);
                }
            } else {
                mCastSession = null;
            }
            // With a null session nothing is loaded and no state is pushed from here.
            outcome = rq2.b(mCastSession);
        } catch (Throwable th2) {
            outcome = rq2.b(uq2.a(th2));
        }
        Throwable e = rq2.e(outcome);
        // Any throw in the steps above is logged and turns the page state to ERROR.
        if (e != null) {
            Logger.failure("WebAppInterfaceCast.Load() failed", e);
            instance.updateState("ERROR");
        }
    }

    /**
     * Load without captions. The empty strings make the full Load skip the caption track, and
     * StatusUpdateListener then skips its caption step.
     */
    @JavascriptInterface
    public final void Load(String url, int seekPercent, boolean paused, String category, String[] metaData) {
        Load(url, seekPercent, paused, category, metaData, "", "");
    }

    @JavascriptInterface
    public final void Mute() {
        Logger.debug("Mute");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.muteOnUiThread(WebAppInterfaceCast.this);
            }
        });
    }

    /**
     * t(true) is the muting call, paired with t(false) in unMuteOnUiThread. A missing session does
     * nothing, and an exception is only logged.
     */
    public static final void muteOnUiThread(WebAppInterfaceCast instance) {
        try {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                mCastSession.t(true);
            }
        } catch (Exception e) {
            Logger.error("CHYBA Mute");
        }
    }

    @JavascriptInterface
    public final void Pause() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.pauseOnUiThread(WebAppInterfaceCast.this);
            }
        });
        Logger.debug("Pause");
    }

    /**
     * Acts only after castSuspended is set and when a session and client exist. Otherwise the
     * request is dropped without telling the page.
     */
    public static final void pauseOnUiThread(WebAppInterfaceCast instance) {
        if (instance.activity.castSuspended) {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                io2 mediaClient = mCastSession.q();
                if (mediaClient != null) {
                    mediaClient.s();
                }
            }
        }
    }

    @JavascriptInterface
    public final void Play() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.playOnUiThread(WebAppInterfaceCast.this);
            }
        });
        Logger.debug("Play");
    }

    /**
     * Same guards as pauseOnUiThread, calling u() instead of s().
     */
    public static final void playOnUiThread(WebAppInterfaceCast instance) {
        if (instance.activity.castSuspended) {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                io2 mediaClient = mCastSession.q();
                if (mediaClient != null) {
                    mediaClient.u();
                }
            }
        }
    }

    /**
     * Detection runs only when not connected and already initialized. When not initialized it logs
     * an error; when connected and initialized it does nothing.
     */
    @JavascriptInterface
    public final void ReDetect() {
        if (!this.connected && this.initialized) {
            try {
                Logger.verbose("WebAppInterface_smartcast.ReDetect()");
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        WebAppInterfaceCast.redetectOnUiThread(WebAppInterfaceCast.this);
                    }
                });
                return;
            } catch (Exception e) {
                Logger.exception("WebAppInterface_smartcast.ReDetect() failed", e);
                return;
            }
        }
        if (!this.initialized) {
            Logger.error("CHYBA CALLED REDETECT BUT NOT INITIALIZED");
        }
    }

    public static final void redetectOnUiThread(WebAppInterfaceCast instance) {
        dw1 castRemote = instance.activity.castContext;
        cw1 mediaQueue = instance.activity.castSelector;
        // q() on castContext with castSelector and 2 decides the cast flag. True also calls the
        // page's DetectCast; false clears cast without any page call.
        if (castRemote.q(mediaQueue, 2)) {
            instance.cast = true;
            instance.activity.evaluateScript("(function() { return window.classSystem ? classSystem.DetectCast() : null; })()", new ValueCallback() {
                @Override
                public final void onReceiveValue(Object obj) {
                    WebAppInterfaceCast.logDetectCastResult((String) obj);
                }
            });
            return;
        }
        instance.cast = false;
    }

    public static final void logDetectCastResult(String s) {
        Logger.debug("classSystem.DetectCast()");
    }

    @JavascriptInterface
    public final void SeekTo(final float percentage) {
        Logger.debug("SeekTo");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.seekOnUiThread(percentage, WebAppInterfaceCast.this);
            }
        });
    }

    /**
     * Negative values and NaN both fail the >= 0 test and are ignored. The target is i() / 100 in
     * long arithmetic times the float percentage, so i() = 300099 at 12.5 gives 3000 * 12.5 =
     * 37500. READY is pushed even when no session or client exists.
     */
    public static final void seekOnUiThread(float percentage, WebAppInterfaceCast instance) {
        if (!(percentage >= 0.0f)) {
            return;
        }
        try {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                io2 mediaClient = mCastSession.q();
                if (mediaClient != null) {
                    zo mCastSession2 = instance.activity.getCastSession();
                    io2 mediaClient2;
                    long streamDuration;
                    if (mCastSession2 != null && (mediaClient2 = mCastSession2.q()) != null) {
                        streamDuration = mediaClient2.i();
                    } else {
                        // A failed second lookup gives duration 0, which turns any percentage into
                        // position 0.
                        streamDuration = 0L;
                    }
                    long positionMilliseconds = (long) ((streamDuration / 100) * percentage);
                    rw1.a builder = new rw1.a();
                    mediaClient.C(builder.c(positionMilliseconds).a());
                }
            }
            instance.updateState("READY");
        } catch (Exception e) {
            // An exception skips the READY push and is only logged.
            Logger.error("CHYBA SeekTo");
        }
    }

    @JavascriptInterface
    public final void SetVolume(final float volume) {
        Logger.debug("setVolume");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.setVolumeOnUiThread(WebAppInterfaceCast.this, volume);
            }
        });
    }

    /**
     * Divides by 100, so a page value of 50 reaches u() as 0.5. readVolume applies the inverse.
     */
    public static final void setVolumeOnUiThread(WebAppInterfaceCast instance, float volume) {
        zo mCastSession = instance.activity.getCastSession();
        if (mCastSession != null) {
            mCastSession.u(volume / 100.0f);
        }
    }

    @JavascriptInterface
    public final void Stop() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.stopOnUiThread(WebAppInterfaceCast.this);
            }
        });
        Logger.debug("Stop");
    }

    /**
     * Only when castSuspended is set: IDLE is pushed before F() stops the media, and the page gets
     * IDLE even without a session or client.
     */
    public static final void stopOnUiThread(WebAppInterfaceCast instance) {
        io2 mediaClient;
        if (instance.activity.castSuspended) {
            instance.updateState("IDLE");
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null && (mediaClient = mCastSession.q()) != null) {
                mediaClient.F();
            }
        }
    }

    @JavascriptInterface
    public final void UnMute() {
        Logger.debug("UnMute");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.unMuteOnUiThread(WebAppInterfaceCast.this);
            }
        });
    }

    public static final void unMuteOnUiThread(WebAppInterfaceCast instance) {
        try {
            zo mCastSession = instance.activity.getCastSession();
            if (mCastSession != null) {
                mCastSession.t(false);
            }
        } catch (Exception e) {
            Logger.error("CHYBA UnMute");
        }
    }

    /**
     * Same latch pattern as IsMuted. An interruption is swallowed and the default 0 is returned.
     */
    @JavascriptInterface
    public final float GetVolume() {
        Logger.debug("GetVolume");
        final CountDownLatch latch = new CountDownLatch(1);
        final float[] arr = new float[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readVolume(WebAppInterfaceCast.this, latch, arr);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        return arr[0];
    }

    public static final void readVolume(WebAppInterfaceCast instance, CountDownLatch latch, float[] arr) {
        Object outcome;
        try {
            zo mCastSession = instance.activity.getCastSession();
            outcome = rq2.b(Float.valueOf((float) ((mCastSession != null ? mCastSession.r() : 0.0d) * 100.0d)));
        } catch (Throwable th) {
            outcome = rq2.b(uq2.a(th));
        }
        // rq2.g marks a failed read, which is replaced by 0 so the cast to Number below always
        // gets a Float. A missing session also gives 0.
        if (rq2.g(outcome)) {
            outcome = Float.valueOf(0.0f);
        }
        arr[0] = ((Number) outcome).floatValue();
        latch.countDown();
    }

    /**
     * Returns the client's b() divided by 1000 and cast to int, or 0 without a session or client.
     */
    @JavascriptInterface
    public final int CurrentTime() {
        Logger.verbose("WebAppInterfaceCast.CurrentTime()");
        final CountDownLatch latch = new CountDownLatch(1);
        final long[] arr = new long[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readCurrentTime(WebAppInterfaceCast.this, arr, latch);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (int) arr[0];
    }

    public static final void readCurrentTime(WebAppInterfaceCast instance, long[] arr, CountDownLatch latch) {
        zo mCastSession = instance.activity.getCastSession();
        io2 mediaClient = mCastSession != null ? mCastSession.q() : null;
        arr[0] = mediaClient != null ? mediaClient.b() : 0L;
        // Integer division truncates, so 61999 becomes 61.
        arr[0] = arr[0] / 1000;
        latch.countDown();
    }

    @JavascriptInterface
    public final int Duration() {
        Logger.verbose("WebAppInterfaceCast.Duration()");
        final CountDownLatch latch = new CountDownLatch(1);
        final long[] arr = new long[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readDuration(WebAppInterfaceCast.this, arr, latch);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (int) arr[0];
    }

    /**
     * Uses A() of the client's current MediaInfo, the same value loadOnUiThread scales for the
     * start position, divided by 1000. A missing session, client or MediaInfo gives 0.
     */
    public static final void readDuration(WebAppInterfaceCast instance, long[] arr, CountDownLatch latch) {
        zo mCastSession = instance.activity.getCastSession();
        io2 mediaClient = mCastSession != null ? mCastSession.q() : null;
        MediaInfo mediaInfo = mediaClient != null ? mediaClient.e() : null;
        arr[0] = mediaInfo != null ? mediaInfo.A() : 0L;
        arr[0] = arr[0] / 1000;
        latch.countDown();
    }

    /**
     * Answers false unless castSuspended is set and a client exists; in that case it returns the
     * client's o().
     */
    @JavascriptInterface
    public final boolean Playing() {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] arr = new boolean[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readPlaying(WebAppInterfaceCast.this, arr, latch);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.verbose("WebAppInterfaceCast.Playing(): " + arr[0]);
        return arr[0];
    }

    public static final void readPlaying(WebAppInterfaceCast instance, boolean[] arr, CountDownLatch latch) {
        if (instance.activity.castSuspended) {
            zo mCastSession = instance.activity.getCastSession();
            io2 mediaClient = mCastSession != null ? mCastSession.q() : null;
            if (mediaClient != null) {
                zo mCastSession2 = instance.activity.getCastSession();
                mCastSession2.getClass();
                io2 mediaClient2 = mCastSession2.q();
                mediaClient2.getClass();
                arr[0] = mediaClient2.o();
            } else {
                arr[0] = false;
                Logger.warn("WebAppInterfaceCast.Playing() error, return false");
            }
        } else {
            arr[0] = false;
            Logger.warn("WebAppInterfaceCast.Playing() error, return false");
        }
        latch.countDown();
    }

    /**
     * Returns null when there is no session and "-1" when the lookup throws a
     * NullPointerException. After an interruption the array's initial null is returned.
     */
    @JavascriptInterface
    public final String GetSessionId() {
        Logger.debug("GetSessionId");
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] result = new String[1];
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WebAppInterfaceCast.readSessionId(result, WebAppInterfaceCast.this, latch);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.warn("WebAppInterface_smartcast.GetSessionId interrupted");
        }
        return result[0];
    }

    public static final void readSessionId(String[] result, WebAppInterfaceCast instance, CountDownLatch latch) {
        try {
            ky2 mCastSession = instance.activity.getCastSession();
            result[0] = mCastSession != null ? mCastSession.b() : null;
        } catch (NullPointerException e) {
            result[0] = "-1";
            Logger.error("CHYBA GetSessionId - VRACIM -1");
        }
        latch.countDown();
    }
}
