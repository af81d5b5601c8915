/*
 * Recycles a pool only by calling clear on it, so a null pool throws NullPointerException.
 */
package app.pool;

public final class PoolUtils {

    public static void recycle(Pool pool) {
        pool.clear();
    }

}
