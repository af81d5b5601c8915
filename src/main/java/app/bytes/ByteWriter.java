/*
 * Declares writes of one, two, three or four bytes into a buffer segment at a given index, with
 * each byte passed as a separate argument rather than as an array.
 */
package app.bytes;

import org.jetbrains.annotations.NotNull;

import buffer.BufferSegment;

public interface ByteWriter {

    void writeByte(
            @NotNull
            BufferSegment sequence, int index, byte byte1
    );

    /**
     * The bytes are named in argument order; the interface itself fixes no layout for them.
     */
    void writeTwoBytes(
            @NotNull
            BufferSegment sequence, int index, byte byte1, byte byte2
    );

    void writeThreeBytes(
            @NotNull
            BufferSegment sequence, int index, byte byte1, byte byte2, byte byte3
    );

    void writeFourBytes(
            @NotNull
            BufferSegment sequence, int index, byte byte1, byte byte2, byte byte3, byte byte4
    );
}
