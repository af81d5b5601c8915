package app.player3;

/**
 * Receives playback source changes, progress, state changes and completion.
 */
public interface PlayerEventListener {
	void onSourceChanged(String id, final long time);

	void onProgress(Double p25, int bufferPct, final long time);

	void onStateChanged(boolean isCompleted, int bufferPct);

	void onCompleted();
}
