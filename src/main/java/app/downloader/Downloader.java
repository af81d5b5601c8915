package app.downloader;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * An HTTP client that opens one stream request at a time (app.download.OkHttpDownloader).
 */
public interface Downloader {

    DownloadResponse fetch(String url, LinkedHashMap<String, String> params) throws IOException;

    void close();
}
