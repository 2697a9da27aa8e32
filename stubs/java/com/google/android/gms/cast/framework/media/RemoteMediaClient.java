/*
 * Stand-in for the Cast framework (play-services-cast-framework), which needs Google Play services
 * and a Cast device, neither of which can be had here: only the members the app calls.
 */
package com.google.android.gms.cast.framework.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The media of a Cast session's receiver: keeps what is loaded, its play state and position, and
 * reports each change to the registered callbacks on the main thread, as the receiver's status
 * messages arrive after the commands. Like a receiver, it learns the duration of what it loads
 * from the media itself.
 */
public final class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;
    private long[] activeTrackIds = new long[0];
    private TextTrackStyle textTrackStyle;

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        activeTrackIds = new long[0];
        setPosition(options.getPlayPosition());
        report(MediaStatus.PLAYER_STATE_LOADING, MediaStatus.IDLE_REASON_NONE);
        report(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
        report(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        learnDuration(mediaInfo);
        return done();
    }

    /**
     * Reads the loaded media's duration from its content URL off the main thread and reports it:
     * the status then holds the receiver's copy of the MediaInfo, with the duration. Media that
     * cannot be read keeps an unknown duration.
     */
    private void learnDuration(MediaInfo loaded) {
        new Thread(() -> {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(loaded.getContentId(), new HashMap<>());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration == null) {
                    return;
                }
                Parcel parcel = Parcel.obtain();
                loaded.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                MediaInfo received = MediaInfo.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                received.getWriter().setStreamDuration(Long.parseLong(duration));
                handler.post(() -> {
                    if (mediaInfo == loaded) {
                        mediaInfo = received;
                        report(null, idleReason);
                    }
                });
            } catch (IOException | RuntimeException e) {
                // The duration stays unknown.
            }
        }).start();
    }

    public PendingResult<MediaChannelResult> play() {
        if (mediaInfo != null) {
            report(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        }
        return done();
    }

    public PendingResult<MediaChannelResult> pause() {
        if (mediaInfo != null) {
            report(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        }
        return done();
    }

    public PendingResult<MediaChannelResult> stop() {
        if (mediaInfo != null) {
            report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        }
        return done();
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        setPosition(options.getPosition());
        report(null, MediaStatus.IDLE_REASON_NONE);
        return done();
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        activeTrackIds = trackIds.clone();
        report(null, MediaStatus.IDLE_REASON_NONE);
        return done();
    }

    public PendingResult<MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
        textTrackStyle = style;
        return done();
    }

    public TextTrackStyle getTextTrackStyle() {
        return textTrackStyle;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Null until media is loaded. */
    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus.Builder()
                .setMediaInfo(mediaInfo)
                .setPlayerState(playerState)
                .setIdleReason(idleReason)
                .setStreamPosition(getApproximateStreamPosition())
                .setActiveTrackIds(activeTrackIds)
                .build();
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getStreamDuration() {
        return mediaInfo != null ? mediaInfo.getStreamDuration() : 0L;
    }

    /** The position in ms, moving on with the clock while playing. */
    public long getApproximateStreamPosition() {
        return isPlaying() ? position + SystemClock.elapsedRealtime() - positionTime : position;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void setPosition(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.elapsedRealtime();
    }

    /** Reports a new state, or with null the same state with other details. */
    private void report(Integer newState, int newIdleReason) {
        handler.post(() -> {
            if (newState != null) {
                setPosition(getApproximateStreamPosition());
                playerState = newState;
                idleReason = newIdleReason;
            }
            for (Callback callback : callbacks) {
                callback.onStatusUpdated();
            }
        });
    }

    private static PendingResult<MediaChannelResult> done() {
        return new Done();
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    /** A command's result: the commands here always succeed at once. */
    private static final class Done extends PendingResult<MediaChannelResult> {
        private final MediaChannelResult result = () -> Status.RESULT_SUCCESS;

        @Override
        public MediaChannelResult await() {
            return result;
        }

        @Override
        public MediaChannelResult await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            callback.onResult(result);
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
            callback.onResult(result);
        }
    }
}
