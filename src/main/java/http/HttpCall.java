/*
 * Wraps one HttpURLConnection request. HttpCallBuilder collects settings, and build() copies them
 * into an HttpCallRequest; the constructor opens and configures the connection without touching
 * the network. execute() must come next: it sends the body, connects, stores the status and
 * headers, follows at most one 301, 302 or 303 itself when redirects are on, and picks the
 * response stream, unwrapping gzip. Afterwards getResponseCode(), getHeader(), getInputStream()
 * and parseJson() read that stored state, while close() and cancel() drain and disconnect the
 * connection.
 */
package http;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cover.VariousHelper;

import logging2.Logger;

import util.log.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpCall {

    private final LogHelper.TagBuilder logger = LogHelper.create("HttpCall");

    /**
     * useCaches always arrives as null from the builder, which has no setter for it, so
     * setUseCaches is skipped and the connection keeps its own default.
     */
    private static class HttpCallRequest {
        String url;
        String method;
        RequestParams body;
        Map<String, String> headers;
        int connectTimeout;
        int readTimeout;
        String acceptEncoding;
        Proxy proxy;
        boolean followRedirects;
        boolean useCustomSsl;
        Boolean useCaches = null;
    }

    /**
     * Defaults are a 15 s connect timeout and a 15 s read timeout, gzip accepted, redirects
     * followed, no proxy and the platform SSL setup.
     */
    public static class HttpCallBuilder {
        private String url;
        private RequestParams body;
        private Map<String, String> headers;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;
        private Boolean useCaches = null;
        private String acceptEncoding = "gzip";
        private Proxy proxy = null;
        private boolean followRedirects = true;
        private boolean useCustomSsl = false;

        public HttpCallBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpCallBuilder body(RequestParams body) {
            this.body = body;
            return this;
        }

        public HttpCallBuilder connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public HttpCallBuilder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public HttpCallBuilder followRedirects(boolean enable) {
            this.followRedirects = enable;
            return this;
        }

        public HttpCallBuilder disableGzip() {
            this.acceptEncoding = "identity";
            return this;
        }

        /**
         * Stores the caller's map itself. The constructor later puts Accept-Encoding and
         * Content-type into it, so the caller sees those entries too.
         */
        public HttpCallBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public HttpCallBuilder addHeader(@NonNull String key, @NonNull String value) {
            // Creates the map lazily. A later headers() call replaces it and drops entries added
            // here, while addHeader() after headers() writes into the caller's map.
            if (this.headers == null) this.headers = new LinkedHashMap<>();
            this.headers.put(key, value);
            return this;
        }

        public HttpCallBuilder useCustomSsl(boolean enable) {
            this.useCustomSsl = enable;
            return this;
        }

        public HttpCall build() {
            HttpCallRequest request = new HttpCallRequest();
            request.url = this.url;
            request.body = this.body;
            // A body picks its own method or falls back to POST; no body means GET.
            request.method = this.body != null ? this.body.method != null ? this.body.method : "POST" : "GET";
            request.headers = this.headers;
            request.connectTimeout = this.connectTimeout;
            request.readTimeout = this.readTimeout;
            request.useCaches = this.useCaches;
            request.acceptEncoding = this.acceptEncoding;
            request.proxy = this.proxy;
            request.followRedirects = this.followRedirects;
            request.useCustomSsl = this.useCustomSsl;
            return new HttpCall(request);
        }
    }

    /**
     * The verifier HttpsURLConnection uses by default, set again whenever the custom factory is
     * applied.
     */
    private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Built once per class load from an SSLContext initialised with the default key and trust
     * managers. If creation fails, the field stays null and the custom SSL branch is skipped for
     * every call.
     */
    private static final SSLSocketFactory sslSocketFactory;

    static {
        SSLSocketFactory factory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            factory = sc.getSocketFactory();
        } catch (Exception e) {
            Logger.logError(e);
        }
        sslSocketFactory = factory;
    }

    /**
     * Replaced by the redirect connection in execute(), so later methods act on the final hop.
     */
    private HttpURLConnection connection;
    private Map<String, List<String>> responseHeaders;
    private InputStream inputStream;
    private HttpCallRequest request;
    /**
     * Null until execute() reads a status; getResponseCode(), isResponseCode() and isSuccess()
     * treat null as no answer.
     */
    private Integer responseCode = null;
    private Map<String, String> requestHeaders;
    private Map<String, List<String>> requestProperties;
    private boolean cancelled = false;

    /**
     * openConnection() only creates the object, so no traffic happens here. Any exception, such as
     * a malformed URL, is swallowed and leaves connection null, which execute() then reports as an
     * IOException.
     */
    private HttpCall(@NonNull HttpCallRequest request) {
        this.request = request;
        requestHeaders = request.headers;

        //region Prepare connection
        try {
            URL url = new URL(this.request.url);

            if (this.request.proxy != null) {
                connection = (HttpURLConnection) url.openConnection(this.request.proxy);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setRequestMethod(this.request.method);
            connection.setConnectTimeout(this.request.connectTimeout);
            connection.setReadTimeout(this.request.readTimeout);
            connection.setInstanceFollowRedirects(this.request.followRedirects);

            if (this.request.useCaches != null) {
                connection.setUseCaches(this.request.useCaches);
            }

            // The custom factory applies only to https connections, only when requested and only
            // when the static setup succeeded.
            if (connection instanceof HttpsURLConnection &&
                    this.request.useCustomSsl &&
                    sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }

            if (requestHeaders == null) {
                requestHeaders = new LinkedHashMap<>();
            }

            // Always sent. execute() checks the returned Content-Encoding to unwrap gzip bodies.
            requestHeaders.put("Accept-Encoding", this.request.acceptEncoding);

            if (this.request.body != null) {
                requestHeaders.put("Content-type", this.request.body.contentType);
            }

            for (String key : requestHeaders.keySet()) {
                connection.setRequestProperty(key, requestHeaders.get(key));
            }

            requestProperties = connection.getRequestProperties();

        } catch (Exception e) {
            // ignore
        }
        //endregion
    }

    /**
     * Must run before connect(), because setDoOutput and getOutputStream belong to the request
     * phase. Only IOExceptions escape; any other Throwable from building or writing the body is
     * dropped and the request goes on.
     */
    private void writeBody() throws IOException {
        if (this.request.body != null) {
            try {
                connection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(this.request.body.getBody());
                writer.close();
            } catch (Throwable t) {
                if (t instanceof IOException) {
                    throw ((IOException) t);
                }
            }
        }
    }

    /**
     * cancelled is set only when a connection exists. On the main thread the blocking drain moves
     * to a new background thread; on any other thread it runs on the caller's thread.
     */
    public void cancel() {
        if (!cancelled) {
            if (connection != null) {
                cancelled = true;
                if (VariousHelper.isMainThread()) {
                    new Thread() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            Thread.currentThread().setName("Response-Cancel-Task");
                            HttpHelper.drainAndDisconnect(connection);
                        }
                    }.start();
                } else {
                    HttpHelper.drainAndDisconnect(connection);
                }
            }
        }
    }

    /**
     * Drains and disconnects the connection; the input stream is closed as well when it is a
     * {@link GZIPInputStream}
     */
    public void close() {
        HttpHelper.drainAndDisconnect(connection);

        // Only a gzip wrapper is closed here; the raw stream belongs to the connection, which
        // drainAndDisconnect has already handled.
        if (inputStream instanceof GZIPInputStream) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Close open streams
     */
    public void closeStreams() {
        // Also returns when connection is null, since instanceof is false for null.
        if (!(connection instanceof HttpURLConnection)) return;
        try {
            if (connection.getInputStream() != null) connection.getInputStream().close();
        } catch (Exception ignored) {
        }
        try {
            if (connection.getErrorStream() != null) connection.getErrorStream().close();
        } catch (Exception ignored) {
        }
    }

    public HttpURLConnection execute() throws IOException {
        if (connection == null) {
            Logger.log("Net[Error]: No HttpURLConnection object init, " +
                    "cancelled=" + cancelled);
            throw new IOException("No HttpURLConnection object init");
        }

        // Tags this thread's socket traffic with the thread id for Android network accounting.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        final long timestamp = SystemClock.elapsedRealtime();
        Logger.log("Net[Start]: " + connection.getRequestMethod() + " -> " + connection.getURL().toString());

        // The body goes out before connect() and getResponseCode(); getResponseCode() then
        // completes the exchange and reads the status.
        writeBody();

        connection.connect();
        responseCode = connection.getResponseCode();
        responseHeaders = connection.getHeaderFields();

        // Reached only for a 3xx that the connection did not follow itself. The redirect gets a
        // new connection with the same method, timeouts, SSL setup and headers, and the body is
        // sent again. Only this one hop is handled here; later hops are left to
        // setInstanceFollowRedirects(true).
        if (this.request.followRedirects && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {

            String location = connection.getHeaderField("Location");

            if (!TextUtils.isEmpty(location)) {
                Logger.log("Net[Redirect]: url=" + location);

                URL url = new URL(location);
                if (this.request.proxy != null) {
                    connection = (HttpURLConnection) url.openConnection(this.request.proxy);
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }

                connection.setRequestMethod(this.request.method);
                connection.setConnectTimeout(this.request.connectTimeout);
                connection.setReadTimeout(this.request.readTimeout);
                connection.setInstanceFollowRedirects(true);

                if (this.request.useCaches != null) {
                    connection.setUseCaches(this.request.useCaches);
                }

                if (connection instanceof HttpsURLConnection &&
                        this.request.useCustomSsl &&
                        sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }

                for (String key : requestHeaders.keySet()) {
                    connection.setRequestProperty(key, requestHeaders.get(key));
                }

                this.requestProperties = connection.getRequestProperties();

                writeBody();

                connection.connect();
                responseCode = connection.getResponseCode();
                responseHeaders = connection.getHeaderFields();

            } else {
                Logger.log("Net[Error]: no `Location` url filed data");
            }
        }

        // A 2xx answer uses the input stream; other codes use the error stream, since
        // getInputStream() throws for 4xx and 5xx statuses.
        if (responseCode >= 200 && responseCode < 300) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }

        // Fallback for a null stream. For non-2xx codes it repeats the same getErrorStream() call,
        // so inputStream can stay null, for example for an answer without a body.
        if (inputStream == null) {
            inputStream = connection.getErrorStream();
        }

        String encoding = null;
        try {
            encoding = connection.getContentEncoding();
            // Matches only the exact lower-case value gzip. A failure while wrapping, such as a
            // null stream or a bad gzip header, is ignored and leaves the unwrapped stream.
            if (encoding != null && encoding.equals("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (Exception ignored) {
        }

        // The time covers body upload, connect and any redirect hop.
        final long time = SystemClock.elapsedRealtime() - timestamp;
        Logger.log("Net[Connect]: " + connection.getRequestMethod() + " -> " + connection.getURL().toString() +
                ", time=" + time + " ms" +
                ", status_code=" + responseCode);

        return connection;
    }

    public void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 into memory in 8192-char chunks, then hands the text to
     * Gson. Returns null when there is no stream, reading fails or Gson throws. The stream is left
     * open for close().
     */
    @Nullable
    public <T> T parseJson(final Class<T> tClass) {
        if (inputStream != null) {
            String json;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                char[] buf = new char[8192];
                int length = 0;
                // read() returns -1 at end of stream, which ends the loop.
                while ((length = reader.read(buf)) > 0) {
                    stringBuilder.append(buf, 0, length);
                }
                json = stringBuilder.toString();
            } catch (Exception e) {
                json = null;
            }

            if (json != null) {
                try {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    return gson.fromJson(json, tClass);
                } catch (Exception e) {
                    Logger.log("Net[JsonError]: " + connection.getRequestMethod() + " -> " + connection.getURL().toString() +
                                    ", error=" + e
                    );
                }
            }
        }

        return null;
    }

    @Nullable
    public Integer getResponseCode() {
        return responseCode;
    }

    @Nullable
    public String getHeader(String name) {
        if (responseHeaders != null) {
            List<String> headers = responseHeaders.get(name);
            if (headers != null && headers.size() > 0) {
                return headers.get(0);
            }
        }
        return null;
    }

    @Nullable
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * equals on the boxed value avoids unboxing a null responseCode.
     */
    public boolean isResponseCode(int code) {
        return responseCode != null && responseCode.equals(code);
    }

    /**
     * Any 2xx counts, unlike HttpResponse.isSuccessful(), which needs exactly 200.
     */
    public boolean isSuccess() {
        return responseCode != null &&
                responseCode >= 200 &&
                responseCode < 300;
    }

    @Override
    @NonNull
    public String toString() {
        return "{conn=" + connection + "}";
    }
}
