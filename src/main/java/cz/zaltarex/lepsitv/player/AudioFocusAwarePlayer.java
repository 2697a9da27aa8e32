package cz.zaltarex.lepsitv.player;

/**
 * A player that {@link AudioFocusHelper} pauses, resumes, stops and ducks as audio focus changes.
 */
public interface AudioFocusAwarePlayer {
    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void setVolume(float volume);
}
