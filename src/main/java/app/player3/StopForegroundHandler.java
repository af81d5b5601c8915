/*
 * Decides whether PlayerService may leave the foreground when a player runs its stop action.
 * scheduleStop gives each player one tracked action. When an action runs, it removes itself and
 * stops the foreground only if no other action is pending and no player state, preference, audio
 * focus or ongoing playback needs it. cancelAll detaches every action, and release also drops the
 * service.
 */
package app.player3;

import androidx.annotation.NonNull;

import app.player.GalsarelPlayer;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;

import java.util.ArrayList;

import logging2.Logger;
import util.log.LogHelper;

public class StopForegroundHandler {

	private final LogHelper.TagBuilder log = LogHelper.create("StopFgServiceHandler");

	/**
	 * Index-aligned with callbacks: entry i is the action registered for player i, so both lists
	 * must always change together.
	 */
	private final ArrayList<Runnable> pendingActions = new ArrayList<>();
	private final ArrayList<GalsarelPlayer> callbacks = new ArrayList<>();
	private final Object lock = new Object();
	private PlayerService service;

	// ---------------------------------------------------------------------------------------------

	public StopForegroundHandler(PlayerService service) {
		this.service = service;
	}

	// ---------------------------------------------------------------------------------------------
	// Logic

	@NonNull
	private Runnable track(@NonNull Runnable action, @NonNull GalsarelPlayer player) {
		synchronized(lock) {
			// A player holds only its latest action, so an earlier one it replaces leaves the lists.
			final int index = callbacks.indexOf(player);
			if(index >= 0) {
				callbacks.remove(index);
				pendingActions.remove(index);
			}
			pendingActions.add(action);
			callbacks.add(player);
		}
		return action;
	}

	public void cancelAll() {
		synchronized(lock) {
			pendingActions.size();
			pendingActions.clear();
			for(GalsarelPlayer player: callbacks) {
				player.setOnStopAction(null);
			}
			callbacks.clear();
		}
	}

	public void scheduleStop(@NonNull GalsarelPlayer player) {
		player.setOnStopAction(track(new Runnable() {
			@Override
			public void run() {
				final boolean isEmptyActions;
				synchronized(lock) {
					// Lookup is by identity, because this Runnable keeps Object equality. An
					// action already removed by cancelAll or replaced through track finds -1 and
					// leaves the lists alone.
					final int index = pendingActions.indexOf(this);
					if(index >= 0) {
						pendingActions.remove(index);
						callbacks.remove(index);
					}
					isEmptyActions = pendingActions.size() == 0;
				}
				// Null after release, which makes every check below false, so nothing is stopped.
				final PlayerService service = StopForegroundHandler.this.service;
				final boolean isWaitingForAfBack = service != null && service.isWaitingForAfBack();
				final boolean hasFocus = service != null && service.hasAudioFocus();
				final boolean isPlayingOrBuffering = service != null && service.getPlayer().isPlayingOrBuffering();
				boolean runStopForeground =
						isEmptyActions
								&& service != null
								&& !service.getPlayer().shouldStayInForeground()
								&& !Prefs.getInstance(service).isPlayerServiceAlwaysFg()
								&& !isWaitingForAfBack;

				// Held focus or running playback vetoes the stop, whatever the other conditions
				// say.
				if(hasFocus || isPlayingOrBuffering) {
					runStopForeground = false;
				}

				Logger.log("StopFgServiceHandler.Action: runStopForeground=" + runStopForeground + ", isWaitingForAfBack=" + isWaitingForAfBack + ", hasFocus=" + hasFocus + ", isPlayingOrBuffering=" + isPlayingOrBuffering + ", isEmptyActions=" + isEmptyActions);

				if(runStopForeground) {
					try {
						service.stopForegroundService(false, "OnStop action");
						//noinspection SpellCheckingInspection
						app.log.Logger.logEvent("stop-fg-delay", true);
					} catch(Exception e) {
						Logger.log("StopFgServiceHandler.Action: stopForegroundService failed: " + e);
					}
				}
			}
		}, player));
	}

	public boolean hasPending() {
		synchronized(lock) {
			return pendingActions.size() > 0;
		}
	}

	public void release() {
		cancelAll();
		service = null;
	}
}
