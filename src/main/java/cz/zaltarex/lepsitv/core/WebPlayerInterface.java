/*
 * Bridge object exposed to the player web page, letting page script drive a bound PlayerService
 * and the PlayerActivity's player view, and pushing player events back into the page through
 * script evaluation. The constructor binds PlayerService with the application context;
 * onServiceConnected stores the service and registers this object as its PlaybackListener. Until
 * then, commands that need the service are skipped and queries return defaults. Bridge calls
 * arrive off the UI thread, so commands move to it with runOnUiThread, and getters that need a
 * player value wait on a CountDownLatch for a bounded time. Load chains two page evaluations
 * before starting the service with a play intent.
 */
package cz.zaltarex.lepsitv.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cz.zaltarex.lepsitv.PlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.Logger;
import unnamed.RadioData;
import unnamed.Station;
import unnamed.dg1;
import unnamed.ei0;
import unnamed.jg1;
import unnamed.nb0;
import unnamed.qa2;
import unnamed.rq2;
import unnamed.uq2;

public final class WebPlayerInterface implements ServiceConnection, PlayerService.PlaybackListener {
    public static final Companion companion = new Companion(null);
    /**
     * Static fields holding the last value computed on the UI thread; GetDuration and
     * GetCurrentTime return them even when their wait times out, so a late call can see an earlier
     * value.
     */
    public static float duration;
    public static float currentTime;
    public final PlayerActivity activity;
    public final Context context;
    /**
     * Set by SetDRMLicenceUrl and read when Load builds its Station; it stays null until the page
     * sets it.
     */
    public String licenceUrl;
    /**
     * Starts at 1.0 and is updated by SetPlaybackRate even when no service is bound, so
     * GetPlaybackRate reflects the last rate the page parsed.
     */
    public float playbackRate;
    /**
     * Null until onServiceConnected runs.
     */
    public PlayerService playerService;
    /**
     * Written by onStateChanged and read by IsPlaying, so it changes only when the service reports
     * a new state.
     */
    public boolean playing;

    public WebPlayerInterface(PlayerActivity activity2) {
        this.activity = activity2;
        Context applicationContext = activity2.getApplicationContext();
        this.context = applicationContext;
        this.playbackRate = 1.0f;
        // Flag 1 is BIND_AUTO_CREATE, which creates the service if it is not running; this object
        // receives the connection callbacks.
        applicationContext.bindService(new Intent(this.context, PlayerService.class), this, 1);
    }

