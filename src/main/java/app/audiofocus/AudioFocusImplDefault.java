/*
 * Requests and abandons music-stream audio focus through the older AudioManager calls, with itself
 * as the focus change listener. A request arms the supplied listener so focus changes are
 * forwarded to it. Abandoning disarms it first, so changes that arrive afterwards are dropped.
 */
package app.audiofocus;

import android.media.AudioManager;

import org.jetbrains.annotations.NotNull;

public class AudioFocusImplDefault implements AudioFocus, AudioManager.OnAudioFocusChangeListener {

	private AudioManager audioManager;
	private AudioFocusListener listener;
	private AudioFocusListener activeListener;

	public AudioFocusImplDefault(AudioManager am, AudioFocusListener listener) {
		audioManager = am;
		this.listener = listener;
	}

	@Override
	public void abandonFocus() {
		activeListener = null;
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public int requestFocus() {
		final int audioFocus = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		activeListener = listener;
		return audioFocus;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Copied into a local so the null check and the call see the same value.
		AudioFocusListener active = activeListener;
		if (active != null) {
			active.onFocusChange(focusChange);
		}
	}

	@NotNull
	@Override
	public String toString() {
		return "AudioFocusImplDefault@" + Integer.toHexString(hashCode());
	}
}
