package streams;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens "icy://" stream urls (SHOUTcast) as the http urls they stand for.
 */
public class IcyStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 80;
    }
}
