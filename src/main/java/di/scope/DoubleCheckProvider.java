/*
 * Wraps a zj.a_2 provider so the first value its get() returns, null included, is cached and
 * returned from then on. The first get() takes the lock and calls the delegate. It then uses
 * resolve to check that no recursive call stored a different value, and drops the delegate. Later
 * calls only read the volatile field.
 */
package di.scope;

import di.scope.d_2;

public final class DoubleCheckProvider<T> implements zj.a_2<T> {

    /**
     * Sentinel that tells "not yet computed" apart from a stored null.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = UNINITIALIZED;
    private volatile zj.a_2<T> provider;

    private DoubleCheckProvider(zj.a_2<T> delegate) {
        this.provider = delegate;
    }

    /**
     * A delegate that is already a DoubleCheckProvider is returned unchanged, so caching is not
     * layered twice.
     */
    public static <P extends zj.a_2<T>, T> zj.a_2<T> of(P delegate) {
        d_2.b(delegate);
        if (delegate instanceof DoubleCheckProvider) {
            return delegate;
        }
        return new DoubleCheckProvider<T>(delegate);
    }

    /**
     * Returns newInstance. If a value was already stored, it must be the very same object by
     * reference, or an IllegalStateException is thrown.
     */
    public static Object resolve(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED) {

            /*
             * A recursive call already stored an instance; it must be the same one.
             */
            if (currentInstance != newInstance) {
                throw new IllegalStateException(
                        "Scoped provider was invoked recursively returning "
                                + "different results: "
                                + currentInstance
                                + " & "
                                + newInstance
                                + ". This is likely due to a circular dependency.");
            }
            return newInstance;
        }

        return newInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;

        // The unlocked read is the fast path once a value is stored. The second read inside the
        // lock stops two threads from both calling the delegate.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    // The instance is read after get(), so a recursive call is detected.
                    Object provided = provider.get();
                    // If provider.get() throws, this line is never reached, so the delegate is
                    // kept and the next call tries again.
                    instance = result = resolve(instance, provided);
                    /* Null out the reference to the provider. */
                    provider = null;
                }
            }
        }

        return (T) result;
    }
}
