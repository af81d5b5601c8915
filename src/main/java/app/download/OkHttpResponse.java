/*
 * Adapts an OkHttp Response to DownloadResponse, with every accessor tolerating a null response:
 * header and stream then return null, and code returns 0. close swallows any exception so cleanup
 * code can call it without a try block.
 */
package app.download;

import androidx.annotation.Nullable;

import okhttp3.Response;

import java.io.InputStream;

import app.downloader.DownloadResponse;

public class OkHttpResponse extends DownloadResponse {
    private Response body;

    public OkHttpResponse(Response body) {
        this.body = body;
    }

    @Override
    public void close() {
        try {
            if (body != null) {
                body.close();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public @Nullable String header(String name) {
        return body != null ? body.header(name) : null;
    }

    @Override
    public int code() {
        return body != null ? body.code() : 0;
    }

    @Override
    public @Nullable InputStream stream() {
        // The stream reads from the live connection, so it is only usable until close is called.
        return body != null && body.body() != null ? body.body().byteStream() : null;
    }
}
