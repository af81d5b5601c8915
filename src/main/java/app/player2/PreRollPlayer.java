/*
 * Plays one short stream from a URL ahead of the main content and reports through finishListener
 * when it ends or cannot start. start queues all BASS setup on the executor shared with
 * BasePlayer, so it waits behind other player tasks. pause, resume and stop can run on other
 * threads and coordinate with that task through the stopped flag and streamHandle. When the stream
 * ends, an end sync frees it and then calls onFinish. releaseStream frees either on the shared
 * executor or inline, depending on a preference.
 */
package app.player2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;

import app.player3.BassConfig;
import app.player3.PlayerCallbacks;

import app.playback.BassEngine;

import logging2.Logger;

import util.log.LogHelper;

public class PreRollPlayer
{
	static
	{
		UnsatisfiedLinkError tmpError = null;
		try
		{
			System.loadLibrary("bass");
		}
		catch(UnsatisfiedLinkError e)
		{
			tmpError = e;
		}
		// Assigned through a local so the field gets exactly one value whether loading succeeded
		// or threw; null means the library loaded.
		libError = tmpError;
	}

	public interface OnFinishListener
	{
		void onFinish();
	}

	private static final LogHelper.TagBuilder log = LogHelper.create("PreRollPlayer");
	protected static UnsatisfiedLinkError libError;

	private final String url;
	private final OnFinishListener finishListener;
	@Nullable
	private final PlayerCallbacks listener;
	private final Context context;
	private final String metadata;

	/**
	 * Volatile because start's background task reads these while stop and pause run on other
	 * threads.
	 */
	private volatile boolean stopped = false;
	private volatile int streamHandle = 0;
	private boolean paused = false;
	private long contentLength = -1;
	private long bytesRead = 0;

	public PreRollPlayer(@NonNull Context context, @NonNull String url, @Nullable String metadata, @Nullable PlayerCallbacks listener, @NonNull OnFinishListener finishListener)
	{
		this.url = url;
		this.metadata = metadata;
		this.listener = listener;
		this.finishListener = finishListener;
		this.context = context;
	}

	private void releaseStream(Runnable callback)
	{
		// With asynchronous stop enabled, the free runs on the shared executor behind any pending
		// start task and the callback is posted to the main thread; otherwise everything happens
		// on the caller's thread.
		if(Prefs.getInstance(context).isPlayerStopAsync())
		{
			BasePlayer.execute(() ->
			{
				if(streamHandle != 0)
				{
					BASS.BASS_StreamFree(streamHandle);
					streamHandle = 0;
				}
				BassEngine.free();

				if(callback != null)
				{
					new Handler(Looper.getMainLooper()).post(callback);
				}
			});
		}
		else
		{
			if(streamHandle != 0)
			{
				BASS.BASS_StreamFree(streamHandle);
				streamHandle = 0;
			}
			BassEngine.free();

			if(callback != null)
			{
				callback.run();
			}
		}
	}

	public String getMetadata()
	{
		return metadata;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void pause(String source)
	{
		paused = true;
		// With no stream yet, only the flag is set; start's task checks it and leaves a newly
		// created stream unplayed.
		if(streamHandle != 0)
		{
			BASS.BASS_ChannelPause(streamHandle);
		}
		if(this.listener != null)
		{
			this.listener.onPause();
		}
	}

	public boolean resume()
	{
		// Playback restarts only for a paused stream that exists; otherwise the flag is still
		// cleared and the listener told, but false is returned and nothing plays.
		if(paused && streamHandle != 0)
		{
			paused = false;
			if(this.listener != null)
			{
				this.listener.onResume();
			}
			return BASS.BASS_ChannelPlay(streamHandle, false);
		}

		paused = false;
		if(this.listener != null)
		{
			this.listener.onResume();
		}

		return false;
	}

	public PreRollPlayer start()
	{
		BasePlayer.execute(()->
		{
			// A failed library load ends the pre-roll at once so the caller can move on.
			if(libError != null)
			{
				finishListener.onFinish();
				return;
			}

			try
			{
				BASS.BASS_SetConfig(7, 0);
			}
			catch(Exception ignore)
			{}

			Prefs prefs = Prefs.getInstance(this.context);

			BassConfig streamConfig = new BassConfig.BassConfigBuilder()
				.setFrequency(prefs.getAudioSampleRate())
				.set16Bit(prefs.getBoolean("config_use_16_bits", true))
				.setDriver(prefs.getAudioOutputMethod())
				.setLoadAacDecoder(prefs.getBoolean("config_load_aac_decoder", true))
				.setAlarmStream(false)
				.build(this.context);

			if(!streamConfig.apply())
			{
				finishListener.onFinish();
				return;
			}

			// A stop that came in during configuration skips creating the stream, and no finish
			// callback is sent in that case.
			if(stopped)
			{
				return;
			}

			try
			{
				BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_TIMEOUT, 15000);
				BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_READTIMEOUT, 10000);
				// The download callback adds each chunk's length to bytesRead as data arrives.
				streamHandle = BASS.BASS_StreamCreateURL(url, 0, 262144, (buffer, length, user) -> bytesRead += length, null);
			}
			catch(Exception e)
			{
				streamHandle = 0;
				Logger.logError(e, Severity.ERROR);
			}

			if(streamHandle != 0)
			{
				String[] tags = (String[])BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_HTTP);

				if((tags != null) && (tags.length > 0))
				{
					String clenStr = null;
					for(String tag : tags)
					{
						// Header names are matched case-insensitively. 15 is the length of the
						// prefix "content-length:", so "Content-Length: 5120" yields 5120, and the
						// last matching header wins.
						if(tag != null && tag.toLowerCase().startsWith("content-length:"))
						{
							clenStr = tag.substring(15).trim();
						}
					}
					if(clenStr != null)
					{
						try
						{
							contentLength = Long.parseLong(clenStr);
						}
						catch(Exception e)
						{
							// An unparseable length is stored as -1, the same value used for
							// unknown.
							contentLength = -1;
						}
					}
				}

				// At the end the stream is freed first, and only then is onFinish called, as
				// releaseStream's callback.
				BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, (handle, channel, data, user) -> PreRollPlayer.this.releaseStream(finishListener::onFinish), null);
				BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_DOWNLOAD, 0, (handle, channel, data, user) ->
				{
				}, null);

				// A pause that arrived while connecting leaves the stream created but not
				// playing. resume() can start it later. A stop that arrived meanwhile frees it.
				if(stopped)
				{
					BASS.BASS_StreamFree(streamHandle);
					streamHandle = 0;
				}
				else if(!paused)
				{
					// The buffer-ready and track callbacks fire only when playback actually
					// starts; a failed play ends the pre-roll through onFinish.
					if(BASS.BASS_ChannelPlay(streamHandle, false))
					{
						if(listener != null)
						{
							listener.onBufferReady(0);
							listener.onTrackChanged(metadata);
						}
					}
					else
					{
						finishListener.onFinish();
					}
				}
			}
			else
			{
				finishListener.onFinish();
			}
		});

		return this;
	}

	public void stop()
	{
		// Checking the old value means repeated stops free the stream only once.
		boolean prev = stopped;
		stopped = true;

		if(!prev)
		{
			releaseStream(null);
		}
	}
}
