/*
 * Listener for source changes, progress with bitrate and size, state changes and completion.
 */
package app.player3;

public interface PlayerEventListener {
	void onSourceChanged(String title, final long position);

	void onProgress(Double position, int bitrate, final long size);

	void onStateChanged(boolean isCompleted, int errorCode);

	void onCompleted();
}
