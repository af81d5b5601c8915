/*
 * Fans messages, property updates and flush requests out to a static list of AnalyticsProvider
 * listeners. logMessage and logEvent wrap their arguments in an AnalyticsEvent or EventProperties
 * and hand them to the matching dispatch method, which calls each listener in the order it was
 * added. Every method that reads or changes the list is synchronized on the Logger class, so
 * registration, removal and dispatch do not run at the same time.
 */
package app.log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;

public class Logger {
	/**
	 * addListener does not check for duplicates, so a provider added twice receives each call
	 * twice.
	 */
	private static volatile ArrayList<AnalyticsProvider> listeners = new ArrayList<>();

	public static void logMessage(@NonNull String message) {
		dispatchMessage(new AnalyticsEvent(message));
	}

	public static synchronized void dispatchMessage(@NonNull AnalyticsEvent message) {
		final ArrayList<AnalyticsProvider> listeners = Logger.listeners;
		// The size is read once, so a listener added by a callback on the same thread during this
		// loop is first called on the next dispatch.
		for (int listenerIndex = 0, size = listeners.size(); listenerIndex < size; listenerIndex++) {
			// If a listener throws, the exception leaves the loop and the listeners after it miss
			// this event.
			listeners.get(listenerIndex).trackEvent(message);
		}
	}

	public static synchronized void flushListeners() {
		final ArrayList<AnalyticsProvider> listeners = Logger.listeners;
		for (int listenerIndex = 0, size = listeners.size(); listenerIndex < size; listenerIndex++) {
			listeners.get(listenerIndex).flush();
		}
	}

	public static synchronized boolean hasListenerOf(@NonNull Class<?> listenerClass) {
		final ArrayList<AnalyticsProvider> listeners = Logger.listeners;
		for (int listenerIndex = 0, size = listeners.size(); listenerIndex < size; listenerIndex++) {
			// isInstance also matches subclasses and implementers, so passing an interface finds
			// any provider that implements it.
			if (listenerClass.isInstance(listeners.get(listenerIndex))) {
				return true;
			}
		}
		return false;
	}

	public static synchronized void addListener(@NonNull AnalyticsProvider listener) {
		listeners.add(listener);
	}

	public static synchronized void removeListeners(@NonNull Class<?> listenerClass) {
		// Removes every instance of the class or its subclasses; iterator.remove avoids a
		// ConcurrentModificationException during the scan.
		for (Iterator<AnalyticsProvider> iterator = listeners.iterator(); iterator.hasNext(); ) {
			if (listenerClass.isInstance(iterator.next())) {
				iterator.remove();
			}
		}
	}

	public static void logEvent(@NonNull String name, @NonNull Object value) {
		dispatchEvent(new EventProperties(name, value));
	}

	/**
	 * Property updates reach listeners through setProperties, separately from the event path that
	 * uses trackEvent.
	 */
	public static synchronized void dispatchEvent(@NonNull EventProperties properties) {
		final ArrayList<AnalyticsProvider> listeners = Logger.listeners;
		for (int listenerIndex = 0, size = listeners.size(); listenerIndex < size; listenerIndex++) {
			listeners.get(listenerIndex).setProperties(properties);
		}
	}
}
