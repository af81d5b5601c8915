/*
 * Callback that receives the platform's audio focus change codes unchanged.
 */
package app.audiofocus;

public interface AudioFocusListener {

	void onFocusChange(int focusChange);
}
