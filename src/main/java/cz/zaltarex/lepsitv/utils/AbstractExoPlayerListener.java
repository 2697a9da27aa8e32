/*
 * Gives empty bodies for the ExoPlayer event callbacks, so a listener can extend it and override
 * only the events it handles.
 */
package cz.zaltarex.lepsitv.utils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Not declared abstract, so it can also be created directly as a listener that ignores every event
 * it receives.
 */
public class AbstractExoPlayerListener implements ExoPlayer.EventListener {
    public void onLoadingChanged(boolean isLoading){}
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters){}
    public void onPlayerError(ExoPlaybackException error){}
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState){}
    public void onPositionDiscontinuity(){}
    public void onRepeatModeChanged(int repeatMode){}
    public void onTimelineChanged(Timeline timeline, Object manifest){}
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections){}
}
