/*
 * Implements the Downloader contract with one OkHttp client that the constructor configures, and
 * performs blocking requests through fetch. Each fetch builds a request from the URL and the
 * caller's header map, runs it on the calling thread, and wraps the reply in an OkHttpResponse.
 * That wrapper is also kept as lastResponse. close releases only that most recent response, so
 * earlier responses are released only when they are closed directly.
 */
package app.download;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.log.LogHelper;

import app.downloader.Downloader;
import app.downloader.DownloadResponse;

public class OkHttpDownloader implements Downloader {

    private final LogHelper.TagBuilder logger = LogHelper.create("DownloaderOkHttpImpl");
    private final OkHttpClient client;
    /**
     * Set by every fetch, so only the newest wrapper can be reached from close.
     */
    private OkHttpResponse lastResponse;

    /**
     * Built once per instance: the modern TLS spec (the two extra cipher suites of the original
     * can't be identified) and cleartext.
     */
    public OkHttpDownloader() {
        // OkHttp tries connection specs in list order. The TLS spec serves https URLs, and
        // CLEARTEXT lets plain http URLs connect instead of being refused.
        final ConnectionSpec spec = ConnectionSpec.MODERN_TLS;

        // The custom resolver reorders the system lookup so every IPv4 address comes before any
        // other address, keeping the system order within each group. For example, [v6a, v4a, v6b,
        // v4b] becomes [v4a, v4b, v6a, v6b]. A failed lookup throws UnknownHostException out of
        // the call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT)).dns(hostname -> {
                    // IPv4 addresses first, then the rest
                    InetAddress[] addresses = InetAddress.getAllByName(hostname);
                    List<InetAddress> orderedList = new ArrayList<>();
                    for (InetAddress address : addresses) {
                        if (address instanceof Inet4Address) {
                            orderedList.add(address);
                        }
                    }
                    for (InetAddress address : addresses) {
                        if (!(address instanceof Inet4Address)) {
                            orderedList.add(address);
                        }
                    }
                    return orderedList;
                }).addInterceptor((chain) -> {
                    Request request = chain.request();
                    return chain.proceed(request);
                })
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // The client is built once, so every fetch on this instance shares its connection pool and
        // settings. Limiting protocols to HTTP/1.1 rules out HTTP/2 negotiation.
        client = builder.build();
    }

    /**
     * execute blocks and throws IOException on network failure. HTTP error statuses still return a
     * response whose code can be read.
     */
    @Override
    public DownloadResponse fetch(String url, LinkedHashMap<String, String> params) throws IOException {
        final Request.Builder builder = new Request.Builder().url(url);

        // Asking for an identity encoding stops OkHttp from adding gzip and decompressing on its
        // own. The stream and any Content-Length therefore describe the raw body bytes.
        builder.addHeader("Accept-Encoding", "identity");

        // A null map adds no headers. Otherwise each entry with a non-null value is added in
        // insertion order, and null values are skipped. addHeader allows repeated names, so a
        // caller's Accept-Encoding would be sent alongside the one above.
        if (params != null) {
            final Iterator<String> it = params.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                if (params.get(key) != null) {
                    builder.addHeader(key, params.get(key));
                }
            }
        }

        Response response = client.newCall(builder.build()).execute();
        // The field now points to this response and no longer to any earlier one.
        lastResponse = new OkHttpResponse(response);
        return lastResponse;
    }

    @Override
    public void close() {
        // lastResponse is null if fetch never ran or threw before assigning it, and then close
        // does nothing.
        if (lastResponse != null) {
            lastResponse.close();
        }
    }
}
