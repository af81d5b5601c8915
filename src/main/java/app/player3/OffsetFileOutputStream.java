/*
 * Writes bytes to a file with every value shifted up by one, and the array overloads route through
 * the ranged write.
 */
package app.player3;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OffsetFileOutputStream extends FileOutputStream {
    public OffsetFileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    @Override
    public void write(int oneByte) throws IOException {
        // FileOutputStream keeps only the low eight bits of the int, so 255 plus one is stored as
        // 0.
        super.write(oneByte + 1);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(@NonNull byte[] buffer, int off, int len) throws IOException {
        // The whole buffer is shifted so that off and len still index the caller's bytes, e.g. 127
        // becomes -128.
        byte[] shifted = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            shifted[i] = (byte) (buffer[i] + 1);
        }
        super.write(shifted, off, len);
    }
}
