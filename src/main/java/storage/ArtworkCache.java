/*
 * getInstance makes one cache, bound to the application context, using double-checked locking on a
 * volatile field. getFile turns the url into a file name inside covers_cache with
 * StringUtils.toFileName and returns that file if it already exists. Otherwise it downloads to a
 * temporary file and renames that file into place.
 */
package storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cover art downloaded once per url into the covers cache folder, served from there afterwards.
 */
public class ArtworkCache {

    private static volatile ArtworkCache instance;

    private final File dir;

    private ArtworkCache(@NonNull Context context) {
        dir = new File(context.getCacheDir(), "covers_cache");
    }

    @NonNull
    public static ArtworkCache getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ArtworkCache.class) {
                // Only the first caller's context is used; the context passed in on later calls is
                // ignored.
                if (instance == null) instance = new ArtworkCache(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The cached file for the url, fetched first when it is not cached yet; null when it can't be had.
     */
    @Nullable
    public File getFile(@NonNull String url) {
        File file = new File(dir, StringUtils.toFileName(url));
        if (file.exists()) return file;
        dir.mkdirs();
        // The thread id in the name gives each thread fetching the same url its own temporary
        // file. The final name appears only after a complete copy, so a cut-off download never
        // looks cached.
        File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            } finally {
                connection.disconnect();
            }
            return tmp.renameTo(file) ? file : null;
        } catch (Exception e) {
            // On any failure, such as a malformed url, a stream error or a write error, the
            // partial file is removed and null is returned; the next call tries the download
            // again.
            tmp.delete();
            return null;
        }
    }
}
