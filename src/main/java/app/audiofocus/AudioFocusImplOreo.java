/*
 * Requests and abandons media audio focus through the AudioFocusRequest API, with itself as the
 * focus change listener. One request object is built lazily and then reused, so abandoning
 * releases the same request that was granted. requestFocus arms the supplied listener to receive
 * forwarded focus changes. abandonFocus disarms it and logs, rather than throws, any failure to
 * release focus.
 */
package app.audiofocus;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.bugsnag.android.Severity;

import logging2.Logger;

import org.jetbrains.annotations.NotNull;

public class AudioFocusImplOreo implements AudioFocus, AudioManager.OnAudioFocusChangeListener {

	private AudioManager audioManager;
	private AudioFocusListener listener;
	private AudioFocusListener activeListener;
	private AudioFocusRequest focusRequest;

	public AudioFocusImplOreo(AudioManager am, AudioFocusListener listener) {
		audioManager = am;
		this.listener = listener;
	}

	@NonNull
	private synchronized AudioFocusRequest buildFocusRequest() {
		// Built once, because abandonAudioFocusRequest must get the same instance that was
		// requested; synchronized stops two callers from each building one.
		if (focusRequest == null) {
			AudioAttributes audioAttrs = new AudioAttributes.Builder()
					.setUsage( AudioAttributes.USAGE_MEDIA )
					.setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
					.build();

			focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes( audioAttrs )
					.setAcceptsDelayedFocusGain( false )
					.setOnAudioFocusChangeListener( this )
					.setWillPauseWhenDucked( true )
					.build();
		}
		return focusRequest;
	}

	@Override
	public void abandonFocus() {
		activeListener = null;

		try {
			// Skipped when focus was never requested, since no request exists yet.
			if (focusRequest != null) {
				audioManager.abandonAudioFocusRequest(focusRequest);
			}
		} catch (Exception e) {
			Logger.log("AudioFocusImplOreo: hasListener=" + (activeListener != null));
			Logger.logError(e, Severity.WARNING);
		}
	}

	@Override
	public int requestFocus() {
		final int res = audioManager.requestAudioFocus( buildFocusRequest() );
		activeListener = listener;
		return res;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		AudioFocusListener active = activeListener;
		if (active != null) {
			active.onFocusChange( focusChange );
		}
	}

	@NotNull
	@Override
	public String toString() {
		return "AudioFocusImplOreo@" + Integer.toHexString(hashCode());
	}
}
