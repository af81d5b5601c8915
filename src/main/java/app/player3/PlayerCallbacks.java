package app.player3;

/**
 * Player events: end of playback, buffer fill and target, bitrate, position, seeking, track, errors,
 * pause and resume.
 */
public interface PlayerCallbacks {
	void onPlaybackEnded(boolean hasFinished);

	void onBeforeChannelPlay();

	void onBufferReady(int progress);

	void onPositionChanged(long position);

	void onBitrateChanged(int bitrate);

	void onSeekComplete(int ms);

	void onBufferTargetChanged(int seconds);

	void onAudioStarted();

	void onWaitingForStream();

	void onTrackChanged(String title);

	void onAvailableSecondsChanged(int seconds);

	void onBufferFillChanged(float fill);

	void onError(int code, String description);

	void onPause();

	void onResume();
}
