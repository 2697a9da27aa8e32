/*
 * Wraps ExoPlayer as the app's Player: streams are fetched through the shared OkHttp client and
 * measured by one static bandwidth meter, and their type is chosen from the URL's extension. Calls
 * must come in order: setVideoView stores the view, init builds the player and attaches it to that
 * view, and load prepares a source. load also hides the view and adds a one-shot listener that
 * seeks once the duration is known. onPlayerStateChanged shows the view again 800 ms after READY
 * and passes a state label to the base class.
 */
package cz.zaltarex.lepsitv.utils;

import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import cz.zaltarex.lepsitv.MainActivity;
import cz.zaltarex.lepsitv.ProjectApp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class Player_ExoPlayer extends Player implements ExoPlayer.EventListener {

	private EventLogger mEventLogger;
	private DefaultTrackSelector mTrackSelector;
	private MainActivity mainActivity;
	SimpleExoPlayer player;
	/**
	 * Holds the one-shot seek listener from the latest load, so the next load can detach it if it
	 * never fired.
	 */
	AbstractExoPlayerListener playerListener = null;

	private SimpleExoPlayerView vSimpleExoPlayerView=null;
	private ViewGroup vVideoView=null;
	private DataSource.Factory mediaDataSourceFactory;

	/**
	 * Static, so every instance and every data source feeds one bitrate estimate, which adaptive
	 * track selection uses and the state log prints.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	// pro cookie chary
	private static final CookieManager DEFAULT_COOKIE_MANAGER;

	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		// ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that sent
		// them.
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

    private Handler mainHandler;


	public Player_ExoPlayer(MainActivity ctx) {
		super(ctx);
        mainActivity = ctx;
        // Metered factory built once and reused for HLS, progressive streams and
        // DASH/SmoothStreaming chunks.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // A Handler made with no arguments binds to the constructing thread's looper, so media
        // source events reach mEventLogger on that thread.
        mainHandler = new Handler();
		// Installs the manager as the process-wide default CookieHandler; the check skips the call
		// when it is already installed.
		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}
	}

	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		return new DefaultDataSourceFactory(this.activity.getApplicationContext(),
						useBandwidthMeter ? BANDWIDTH_METER : null, buildHttpDataSourceFactory(useBandwidthMeter));
	}

	private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
		return new OkHttpDataSourceFactory(ProjectApp.getHttpClient(),
						ProjectApp.getHttpUserAgent(), useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // With no override, the last path segment decides: a name ending in .m3u8 gives HLS and
        // .mpd gives DASH. Any unrecognised name falls to the extractor source; load always passes
        // null here.
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                // Manifests load through an unmetered factory and chunks through the metered one,
                // so only media data updates the bandwidth estimate; mEventLogger is null here
                // unless init ran first.
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, mEventLogger);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, mEventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, mEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, mEventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
	public float getBufferLength() {
        // Both positions are in milliseconds, so a buffered position of 12500 and a current
        // position of 10000 give 2.5 seconds.
        return (player.getBufferedPosition()-player.getCurrentPosition())/1000f;
    }

	@Override
	public float getCurrentTime() {
		return (float) player.getCurrentPosition()/1000;
	}

	@Override
	public float getDuration() {
		// ExoPlayer reports C.TIME_UNSET while the duration is unknown, so the result is negative
		// until the timeline is known.
		return (float) player.getDuration()/1000;
	}

	@Override
	public void init() {
		// Repeated calls reuse the existing player; release sets it to null so the next init
		// builds a new one.
		if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mEventLogger = new EventLogger(mTrackSelector);

			player = ExoPlayerFactory.newSimpleInstance(this.activity.getApplicationContext(), mTrackSelector, new DefaultLoadControl());
			player.addListener(mEventLogger);
			player.addListener(this);
            player.setAudioDebugListener(mEventLogger);
            player.setVideoDebugListener(mEventLogger);
            player.setMetadataOutput(mEventLogger);
			// Needs setVideoView to have run first, since vSimpleExoPlayerView is only assigned
			// there.
			vSimpleExoPlayerView.setPlayer(player);
			player.setPlayWhenReady(true);
		}
	}

	@Override
	public boolean isPlaying() {
		// Buffering counts as playing while playWhenReady is set; idle and ended never do.
		return player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_IDLE && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
	}

	@Override
	public void load(String src, final float percent, final boolean pause) {
		DebugLog.d("Player_ExoPlayer.load()");
		super.load(src, percent, pause);
		// Stays hidden until onPlayerStateChanged sees READY, so frames left from the last stream
		// are not shown.
		vSimpleExoPlayerView.setVisibility(View.INVISIBLE);

		// A previous load's listener that never saw a positive duration would otherwise seek the
		// new stream.
		if (this.playerListener != null) player.removeListener(playerListener);

		// Both resets are true, so playback starts from the default position and the previous
		// timeline and manifest are dropped.
		player.prepare(buildMediaSource(Uri.parse(src),null),true,true);

		// ceka se nez se vse nastavi a pak je seek
		this.playerListener = new AbstractExoPlayerListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest) {
				long duration = player.getDuration();
				if (duration > 0) {
					DebugLog.d("Player_ExoPlayer.load() - onTimelineChanged: "+player.getDuration());
					// The long is divided by 100 before the float multiply: a duration of 1800000
					// ms at 40 percent gives 18000 * 40 = 720000 ms.
					player.seekTo((int) (duration / 100 * percent));
					// Removing itself stops later timeline updates from seeking again.
					player.removeListener(this);
				}
			}
		};
		player.addListener(this.playerListener);
		player.setPlayWhenReady(!pause);
	}


	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		String text = "unknown";
		switch (playbackState) {
			case ExoPlayer.STATE_IDLE:
				text = "IDLE";
				break;
			case ExoPlayer.STATE_BUFFERING:
				text = "BUFFERING";
				break;
			case ExoPlayer.STATE_READY:
				text = "READY";
				break;
			case ExoPlayer.STATE_ENDED:
				text = "ENDED";
				break;
		}
		DebugLog.d("MainActivity.onPlayerStateChanged(" + playWhenReady +","+ text +") -  estimated speed: "+ BANDWIDTH_METER.getBitrateEstimate());
		if (playbackState == ExoPlayer.STATE_READY) {
			// The 800 ms delay lets the first frames render before the view is revealed; when the
			// view is already visible nothing is posted.
			if (vSimpleExoPlayerView.getVisibility() != View.VISIBLE) {
				vSimpleExoPlayerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						vSimpleExoPlayerView.setVisibility(View.VISIBLE);
					}
				}, 800);
			}
		}
		// Unlisted states reach the base class as "unknown".
		setState(text);
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		DebugLog.d("MainActivity.onPlayerError(" + e+")");
		// Only logs the error and leaves playWhenReady set to true.
		player.setPlayWhenReady(true);
	}

    /**
     * The rest of the callbacks are required by EventListener and do nothing; the seek after load
     * is handled by the per-load listener.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

	@Override
	public void pause() {
		DebugLog.d("Player_ExoPlayer.pause()");
		super.pause();
		// pause may come before init or after release, hence the null check.
		if (player!=null) player.setPlayWhenReady(false);
	}

	@Override
	public void release() {
		if (player != null) {
			player.release();
			player = null;
            // With player cleared, init rebuilds the selector, the logger and the player together.
            mEventLogger = null;
            mTrackSelector = null;
		}
	}

	@Override
	public void seek(float percent) {
		super.seek(percent);
		// A negative percent means resume without seeking; the arithmetic matches load.
		if (percent >= 0) {
			player.seekTo((int) (player.getDuration() / 100 * percent));
		}
		player.setPlayWhenReady(true);
	}

	@Override
	public boolean setSize(String s) {
		// s = hodnoty: 4:3, 16:9,16:9:zoom
		// TODO: dodelat opacne zmenseni, tj skryvani cernych okraju

		WindowManager wm = this.activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int windowWidth = size.x;
		int windowHeight = size.y;

		int vw, vh, paddingLeft, paddingTop, paddingRight, paddingBottom;
		if (s.equals("4:3")) {
			vh = windowHeight;
			// On a 1920x1080 screen, vh=1080 and vw=360*4=1440, which fits, so left and right get
			// 240 px of padding and top and bottom get 0.
			vw = vh / 3 * 4;
			if (vw > windowWidth) {
				vw = windowWidth;
				vh = vw / 4 * 3;
			}
			paddingTop = (windowHeight - vh) / 2;
			paddingBottom = paddingTop;
			paddingLeft = (windowWidth - vw) / 2;
			paddingRight = paddingLeft;
		} else if (s.equals("16:9")) {
			vh = windowHeight;
			vw = vh / 9 * 16;
			// This branch runs for screens narrower than 16:9: on 1024x768, vw=85*16=1360 exceeds
			// 1024, so vw=1024, vh=64*9=576 and the top padding is 96.
			if (vw > windowWidth) {
				vw = windowWidth;
				vh = vw / 16 * 9;
			}
			paddingTop = (windowHeight - vh) / 2;
			paddingBottom = paddingTop;
			paddingLeft = (windowWidth - vw) / 2;
			paddingRight = paddingLeft;
		} else if (s.equals("16:9:zoom")) {
			vh = windowHeight;
			vw = vh / 9 * 16;
			// Compares against the width scaled by 4/3: with 1920x1080, windowWidth4 is 2560, vw
			// is 1920, and paddingLeft becomes (2560-1920)/2 = 320.
			int windowWidth4 = windowWidth / 3 * 4; // 4:3
			if (vw > windowWidth4) {
				vw = windowWidth4;
				vh = vw / 16 * 9;
			}
			paddingTop = (windowHeight - vh) / 2;
			paddingBottom = paddingTop;
			paddingLeft = (windowWidth4 - vw) / 2;
			paddingRight = paddingLeft;
		} else {
			paddingTop = paddingLeft = paddingRight = paddingBottom = 0;
		}
		
		// Only the empty string gives FIT and the default layout; every other value, unrecognised
		// ones included, asks for "FILL" and stretches the video into the padded area.
		if (s.equals("")) {
			mainActivity.SetLayout("");
			vSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		} else {
			mainActivity.SetLayout("FILL");
			vSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
		}
		
		vSimpleExoPlayerView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
		return true;
	}

    @Override
	public void setVideoView(View videoView) {
		if (videoView == null) throw new IllegalArgumentException("Player_ExoPlayer.setVideoView() - videoPlayView must be defined");
		// The cast throws ClassCastException for any view that is not a SimpleExoPlayerView.
		vSimpleExoPlayerView = (SimpleExoPlayerView) videoView;
		vSimpleExoPlayerView.requestFocus();
		vSimpleExoPlayerView.setUseController(false);
	}

	@Override
	public void stop() {
		DebugLog.d("Player_ExoPlayer.stop()");
		super.stop();
		// The player is stopped but kept, so the next load can prepare it again without init.
		player.stop();
		vSimpleExoPlayerView.setVisibility(View.INVISIBLE);
	}

}
