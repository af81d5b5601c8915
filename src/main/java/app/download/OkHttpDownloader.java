package app.download;

import gm.b0_2;
import gm.i_2;
import gm.l_2;
import gm.x_2;
import gm.y_2;
import gm.z_2;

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
    private final x_2 client;
    private OkHttpResponse lastResponse;

    /**
     * Built once per instance. The entries of l_2.i, when present, come first, followed by i_2.B0
     * and i_2.C0.
     */
    public OkHttpDownloader() {
        final List<i_2> connectionSpecs = new ArrayList<>();

        List<i_2> specs = l_2.i.d();

        if (specs != null) {
            connectionSpecs.addAll(specs);
        }

        connectionSpecs.add(i_2.B0);
        connectionSpecs.add(i_2.C0);

        final l_2 spec = new l_2.a_2(l_2.i)
                .d(connectionSpecs.toArray(new i_2[0]))
                .b().a().c();

        x_2.a_2 builder = new x_2.a_2()
                .g(Arrays.asList(spec, l_2.k)).i(hostname -> {
                    // IPv4 addresses first, then the rest
                    InetAddress[] addresses = InetAddress.getAllByName(hostname);
                    // Two passes keep the resolver's order within each family: [v6a, v4a, v6b]
                    // becomes [v4a, v6a, v6b]. A failed lookup throws from getAllByName.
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
                }).a((chain) -> {
                    z_2 request = chain.request();
                    return chain.a(request);
                })
                .S(30000, TimeUnit.MILLISECONDS)
                .f(60000, TimeUnit.MILLISECONDS)
                .Q(Collections.singletonList(y_2.HTTP_1_1));

        client = builder.c();
    }

    @Override
    public DownloadResponse fetch(String url, LinkedHashMap<String, String> params) throws IOException {
        final z_2.a_2 builder = new z_2.a_2().s(url);

        // identity asks for an unencoded body, so stream() is meant to yield raw bytes.
        builder.a("Accept-Encoding", "identity");

        // A null map adds nothing. Null values are skipped, and the rest follow the map's
        // insertion order.
        if (params != null) {
            final Iterator<String> it = params.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                if (params.get(key) != null) {
                    builder.a(key, params.get(key));
                }
            }
        }

        b0_2 response = client.c(builder.b()).execute();
        // Only the latest response is kept. close() closes that one alone, so earlier responses
        // must be closed by the caller.
        lastResponse = new OkHttpResponse(response);
        return lastResponse;
    }

    @Override
    public void close() {
        if (lastResponse != null) {
            lastResponse.close();
        }
    }
}
