/*
 * Declares a single-byte read from a buffer segment at a given index.
 */
package app.bytes;

import org.jetbrains.annotations.NotNull;

import buffer.BufferSegment;

public interface ByteReader {

    byte readByte(
            @NotNull
            BufferSegment sequence, int index
    );
}
