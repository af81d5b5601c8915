package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A listener's method marked {@link Subscribe}, called with each event of its parameter's type.
 */
class SubscriberMethod {
	final Object target;
	private final Method method;

	SubscriberMethod(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	void handleEvent(Object event) {
		try {
			method.invoke(target, event);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Could not dispatch event " + event.getClass() + " to " + method, e.getCause());
		}
	}
}
