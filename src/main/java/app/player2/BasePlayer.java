/*
 * Common base for the app's BASS-backed players. Static setup loads the native libraries once,
 * records whether that failed, and creates one single-thread executor shared by every player, so
 * tasks passed to execute run one at a time in submission order. Instance state holds the stop
 * flag, output mode, tag, stop condition, completion action, listener and Wi-Fi lock. initStream
 * builds the output configuration from preferences and the mode, and stopPlayback runs the
 * subclass's stopStream before marking the player stopped. Subclasses supply the actual stream
 * control through the abstract methods.
 */
package app.player2;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;

import app.cover.ThreadUtils;

import app.player3.BassConfig;
import app.player3.DoneListener;
import app.player3.EqualizerSettings;
import app.player3.CompletionCallback;
import app.player3.FileDownloadListener;
import app.player3.PlayerCallbacks;
import app.player3.StreamVariant;
import app.player3.VolumeSource;

import app.storage.Station;

import app.playback.BassEngine;

import logging2.Logger;

import util.log.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BasePlayer
{
	/**
	 * Static so the outcome of the single load attempt is visible to every player and to
	 * isLibLoaded.
	 */
	protected static boolean libLoadFailed = false;
	protected static boolean xPrivacyBlocked = false;
	private final static ExecutorService executor;

	static
	{
		try
		{
			System.loadLibrary("bass");
			System.loadLibrary("bass_fx");
			libLoadFailed = false;
			xPrivacyBlocked = false;
		}
		catch(UnsatisfiedLinkError error)
		{
			libLoadFailed = true;
			// The error text is inspected to tell this specific blocking cause apart from other
			// link failures; this flag is set in addition to libLoadFailed.
			if(error.toString().contains("XPrivacy"))
			{
				xPrivacyBlocked = true;
			}
			Logger.logError(new Exception("BASS Load Error", error), Severity.WARNING);
		}
		// Created after the load attempt whether or not it succeeded, so execute still works when
		// the libraries are missing.
		executor = Executors.newSingleThreadExecutor(ThreadUtils.createThreadFactory("BasePlayer Task"));
	}

	public static void execute(@NonNull Runnable runnable)
	{
		executor.execute(runnable);
	}

	private final LogHelper.TagBuilder log = LogHelper.create("BasePlayer");

	/**
	 * Package-private so other classes in this package can read or set it; stopPlayback sets it
	 * only after stopStream returns.
	 */
	boolean stopCalled = false;
	// 2 selects the alarm stream
	private int mode = 1;
	private String tag = "PLAYER_SERVICE";

	private Condition stopCondition;
	private Runnable completionAction = null;
	private PlayerCallbacks listener;

	private WifiManager.WifiLock wifiLock;
	private boolean muted = false;
	private BassConfig streamSource = null;
	private boolean looping = false;

	public static boolean isLibLoaded()
	{
		return !libLoadFailed;
	}

	protected boolean initStream(@NonNull Context context)
	{
		// Without the native library any BASS call would fail, so the method returns false before
		// touching it.
		if(!isLibLoaded())
		{
			return false;
		}

		BASS.BASS_SetConfig(7, 0);
		Prefs prefs = Prefs.getInstance(context);

		// Sample rate and output driver come from preferences, 16-bit output and loading the AAC
		// decoder default to on when unset, and the alarm flag follows mode. The result is kept in
		// streamSource, which unmute logs when it fails.
		this.streamSource = new BassConfig.BassConfigBuilder()
				.setFrequency(prefs.getAudioSampleRate())
				.set16Bit(prefs.getBoolean("config_use_16_bits", true))
				.setDriver(prefs.getAudioOutputMethod())
				.setLoadAacDecoder(prefs.getBoolean("config_load_aac_decoder", true))
				.setAlarmStream(mode == 2)
				.build(context);

		return streamSource.apply();
	}

	public abstract boolean isPrepared();

	public boolean isStopCalled()
	{
		return stopCalled;
	}

	public abstract void playUrl(String url);

	public abstract BasePlayer load(@NonNull Station station, @Nullable FileDownloadListener adUnits, @NonNull ArrayList<StreamVariant> streamVariants);

	protected void releaseWifiLock()
	{
		try
		{
			// Only a held lock is released and cleared; a lock that is no longer held stays in the
			// field until acquireWifiLock replaces it.
			if(wifiLock != null && wifiLock.isHeld())
			{
				wifiLock.release();
				wifiLock = null;
			}
		}
		catch(Exception error)
		{
			Logger.logError(error, Severity.WARNING);
		}
	}

	public abstract void resume();

	public abstract boolean resumeAt(int seekSeconds);

	public abstract void scheduleStop(long delayMs);

	public abstract boolean seekToSeconds(int seconds);

	public BasePlayer setLooping(boolean looping)
	{
		this.looping = looping;
		return this;
	}

	public BasePlayer setTag(String tag)
	{
		this.tag = tag;
		return this;
	}

	public abstract void setVolume(float value);

	public BasePlayer setStopCondition(Condition condition)
	{
		this.stopCondition = condition;
		return this;
	}

	public void setCompletionAction(Runnable runnable)
	{
		this.completionAction = runnable;
	}

	public abstract BasePlayer setVolumeSource(VolumeSource source);

	public abstract BasePlayer setCallback(DoneListener listener);
	public abstract BasePlayer setEventBuilder(EventBuilder eventBuilder);

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public abstract BasePlayer setGapless(boolean gapless);

	public abstract BasePlayer setFadeInSeconds(int seconds);

	public BasePlayer setListener(PlayerCallbacks listener)
	{
		this.listener = listener;
		return this;
	}

	public abstract BasePlayer setStopReason(int reason, String description);

	public abstract void applyChannelVolume(float volume);
	public abstract void applyLogVolume(float volume);

	protected void acquireWifiLock(@NonNull Context context)
	{
		try
		{
			// A lock object that exists but is not held is released and replaced with a fresh
			// high-performance lock, so the field keeps at most one lock.
			if(wifiLock == null || !wifiLock.isHeld())
			{
				if(wifiLock != null)
				{
					wifiLock.release();
				}

				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if(wifiManager != null)
				{
					wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Galsarel");
					wifiLock.acquire();
				}
				else
				{
					Logger.logError(new RuntimeException("WifiManager is null"), Severity.WARNING);
				}
			}
		}
		catch(Exception e)
		{
			Logger.logError(e, Severity.WARNING);
		}
	}

	public abstract void fadeOut(@Nullable CompletionCallback callback, int targetVolume);

	public void unmute()
	{
		// The flag is cleared before the config call, so the player counts as unmuted even if that
		// call fails.
		muted = false;

		try
		{
			if(!BASS.BASS_SetConfig(5, 10000))
			{
				int error_code = BASS.BASS_ErrorGetCode();
				int stream = getHandle();
				Logger.log("BassPlayer.unMute: isStopCalled=" + isStopCalled() + ", handle=" + stream + ", error=" + BassEngine.errorName(error_code));
				// A failure after stop or with no open stream is only logged as a message; only a
				// failure on a live stream is reported as an error.
				if(!isStopCalled() && stream != 0)
				{
					Logger.logError(new RuntimeException("UnMute error (" + BassEngine.errorName(error_code) + ")"));
				}
			}
		}
		catch(Exception e)
		{
			Logger.log("bassUnMute: init config=" + this.streamSource);
			Logger.logError(e, Severity.WARNING);
		}
	}

	public abstract void fadeTo(boolean fadeIn, boolean changeStation);

	public void stopNow()
	{
		stopPlayback(null);
	}

	void releaseResources()
	{
		BassEngine.free();
	}

	/**
	 * stopStream runs first and the flag is set only afterwards; the callback then runs on the
	 * caller's thread.
	 */
	public void stopPlayback(@Nullable Runnable callback)
	{
		stopStream();
		stopCalled = true;
		if(callback != null)
		{
			callback.run();
		}
	}

	public abstract int getHandle();

	public abstract boolean pause();
	public abstract float getBufferFill();
	public abstract void resumeWithoutFade();
	@Nullable
	public abstract String getStreamUrl();
	public abstract void stopStream();
	public abstract int getPositionSeconds();
	public abstract void applyEqualizer(boolean enabled, EqualizerSettings equalizerSettings);
	public abstract int getDownloaderEngine();
	public abstract void setTagsEnabled(boolean enabled);
	public abstract long getCurrentPosition();
	public abstract int getAudioSessionId();

	public String getTag()
	{
		return tag;
	}

	public abstract int getBufferTarget();
	public abstract int getAvailableSeconds();
	public abstract int getInterruptCount();

	public Condition getStopCondition()
	{
		return stopCondition;
	}

	public Runnable getCompletionAction()
	{
		return completionAction;
	}

	public PlayerCallbacks getListener()
	{
		return listener;
	}

	protected long getWifiLockTimeout(@NonNull Context context)
	{
		// A fixed ten minutes, 10 × 60 × 1000 = 600000 ms; the context is not consulted.
		return 10 * 60 * 1000;
	}

	public boolean isAlarmStream()
	{
		return this.mode == 2;
	}

	public abstract boolean isPaused();
	public abstract boolean isConnected();
	public abstract boolean isPausedByUser();
	public abstract boolean isActive();
	public abstract boolean isRecording();

	/**
	 * Supplied by callers through setStopCondition and handed back by getStopCondition; this class
	 * never calls check itself.
	 */
	public interface Condition
	{
		boolean check();
	}
}
