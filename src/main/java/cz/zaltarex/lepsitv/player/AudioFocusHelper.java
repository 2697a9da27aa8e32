/*
 * Wraps Android audio focus behind one interface with two implementations, chosen once in the
 * constructor by SDK level. The API 26+ implementation sends a framework AudioFocusRequest; the
 * older one uses the legacy call that takes a listener and a stream type. Each implementation
 * keeps the last request, and abandon and the duck-or-pause decision both read it.
 * getListenerForPlayer hands out one cached listener that turns focus changes into play, pause,
 * stop and volume calls on the player, and on permanent loss it abandons focus itself.
 */
package cz.zaltarex.lepsitv.player;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media.AudioAttributesCompat;

/**
 * A class to handle audio focus to control this app's audio focus.
 */
public class AudioFocusHelper {

    private final AudioFocusHelperImpl mImpl;
    /**
     * The last listener handed out, created lazily and reused only while the same player is asked
     * for.
     */
    private DefaultAudioFocusListener mDefaultChangeListener;

    public interface AudioFocusHelperImpl {
        public boolean requestAudioFocus(AudioFocusRequestCompat focusRequest);

        public void abandonAudioFocus();

        public boolean willPauseWhenDucked();
    }


    /**
     * Constructor
     *
     * @param context The context to get Audio Manager service.
     */
    public AudioFocusHelper(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);


