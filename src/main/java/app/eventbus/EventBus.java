/*
 * A small reflective publish/subscribe bus. register collects a listener's subscriber and producer
 * methods into two maps keyed by event class. post calls every subscriber whose type the event is
 * an instance of, and unregister removes entries by listener identity. When a producer or a
 * subscriber of its exact type registers later, the producer's event is delivered at once. The
 * enforcer is called before register, unregister and post, and the maps are plain HashMaps with no
 * locking.
 */
package app.eventbus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Delivers each posted event to the registered listeners' {@link Subscribe} methods whose
 * parameter type the event is an instance of. The {@link EventSubscriber} is asked before every
 * call (MAIN_THREAD rejects other threads).
 */
public class EventBus {
	private final EventSubscriber enforcer;
	private final EventHandlerFinder finder = EventHandlerFinder.DEFAULT;
	/**
	 * Sets are keyed by the declared parameter type. post also matches supertypes, so a subscriber
	 * taking Object receives every event.
	 */
	private final Map<Class<?>, Set<SubscriberMethod>> subscribersByType = new HashMap<>();
	/**
	 * One producer per type: a later producer of the same type replaces the earlier one.
	 */
	private final Map<Class<?>, ProducerMethod> producersByType = new HashMap<>();

	public EventBus() {
		this(EventSubscriber.NO_OP);
	}

	public EventBus(EventSubscriber enforcer) {
		this.enforcer = enforcer;
	}

	public void register(Object listener) {
		enforcer.onEvent(this);
		Map<Class<?>, ProducerMethod> producers = finder.findAllProducers(listener);
		for (Map.Entry<Class<?>, ProducerMethod> entry : producers.entrySet()) {
			// Subscribers already registered for this type receive the newly produced event at
			// once, before this listener's own subscribers are added.
			producersByType.put(entry.getKey(), entry.getValue());
			Set<SubscriberMethod> subscribers = subscribersByType.get(entry.getKey());
			if (subscribers != null) {
				for (SubscriberMethod subscriber : subscribers) {
					deliverProduced(entry.getValue(), subscriber);
				}
			}
		}
		Map<Class<?>, Set<SubscriberMethod>> found = finder.findAllSubscribers(listener);
		for (Map.Entry<Class<?>, Set<SubscriberMethod>> entry : found.entrySet()) {
			Set<SubscriberMethod> subscribers = subscribersByType.get(entry.getKey());
			if (subscribers == null) {
				subscribers = new HashSet<>();
				subscribersByType.put(entry.getKey(), subscribers);
			}
			subscribers.addAll(entry.getValue());
			// Producers are looked up by exact key here, so a producer of a subtype does not feed
			// a supertype subscriber, unlike in post.
			ProducerMethod producer = producersByType.get(entry.getKey());
			if (producer != null) {
				for (SubscriberMethod subscriber : entry.getValue()) {
					deliverProduced(producer, subscriber);
				}
			}
		}
	}

	private static void deliverProduced(ProducerMethod producer, SubscriberMethod subscriber) {
		Object event = producer.produceEvent();
		// A producer that returns null delivers nothing.
		if (event != null) {
			subscriber.handleEvent(event);
		}
	}

	public void unregister(Object listener) {
		enforcer.onEvent(this);
		for (Set<SubscriberMethod> subscribers : subscribersByType.values()) {
			for (Iterator<SubscriberMethod> it = subscribers.iterator(); it.hasNext(); ) {
				// The comparison is by identity, so an equal but different object stays
				// registered. Emptied sets remain in the map.
				if (it.next().target == listener) {
					it.remove();
				}
			}
		}
		for (Iterator<ProducerMethod> it = producersByType.values().iterator(); it.hasNext(); ) {
			if (it.next().target == listener) {
				it.remove();
			}
		}
	}

	public void post(Object event) {
		enforcer.onEvent(this);
		// Copies of the map and of each set are iterated, so a handler that registers or
		// unregisters during delivery causes no ConcurrentModificationException; its changes apply
		// from the next post. An exception from a handler propagates and skips the remaining
		// subscribers.
		for (Map.Entry<Class<?>, Set<SubscriberMethod>> entry : new HashMap<>(subscribersByType).entrySet()) {
			if (entry.getKey().isInstance(event)) {
				for (SubscriberMethod subscriber : new HashSet<>(entry.getValue())) {
					subscriber.handleEvent(event);
				}
			}
		}
	}
}
