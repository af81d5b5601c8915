package app.player3;

/**
 * Player state callbacks. onPosition passes the current position as a long.
 */
public interface PlayerListener {
    void onLoading();

    void onError(AudioPlayerError errorCode);

    void onPlay();

    void onPause();

    void onEnded();

    void onPosition(long position);

    void onStart();

    void onStop();
}