        // AudioFocusRequest and requestAudioFocus(AudioFocusRequest) exist only from API 26 (O),
        // so older devices get the legacy implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           mImpl = new AudioFocusHelperImplApi26(audioManager);
        } else {
            mImpl = new AudioFocusHelperImplBase(audioManager);
        }
    }

    /**
     * Requests audio focus to the system.
     *
     * @return `true` if audio focus request is granted; `false` otherwise.
     */
    public boolean requestAudioFocus(
            @Nullable AudioFocusRequestCompat audioFocusRequest) {
        return mImpl.requestAudioFocus(audioFocusRequest);
    }

    /**
     * Abandons audio focus to the system.
     *
     * The given {@code audioFocusRequest} is not used; the last requested focus is abandoned.
     */
    public void abandonAudioFocus(@Nullable AudioFocusRequestCompat audioFocusRequest) {
        mImpl.abandonAudioFocus();
    }

    public AudioManager.OnAudioFocusChangeListener getListenerForPlayer(
            AudioFocusAwarePlayer player) {
        if (mDefaultChangeListener != null) {
            // When the player matches by equals, the existing instance and its resume flag are
            // kept; any other player gets a fresh listener, and the previous listener's state is
            // dropped.
            if (DefaultAudioFocusListener.getPlayerOf(mDefaultChangeListener).equals(player)) {
                return mDefaultChangeListener;
            }
        }
        mDefaultChangeListener = new DefaultAudioFocusListener(mImpl, player);

        return mDefaultChangeListener;
    }

    public static class DefaultAudioFocusListener implements

            AudioManager.OnAudioFocusChangeListener {

        private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
        /**
         * Ducked playback runs at a fifth of full volume; MEDIA_VOLUME_DEFAULT restores full
         * volume on gain.
         */
        private static final float MEDIA_VOLUME_DUCK = 0.2f;

        private final AudioFocusHelperImpl mImpl;
        private final AudioFocusAwarePlayer mPlayer;
        /**
         * Set when a transient loss paused a player that was playing, so the next gain resumes it;
         * cleared on resume and on permanent loss.
         */
        private boolean mResumeOnFocusGain = false;

        public static AudioFocusAwarePlayer getPlayerOf(
                DefaultAudioFocusListener listener) {
            return listener.getPlayer();
        }


        private DefaultAudioFocusListener(
                AudioFocusHelperImpl impl,
                AudioFocusAwarePlayer player) {
            this.mImpl = impl;
            this.mPlayer = player;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Example: while playing, LOSS_TRANSIENT sets the flag and pauses, and the
                    // following GAIN calls play and clears the flag. After a duck without a pause
                    // the flag stays false, so GAIN only restores the volume, and only if the
                    // player is still playing.
                    if (mResumeOnFocusGain) {
                        mPlayer.play();
                        mResumeOnFocusGain = false;
                    } else {
                        if (mPlayer.isPlaying()) {
                            mPlayer.setVolume(MEDIA_VOLUME_DEFAULT);
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss clears the flag so a later gain cannot restart playback,
                    // stops the player and releases the focus request.
                    mResumeOnFocusGain = false;
                    mPlayer.stop();
                    mImpl.abandonAudioFocus();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mResumeOnFocusGain = mPlayer.isPlaying();
                    mPlayer.pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Volume is lowered only when the implementation allows ducking; otherwise
                    // this case is handled like a transient loss, remembering whether to resume.
                    if (!mImpl.willPauseWhenDucked()) {
                        mPlayer.setVolume(MEDIA_VOLUME_DUCK);
                    } else {
                        mResumeOnFocusGain = mPlayer.isPlaying();
                        mPlayer.pause();
                    }
                    break;

                default:
                    break;
            }
        }

        private AudioFocusAwarePlayer getPlayer() {
            return mPlayer;
        }

    }


    /**
     * A helper class for API level < 26 for backward compatibility.
     *
     */
    public static class AudioFocusHelperImplBase
            implements AudioFocusHelperImpl {

        public final AudioManager audioManager;
        public AudioFocusRequestCompat focusRequest;

        public AudioFocusHelperImplBase(AudioManager audioManager) {
            this.audioManager = audioManager;
        }


        @Override
        public boolean requestAudioFocus(
                AudioFocusRequestCompat audioFocusRequest) {
            this.focusRequest = audioFocusRequest;

            // The legacy call has no delayed focus gain; the request still goes ahead, and the
            // warning carries a stack trace that shows the caller.
            if (audioFocusRequest.acceptsDelayedFocusGain()) {
                String message = "Cannot request delayed focus on API "
                        + Build.VERSION.SDK_INT;
                Log.w(TAG, "Cannot request delayed focus",
                        new UnsupportedOperationException(message).fillInStackTrace());
            }

            // The legacy API takes the change listener carried by the request and a stream type
            // derived from the request's audio attributes.
            return audioManager.requestAudioFocus(focusRequest.getOnAudioFocusChangeListener(), focusRequest
                    .getAudioAttributesCompat().getLegacyStreamType(), audioFocusRequest.getFocusGain()) ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void abandonAudioFocus() {

            // There is nothing to abandon before the first request; after it, the listener of the
            // last request is the one unregistered.
            if (focusRequest == null) {
                return;
            }

            audioManager.abandonAudioFocus(focusRequest.getOnAudioFocusChangeListener());
        }

        @Override
        public boolean willPauseWhenDucked() {
            if(focusRequest == null){
                return false;
            }

            AudioAttributesCompat audioAttributes = focusRequest.getAudioAttributesCompat();

            boolean willPause =
            focusRequest.willPauseWhenDucked();

            boolean isSpeech =
            audioAttributes != null &&
                    audioAttributes.getContentType() ==
                            AudioAttributesCompat.CONTENT_TYPE_SPEECH;

            // Pauses instead of ducking if the request asks for that or the content type is
            // speech; null attributes count as not speech.
            return willPause || isSpeech;
        }
    }


    @RequiresApi(26)
    public static class AudioFocusHelperImplApi26 extends AudioFocusHelperImplBase
    {

        /**
         * abandonAudioFocusRequest needs the framework request that was passed to
         * requestAudioFocus, so that object is kept here rather than rebuilt.
         */
        private AudioFocusRequest mAudioFocusRequest;

        public AudioFocusHelperImplApi26(AudioManager audioManager) {
            super(audioManager);
        }


        @Override
        public boolean requestAudioFocus(
                AudioFocusRequestCompat audioFocusRequest) {


            // focusRequest is set as well, so the inherited willPauseWhenDucked answers from this
            // request on API 26+.
            this.focusRequest = audioFocusRequest;
            this.mAudioFocusRequest = audioFocusRequest.getAudioFocusRequest();

            return audioManager.requestAudioFocus(
                    mAudioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        }
        @Override
        public void abandonAudioFocus() {
            if (mAudioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(
                        mAudioFocusRequest);
            }
        }
    }

    private static final String TAG = "AudioFocusHelper";
}