    @JavascriptInterface
    public final float BufferLength() throws InterruptedException {
        // A one-element array lets the Runnable hand its result back; -1 remains if the UI thread
        // has not finished within the wait or throws before the assignment.
        final float[] bufferLength = {-1.0f};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        PlayerActivity playerActivity = this.activity;
        // When called on the UI thread, runOnUiThread runs the Runnable at once, so the latch is
        // already released before the wait.
        playerActivity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    PlayerService service = WebPlayerInterface.this.playerService;
                    qa2 player;
                    if (service != null) {
                        player = service.getPlayer();
                    } else {
                        player = null;
                    }
                    // Float division keeps fractions: j0() 12500 and H0() 10000 give 2.5.
                    // Without a player the result is 0.
                    Logger.info("WebAppInterfacePlayer.BufferLength(): "
                            + (bufferLength[0] = ((player != null ? player.j0() : 0L) - (player != null ? player.H0() : 0L)) / 1000.0f));
                } catch (Exception e) {
                    Logger.error("WebAppInterfacePlayer.BufferLength() failed", e);
                } finally {
                    countDownLatch.countDown();
                }
            }
        });
        // The boolean from await is ignored; after one second the current array value is returned
        // whether or not the Runnable ran.
        countDownLatch.await(1, TimeUnit.SECONDS);
        return bufferLength[0];
    }

    @JavascriptInterface
    public final float GetCurrentTime() throws InterruptedException {
        long start = System.currentTimeMillis();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        PlayerActivity playerActivity = this.activity;
        playerActivity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    PlayerService service = WebPlayerInterface.this.playerService;
                    qa2 player;
                    long positionMillis;
                    if (service != null && (player = service.getPlayer()) != null) {
                        positionMillis = player.H0();
                    } else {
                        positionMillis = 0L;
                    }
                    // Float division keeps fractions: 4250 ms gives 4.25.
                    currentTime = positionMillis / 1000.0f;
                } catch (Exception e) {
                    Logger.error("WebAppInterfacePlayer.GetCurrentTime() failed", e);
                } finally {
                    countDownLatch.countDown();
                }
            }
        });
        // After 100 ms the method returns whatever the static field holds, which may come from an
        // earlier call.
        countDownLatch.await(100, TimeUnit.MILLISECONDS);
        return currentTime;
    }

    @JavascriptInterface
    public final float GetDuration() throws InterruptedException {
        long start = System.currentTimeMillis();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        PlayerActivity playerActivity = this.activity;
        playerActivity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    PlayerService service = WebPlayerInterface.this.playerService;
                    qa2 player;
                    long durationMillis;
                    // An unknown duration (C.TIME_UNSET) gives 0, as no player does.
                    if (service != null && (player = service.getPlayer()) != null && player.getDuration() != -9223372036854775807L) {
                        durationMillis = player.getDuration();
                    } else {
                        durationMillis = 0L;
                    }
                    // Float division keeps fractions: 90500 ms gives 90.5.
                    duration = durationMillis / 1000.0f;
                } catch (Exception e) {
                    Logger.error("WebAppInterfacePlayer.GetDuration() failed", e);
                } finally {
                    countDownLatch.countDown();
                }
            }
        });
        countDownLatch.await(100, TimeUnit.MILLISECONDS);
        // The logged time is the milliseconds spent in this call, including the wait.
        Logger.info("WebAppInterfacePlayer.GetDuration() " + duration + " / time: " + (System.currentTimeMillis() - start));
        return duration;
    }

    @JavascriptInterface
    public final float GetPlaybackRate() {
        return this.playbackRate;
    }

    @JavascriptInterface
    public final int GetSizePlayerHeight() {
        // Height is the y component and width the x component of the same view size.
        return this.activity.getPlayerViewSize().y;
    }

    @JavascriptInterface
    public final int GetSizePlayerWidth() {
        return this.activity.getPlayerViewSize().x;
    }

    @JavascriptInterface
    public final int GetVolume() {
        // Returns 100 whatever volume the page has set.
        return 100;
    }

    @JavascriptInterface
    public final boolean Is() {
        return true;
    }

    @JavascriptInterface
    public final boolean IsPlaying() {
        Logger.info("WebAppInterfacePlayer.isPlaying(): " + this.playing);
        return this.playing;
    }

    @JavascriptInterface
    public final void Load(final String link, final float position, final boolean p_Async) {
        Logger.debug("WebAppInterfacePlayer.Load(" + link + ',' + position + ',' + p_Async + ',' + this.licenceUrl + ')');
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebPlayerInterface.this.activity.evaluateScript("window.classPlayer && classPlayer.isRadio", new ValueCallback<String>() {
                    public final void onReceiveValue(final String isRadio) {
                        // parseBoolean yields true only for the text "true" in any case; a missing
                        // classPlayer evaluates to a false or null result, and both give false.
                        final boolean boolValue = Boolean.parseBoolean(isRadio);
                        WebPlayerInterface.this.activity.evaluateScript("classSystem.GetRadioData()", new ValueCallback<String>() {
                            public final void onReceiveValue(String radioDataJson) {
                                try {
                                    Logger.debug("WebAppInterfacePlayer - classSystem.GetRadioData: " + radioDataJson + ", isRadio: " + isRadio);
                                    // licenceUrl is read when this callback runs, not when Load
                                    // was called, so a licence set in between is used.
                                    Station station = new Station(link, WebPlayerInterface.this.licenceUrl);
                                    Intent intent = new Intent(WebPlayerInterface.this.activity, PlayerService.class);
                                    intent.setAction("cz.zaltarex.lepsitv.action.PLAY");
                                    intent.putExtra("SEEK_PERCENT", position);
                                    intent.putExtra("EXTRA_PLAY_WHEN_READY", !p_Async);
                                    intent.putExtra("EXTRA_PLAY_ON_BACKGROUND", boolValue);
                                    // Radio data is parsed only for radio playback. A parsed
                                    // station replaces the default built from the link, and the
                                    // station list is attached even when the data has no station.
                                    if (boolValue && radioDataJson != null) {
                                        RadioData radioData = WebPlayerInterface.this.parseRadioData(radioDataJson);
                                        if (radioData != null) {
                                            if (radioData.getStation() != null) {
                                                station = radioData.getStation();
                                                Logger.debug("GetRadioData - Radio name: " + station.getName() + ", interval: " + station.getInterval() + ", url:" + station.getUrl());
                                            }
                                            intent.putParcelableArrayListExtra("STATIONS_LIST", radioData.getStationsList());
                                        }
                                    }
                                    intent.putExtra("STATION", station);
                                    Object result;
                                    try {
                                        result = rq2.b(WebPlayerInterface.this.activity.startService(intent));
                                    } catch (Throwable th) {
                                        result = rq2.b(uq2.a(th));
                                    }
                                    rq2.a(result);
                                } catch (Exception e) {
                                    Logger.error("WebAppInterfacePlayer.Load() - classSystem.GetRadioData() - JSON parse failed", e);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public final void Mute() {
        Logger.debug("WebAppInterfacePlayer.Mute()");
    }

    @JavascriptInterface
    public final void OnIsPlayingChanged(boolean is_playing) {
    }

    @JavascriptInterface
    public final void OnStateChanged(boolean async, int state) {
    }

    @JavascriptInterface
    public final void Pause() {
        Logger.debug("WebAppInterfacePlayer.Pause()");
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                PlayerService service = WebPlayerInterface.this.playerService;
                if (service != null) {
                    service.pause();
                }
            }
        });
    }

    @JavascriptInterface
    public final void Play() {
        Logger.debug("WebAppInterfacePlayer.Play()");
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                PlayerService service = WebPlayerInterface.this.playerService;
                if (service != null) {
                    service.play();
                }
            }
        });
    }

    @JavascriptInterface
    public final void SeekPercentage(final float percent) {
        Logger.debug("WebAppInterfacePlayer.SeekPercentage(" + percent + ')');
        // Negative percentages are dropped, so -1 does nothing, while 0 or 0.5 pass on to the
        // service with no upper bound checked here.
        if (percent >= ((float) 0)) {
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    PlayerService service = WebPlayerInterface.this.playerService;
                    if (service != null) {
                        service.seekToPercent(percent);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public final void SetDRMLicenceUrl(String url) {
        this.licenceUrl = url;
    }

    @JavascriptInterface
    public final void SetPlaybackRate(final String val) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    // A value that is not a number throws NumberFormatException, which is caught
                    // and logged and leaves the stored rate unchanged.
                    float newPlaybackRate = Float.parseFloat(val);
                    WebPlayerInterface.this.playbackRate = newPlaybackRate;
                    PlayerService service = WebPlayerInterface.this.playerService;
                    if (service != null) {
                        service.setPlaybackSpeed(Float.parseFloat(val));
                    }
                } catch (Exception e) {
                    Logger.error("WebAppInterfacePlayer.setPlaybackSpeed(" + val + ") failed", e);
                }
            }
        });
    }

    @JavascriptInterface
    public final boolean SetPositionPlayer(int x, int y, int w, int h) {
        final int i = x;
        final int i2 = y;
        final int i3 = w;
        final int i4 = h;
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebPlayerInterface.this.activity.setPlayerViewPosition(i, i2, i3, i4);
            }
        });
        // Returns true at once, before the UI thread has applied the position.
        return true;
    }

    @JavascriptInterface
    public final boolean SetPositionPlayerZ(int x, int y, int w, int h, int z, int unit) {
        final int i = x;
        final int i2 = y;
        final int i3 = w;
        final int i4 = h;
        final int i5 = z;
        final int i6 = unit;
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebPlayerInterface.this.activity.setPlayerPosition(i, i2, i3, i4, i5, i6);
            }
        });
        return true;
    }

    @JavascriptInterface
    public final void SetVolume(int value) {
        // Only shows a short toast with the value; GetVolume is not affected.
        Toast.makeText(this.context, "volume " + value, 0).show();
    }

    @JavascriptInterface
    public final boolean Size(final String ratio) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                // The ratio string is passed unchanged to the activity, and true is returned
                // before it is applied.
                WebPlayerInterface.this.activity.setPlayerViewSize(ratio);
            }
        });
        return true;
    }

    @JavascriptInterface
    public final void Stop() {
        Logger.debug("WebAppInterfacePlayer.Stop()");
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                PlayerService service = WebPlayerInterface.this.playerService;
                if (service != null) {
                    service.stop();
                }
            }
        });
    }

    @JavascriptInterface
    public final void UnMute() {
        Logger.debug("WebAppInterfacePlayer.UnMute()");
    }

    @JavascriptInterface
    public final int getCurrentStationId() {
        // Returns -1 when no service is bound or the service has no current station.
        PlayerService playerService2 = this.playerService;
        if (playerService2 == null) {
            return -1;
        }
        Station station = playerService2.getStation();
        if (station != null) {
            return station.getId();
        }
        return -1;
    }

    @JavascriptInterface
    public final long getPlayerCountDown() {
        PlayerService playerService2 = this.playerService;
        if (playerService2 != null) {
            // Returns 0 when no service is bound.
            return playerService2.getRemainingSleepMillis();
        }
        return 0;
    }

    @JavascriptInterface
    public final void setPlayerCountDown(int millis) {
        PlayerService playerService2 = this.playerService;
        if (playerService2 != null) {
            playerService2.scheduleSleepTimer(millis);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlayerService service2 = ((PlayerService.LocalBinder) service).getService();
        this.playerService = service2;
        if (service2 != null) {
            // Registering as listener routes onIsPlayingChanged, onStateChanged and
            // onStopRequested back to this object.
            service2.setListener(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Logger.debug("WebAppInterfacePlayer.onIsPlayingChanged(" + isPlaying + ')');
        // Each pushed script first checks that the page handler exists, so a page without it gets
        // no script error; no result callback is given.
        this.activity.evaluateScript("classPlayer.OnIsPlayingChanged && classPlayer.OnIsPlayingChanged(" + isPlaying + ");", (ValueCallback<String>) null);
    }

    @Override
    public void onStateChanged(boolean isLoading, int state) {
        Logger.debug("WebAppInterfacePlayer.onStateChanged(" + isLoading + ',' + state + ')');
        boolean z = true;
        // True only while isLoading and state is 2 (buffering) or 3 (ready): (true, 3) gives true;
        // (true, 1), (true, 4) or (false, 2) give false.
        if (!isLoading || state < 2 || state > 3) {
            z = false;
        }
        this.playing = z;
        this.activity.evaluateScript("classPlayer.OnStateChanged && classPlayer.OnStateChanged(" + isLoading + ',' + state + ");", (ValueCallback<String>) null);
    }

    @Override
    public void onStopRequested(boolean isLoading, boolean isStop, int reason) {
        Logger.debug("WebAppInterfacePlayer.onRequestedStateChanged(" + isLoading + ',' + isStop + ',' + reason + ')');
        // The page handler gets the loading flag, the stop flag and the reason in that order.
        this.activity.evaluateScript("classPlayer.onStateChange && classPlayer.onStateChange(" + isLoading + ',' + isStop + ',' + reason + ')', (ValueCallback<String>) null);
    }

    /**
     * Any throwable raised while decoding is logged and turns into null, which Load treats as
     * having no radio data.
     */
    public final RadioData parseRadioData(String json) {
        try {
            dg1 format = jg1.g();
            format.d();
            return (RadioData) format.a((ei0) RadioData.Companion.serializer(), json);
        } catch (Throwable th) {
            Throwable th2 = rq2.e(rq2.b(uq2.a(th)));
            if (th2 != null) {
                Logger.error("WebAppInterfacePlayer.parseRadioData() failed", th2);
            }
            return null;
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
