/*
 * Looks up an object's event handlers: sets of subscriber methods keyed by class, and a single
 * producer method per class. DEFAULT forwards both lookups to ReflectiveEventHandlerFinder's
 * static methods.
 */
package app.eventbus;

import java.util.Map;
import java.util.Set;

interface EventHandlerFinder {
	/**
	 * Default instance delegating to {@link ReflectiveEventHandlerFinder}.
	 */
	EventHandlerFinder DEFAULT = new EventHandlerFinder() {
		@Override
		public Map<Class<?>, Set<SubscriberMethod>> findAllSubscribers(Object listener) {
			return ReflectiveEventHandlerFinder.findAllSubscribers(listener);
		}

		@Override
		public Map<Class<?>, ProducerMethod> findAllProducers(Object listener) {
			return ReflectiveEventHandlerFinder.findAllProducers(listener);
		}
	};

	Map<Class<?>, Set<SubscriberMethod>> findAllSubscribers(Object listener);

	Map<Class<?>, ProducerMethod> findAllProducers(Object listener);
}
