/*
 * Returns the bytes free on the file system holding path, as available blocks times block size, or
 * -1 when StatFs rejects the path.
 */
package storage;

import android.os.StatFs;

import java.io.File;

public class DiskSpace {

    public static long getAvailableBytes(File path) {
        try {
            StatFs stats = new StatFs(path.getAbsolutePath());
            return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        } catch (IllegalArgumentException exception) {
            return -1;
        }
    }
}
