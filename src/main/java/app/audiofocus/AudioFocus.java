package app.audiofocus;

/**
 * Requests and abandons audio focus.
 */
public interface AudioFocus {
	/**
	 * Returns the result code from the platform's audio focus request.
	 */
	int requestFocus();

	void abandonFocus();
}
