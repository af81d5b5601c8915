/*
 * Exposes one shared pool of 4096-byte arrays, built as a DefaultPool with capacity argument 128
 * whose createInstance supplies new arrays.
 */
package app.pool;

import org.jetbrains.annotations.NotNull;

public final class BufferPools {

    @NotNull
    private static final Pool<byte[]> BYTE_POOL =
            new DefaultPool<byte[]>(128) {
                @Override
                protected byte[] createInstance() {
                    // Every array this pool creates has this fixed length.
                    return new byte[4096];
                }
            };

    @NotNull
    public static final Pool<byte[]> bytePool() {
        return BYTE_POOL;
    }

}
