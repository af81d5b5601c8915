/*
 * Declares an object pool with acquire, release and clear, and AutoCloseable adds close.
 */
package app.pool;

import org.jetbrains.annotations.NotNull;

public interface Pool<T> extends AutoCloseable {

    void release(
            @NotNull
            T instance
    );

    @NotNull
    T acquire();

    void clear();
}
