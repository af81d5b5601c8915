package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A listener's method marked {@link Produce}: its result goes to each new subscriber of its type.
 */
class ProducerMethod {
	final Object target;
	private final Method method;

	ProducerMethod(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	Object produceEvent() {
		try {
			return method.invoke(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Producer " + method + " failed", e.getCause());
		}
	}
}
