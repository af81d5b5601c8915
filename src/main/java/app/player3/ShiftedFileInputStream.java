/*
 * FileInputStream whose reads subtract one from every byte, wrapping modulo 256. A stored 0x00
 * reads as 0xFF and 0x41 reads as 0x40, while end of stream still returns -1.
 */
package app.player3;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShiftedFileInputStream extends FileInputStream {
    public ShiftedFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public int read() throws IOException {
        int value = super.read();
        return value == -1 ? -1 : (value - 1) & 0xFF;
    }

    @Override
    public int read(@NonNull byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        // A scratch array the size of b lets the same off and len apply to both arrays; when the
        // read returns -1, the loop runs zero times.
        byte[] shifted = new byte[b.length];
        int ret = super.read(shifted, off, len);
        for (int i = off; i < off + ret; i++) {
            b[i] = (byte) (shifted[i] - 1);
        }
        return ret;
    }
}
