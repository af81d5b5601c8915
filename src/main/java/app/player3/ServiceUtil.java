/*
 * Keeps one process-wide binding to PlayerService and runs callbacks once the service is
 * connected. runWithService calls back at once, starts the binding with the callback pending, or
 * queues the callback on the existing connection. onServiceConnected stores the service and drains
 * the queue, and unbind resets all static state so the next call binds anew. Separate helpers
 * start the service by intent or deliver start parameters through the binding.
 */
package app.player3;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.hv.galsarel.services.PlayerService;

import java.util.ArrayList;

import logging2.Logger;
import util.log.LogHelper;

public class ServiceUtil {

	private static final LogHelper.TagBuilder log = LogHelper.create("ServiceUtil");
	/**
	 * At most one exists per process. It is set before bindService and cleared only by unbind.
	 */
	private static PlayerServiceConnection connection;
	/**
	 * Turns true as soon as bindService is called, before any connection arrives, so on its own it
	 * does not mean the service is ready.
	 */
	private static boolean bound;
	private static PlayerService service;

	// ---------------------------------------------------------------------------------------------
	// Base

	public interface ServiceCallback {
		void onServiceReady(PlayerService service);
	}

	private static class PlayerServiceConnection implements ServiceConnection {

		private final LogHelper.TagBuilder log = LogHelper.create("OnServiceConnection");
		private final ArrayList<ServiceCallback> pendingCallbacks = new ArrayList<>();
		private final Object lock = new Object();

		public PlayerServiceConnection(@Nullable ServiceCallback callback) {
			if(callback != null) {
				addCallback(callback);
			}
		}

		public void addCallback(@NonNull ServiceCallback callback) {
			synchronized(lock) {
				// Runs under the same lock as onServiceConnected, so a callback is either run here
				// or queued before the queue is drained, and is never lost in between.
				if(ServiceUtil.service != null) {
					callback.onServiceReady(ServiceUtil.service);
					return;
				}
				pendingCallbacks.add(callback);
			}
		}

		@Override
		public void onNullBinding(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			synchronized(lock) {
				try {
					// A binder of another class throws here, and then the callbacks stay queued
					// and the service stays null.
					ServiceUtil.service = ((PlayerService.LocalBinder) binder).getService();
					bound = true;
					// Callbacks run on the main thread, which delivers ServiceConnection calls,
					// while the lock is held.
					for(ServiceCallback action : pendingCallbacks) {
						action.onServiceReady(ServiceUtil.service);
					}
					pendingCallbacks.clear();
				} catch(ClassCastException e) {
					Logger.log("onServiceConnected: binder=" + binder + ", binder class=" + binder.getClass().getName());
					Logger.logError(e, Severity.WARNING);
				}
			}
		}

		@Override
		public void onBindingDied(ComponentName name) {
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			synchronized(lock) {
				ServiceUtil.service = null;
				// The binding stays registered and reconnects when the service restarts; unbind()
				// still releases it.
				pendingCallbacks.clear();
			}
		}
	}

	public static synchronized void runWithService(@NonNull Context context, @Nullable final ServiceCallback callback) {
		// Both checks are needed, because bound turns true at bindService, before the service
		// exists.
		if(bound && service != null) {
			if(callback != null) {
				callback.onServiceReady(service);
			}
			return;
		}

		if(connection == null) {
			try {
				final Intent serviceIntent = new Intent(context, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND");
				connection = new PlayerServiceConnection(callback);

				// BIND_AUTO_CREATE creates the service if it is not already running.
				context.bindService(serviceIntent, connection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
				bound = true;
			} catch(Exception e) {
				Logger.logError(e, Severity.WARNING);
			}
		} else {
			if(callback != null) {
				connection.addCallback(callback);
			}
		}
	}

	public static synchronized void unbind(@NonNull Context context, final String unbindActionForLog) {
		try {
			// unbindService is called only when a bind was made, and any error from it is ignored.
			if(bound) {
				context.unbindService(connection);
			}
		} catch(Exception ignore) {
		}
		connection = null;
		service = null;
		bound = false;
	}

	public static String describeImportance() {
		try {
			ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
			// Fills the passed object with this process's state. The switch then names the
			// importance, and prints the raw number for values it does not list.
			ActivityManager.getMyMemoryState(myProcess);
			String text;
			switch(myProcess.importance) {
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED:
					text = "IMPORTANCE_CACHED";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE:
					text = "IMPORTANCE_GONE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
					text = "IMPORTANCE_SERVICE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					text = "IMPORTANCE_VISIBLE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
					text = "IMPORTANCE_PERCEPTIBLE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					text = "IMPORTANCE_FOREGROUND";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE:
					text = "IMPORTANCE_CANT_SAVE_STATE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE:
					text = "IMPORTANCE_FOREGROUND_SERVICE";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING:
					text = "IMPORTANCE_TOP_SLEEPING";
					break;
				default:
					text = "Unknown (" + myProcess.importance + ")";
					break;
			}
			return text;
		} catch(Exception e) {
			// Errors are returned as text, so a caller that only logs never throws.
			return "Error: " + e;
		}
	}

	public static void logImportance(@NonNull Exception e) {
		// Logs only on Android S and newer, and records nothing on older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Logger.log("App Importance: " + describeImportance());
			Logger.logError(e, Severity.INFO);
		}
	}

	public static void startForeground(@NonNull Context context, @NonNull StationStartParams stationStartParams) {
		try {
			Logger.log("startForegroundWithParams: params=" + stationStartParams);
			// ContextCompat calls startForegroundService where the platform has it and plain
			// startService before that.
			ContextCompat.startForegroundService(context, stationStartParams.toIntent(context));
		} catch(Exception e) {
			Logger.logError(e, Severity.WARNING);
		}
	}

	public static void startPlayerService(@NonNull Context context) {
		try {
			context.startService(new Intent(context, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND"));
		} catch(Exception e) {
			// service start failures are ignored
		}
	}

	public static void startPlayerForeground(@NonNull Context context, @NonNull StationStartParams stationStartParams) {
		// Goes through the binding instead of an intent. The parameters reach the service when it
		// is connected, which may be at once or later when the connection arrives.
		ServiceUtil.runWithService(context, service -> {
			Logger.log("startServiceAsForeground: params=" + stationStartParams);
			try {
				service.handleStartIntent(stationStartParams);
			} catch(Exception e) {
				// Failures are reported with the process importance attached.
				ServiceUtil.logImportance(e);
			}
		});
	}
}
