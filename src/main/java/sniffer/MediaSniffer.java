package sniffer;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mime.MimeType;
import model.SniffOptions;
import parsers.BaseParser;
import playlist.m3u.M3uParser;

/**
 * Tells a playlist from plain media by the response's content type or the url's extension, and
 * reads the playlist.
 */
public class MediaSniffer {

    private static final List<MimeType> M3U_TYPES = Arrays.asList(
            MimeType.forSubtype("x-mpegurl"), MimeType.forSubtype("mpegurl"),
            MimeType.forSubtype("vnd.apple.mpegurl"));

    /**
     * The parser that read the stream as a playlist, or null for plain media.
     */
    @Nullable
    public BaseParser sniff(String url, @Nullable String contentType, InputStream data, SniffOptions options) throws Exception {
        String path = url.toLowerCase(Locale.ROOT).split("[?#]")[0];
        if (M3U_TYPES.contains(MimeType.fromContentType(contentType)) || path.endsWith(".m3u") || path.endsWith(".m3u8")) {
            BaseParser parser = new M3uParser();
            parser.parse(url, data, options);
            return parser;
        }
        return null;
    }
}
