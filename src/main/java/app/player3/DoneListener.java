/*
 * Callback for a single signal, with no arguments, that something has finished.
 */
package app.player3;

public interface DoneListener {
	void onDone();
}
