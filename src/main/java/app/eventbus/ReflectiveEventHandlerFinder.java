package app.eventbus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds a listener's {@link Subscribe} methods (one parameter, the event) and {@link Produce}
 * methods (no parameter, returning the event) among the public methods of its class.
 */
class ReflectiveEventHandlerFinder {

	static Map<Class<?>, Set<SubscriberMethod>> findAllSubscribers(Object listener) {
		Map<Class<?>, Set<SubscriberMethod>> subscribers = new HashMap<>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
				Class<?> eventType = method.getParameterTypes()[0];
				Set<SubscriberMethod> methods = subscribers.get(eventType);
				if (methods == null) {
					methods = new HashSet<>();
					subscribers.put(eventType, methods);
				}
				methods.add(new SubscriberMethod(listener, method));
			}
		}
		return subscribers;
	}

	static Map<Class<?>, ProducerMethod> findAllProducers(Object listener) {
		Map<Class<?>, ProducerMethod> producers = new HashMap<>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(Produce.class) && method.getParameterTypes().length == 0) {
				producers.put(method.getReturnType(), new ProducerMethod(listener, method));
			}
		}
		return producers;
	}
}
