/*
 * A class that cannot be instantiated from outside, with no state or behaviour of its own;
 * INSTANCE is its only object.
 */
package app.bytes;

import org.jetbrains.annotations.NotNull;

public final class NullByteSink {

    @NotNull
    public static final NullByteSink INSTANCE = new NullByteSink();

    private NullByteSink() {
    }

}
