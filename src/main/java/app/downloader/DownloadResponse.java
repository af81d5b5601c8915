package app.downloader;

import androidx.annotation.Nullable;

import java.io.InputStream;

/**
 * The answer to a Downloader request: status code, headers and the body's stream.
 */
public abstract class DownloadResponse {

    public abstract void close();

    @Nullable
    public abstract String header(String name);

    public abstract int code();

    @Nullable
    public abstract InputStream stream();
}
