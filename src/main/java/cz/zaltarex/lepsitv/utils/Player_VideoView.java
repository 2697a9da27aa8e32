/*
 * Implements the Player contract on an Android VideoView. load sets the URI and defers seeking,
 * starting and optional pausing to the prepared callback. Times are reported in whole seconds, and
 * completion is reported as ENDED. setVideoView must run first because every other method uses the
 * view it stores.
 */
package cz.zaltarex.lepsitv.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

public class Player_VideoView extends Player {

	VideoView videoView;
	boolean pauseOnPrepared;
	int bufferLength = 0;


	public Player_VideoView(Activity ctx) {
		super(ctx);
	}

	@Override
	public float getBufferLength() {
		return bufferLength;
	};

	@Override
	public float getCurrentTime() {
		// Integer milliseconds are divided before widening, so 2500 ms yields 2.0.
		return videoView.getCurrentPosition()/1000;
	}

	@Override
	public float getDuration() {
		return videoView.getDuration()/1000;
	}

	@Override
	public void init() {

	}

	@Override
	public boolean isPlaying() {
		try {
			return videoView.isPlaying();
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public void load(final String src, final float percent, final boolean pause) {
		super.load(src, percent, pause);
		setState("LOAD");
		// Read by the prepared callback; pause() also sets it, so a pause made before preparation
		// finishes still holds.
		pauseOnPrepared = pause;


		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				boolean murun = false;
				DebugLog.d("run3 seek="+percent);
				try {
					if (percent >= 0 && videoView.getDuration() >= 0) {
						// Duration is divided by 100 as an int first: 600000 ms at 50 percent
						// gives 6000 * 50 = 300000 ms.
						videoView.seekTo((int) ((videoView.getDuration() / 100) * percent));
					}
					murun=true;
				} catch (Exception e) {
					DebugLog.d("Chyba run3 seekTo");
				}
				DebugLog.d("run30" + pauseOnPrepared);
				try {
					DebugLog.d("run3a");

					videoView.start();
					setState("READY");
					DebugLog.d("run3x");
					// Starting and then pausing at once leaves the video shown paused at the seek
					// point; clearing the flag lets later prepares play.
					if (pauseOnPrepared) {
						DebugLog.d("run3y" + pauseOnPrepared);
						pauseOnPrepared = false;
						videoView.pause();
					}
				} catch (Exception e) {
					DebugLog.d("Chyba start/pause");
					murun = false;
				}
				DebugLog.d("run4");

				// listener se odebere jen pokud se povedl seek i start
				if (murun) {
					// Kept when seek or start failed, so the same steps run again on the next
					// prepare.
					videoView.setOnPreparedListener(null);
				}
			}
		});
				
		try {
			videoView.setVideoURI(Uri.parse(src));
		} catch (Exception e) {
			DebugLog.d("Chyba setvideoURI");
		}

		videoView.setVisibility(View.VISIBLE);

		DebugLog.d("run1");

		DebugLog.d("run2");
		
		
	}

	@Override
	public void pause() {
		super.pause();
		pauseOnPrepared = true;
		videoView.pause();
	}

	@Override
	public void release() {
	}

	@Override
	public void seek(float percent) {
		super.seek(percent);
		if (percent >= 0) {
			videoView.seekTo((int) ((videoView.getDuration() / 100) * percent));
		} else {
			videoView.start();
		}
	}

	@Override
	public boolean setSize(String s) {
		// vraci, ze jde zmenit velikost
		return true;
	}

	@Override
    public void setVideoView(View videoView) {
	    if (videoView == null) {
            throw new IllegalArgumentException("Player_ExoPlayer.setVideoView() - videoPlayView must be defined");
        }
        VideoView videoView1 = (VideoView) videoView;
        this.videoView = videoView1;
        this.videoView.requestFocus();
		videoView1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				DebugLog.d("Player_VideoView.onError " + arg1 +" "+arg2);
				// Returning true marks the error as handled, so VideoView neither shows its error
				// dialog nor calls the completion listener.
				return true;
			}
		});

        videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                setState("ENDED");
            }
        });


    }

	@Override
	public void stop() {
		super.stop();
		videoView.stopPlayback();
		videoView.setVisibility(View.INVISIBLE);
	}

}
