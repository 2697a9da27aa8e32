package cz.zaltarex.lepsitv.player;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.RequiresApi;
import androidx.media.AudioAttributesCompat;

/**
 * An audio focus request that {@link AudioFocusHelper} hands to the AudioManager on every API
 * level: as an {@link AudioFocusRequest} from API 26, and by its parts before.
 */
public final class AudioFocusRequestCompat {
    private final int mFocusGain;
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private final AudioAttributesCompat mAudioAttributesCompat;
    private final boolean mPauseOnDuck;
    private final boolean mAcceptsDelayedFocusGain;

    private AudioFocusRequestCompat(Builder builder) {
        mFocusGain = builder.mFocusGain;
        mOnAudioFocusChangeListener = builder.mOnAudioFocusChangeListener;
        mAudioAttributesCompat = builder.mAudioAttributesCompat;
        mPauseOnDuck = builder.mPauseOnDuck;
        mAcceptsDelayedFocusGain = builder.mAcceptsDelayedFocusGain;
    }

    public int getFocusGain() {
        return mFocusGain;
    }

    public AudioManager.OnAudioFocusChangeListener getOnAudioFocusChangeListener() {
        return mOnAudioFocusChangeListener;
    }

    public AudioAttributesCompat getAudioAttributesCompat() {
        return mAudioAttributesCompat;
    }

    public boolean willPauseWhenDucked() {
        return mPauseOnDuck;
    }

    public boolean acceptsDelayedFocusGain() {
        return mAcceptsDelayedFocusGain;
    }

    @RequiresApi(26)
    public AudioFocusRequest getAudioFocusRequest() {
        AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(mFocusGain)
                .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                .setWillPauseWhenDucked(mPauseOnDuck)
                .setAcceptsDelayedFocusGain(mAcceptsDelayedFocusGain);
        if (mAudioAttributesCompat != null) {
            builder.setAudioAttributes((android.media.AudioAttributes) mAudioAttributesCompat.unwrap());
        }
        return builder.build();
    }

    public static final class Builder {
        private int mFocusGain;
        private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
        private AudioAttributesCompat mAudioAttributesCompat;
        private boolean mPauseOnDuck;
        private boolean mAcceptsDelayedFocusGain;

        public Builder(int focusGain) {
            mFocusGain = focusGain;
        }

        public Builder setFocusGain(int focusGain) {
            mFocusGain = focusGain;
            return this;
        }

        public Builder setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            mOnAudioFocusChangeListener = listener;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            mAudioAttributesCompat = attributes;
            return this;
        }

        public Builder setWillPauseWhenDucked(boolean pauseOnDuck) {
            mPauseOnDuck = pauseOnDuck;
            return this;
        }

        public Builder setAcceptsDelayedFocusGain(boolean acceptsDelayedFocusGain) {
            mAcceptsDelayedFocusGain = acceptsDelayedFocusGain;
            return this;
        }

        public AudioFocusRequestCompat build() {
            return new AudioFocusRequestCompat(this);
        }
    }
}
