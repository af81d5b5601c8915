/*
 * Reads an M3U playlist line by line, turning each media line into a playlist entry whose URI is
 * resolved against the playlist's directory. An #EXTINF line starts an entry holding its text
 * after the first comma, and the next media line completes it; addTrack numbers the entry, hands
 * it to handleEntry and clears the flag linking the two lines. Header, blank, #EXT-X- and other
 * '#' lines are skipped.
 */
package playlist.m3u;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Set;

import org.xml.sax.SAXException;

import exceptions.ParserException;
import mime.MimeType;
import model.PlaylistEntry;
import model.SniffOptions;
import parsers.BaseParser;

public class M3uParser extends BaseParser {

    private static final Set<MimeType> mpegUrlTypes =
            Collections.singleton(MimeType.forSubtype("x-mpegurl"));

    /**
     * Static, so numbering continues across all parser instances and parses; it is never reset.
     */
    private static int trackCounter = 0;
    private boolean parsingMetadata = false;

    private String resolveUri(String uri, String parentURL) {
        if (uri.matches("^[H|h][T|t][T|t][P|p].*")) {
            return uri;
        }
        return parentURL + uri;
    }

    private String parentUrl(String url) throws ParserException {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (path == null || path.trim().equals("")) {
                return url + "/";
            }
            int lastSep = path.lastIndexOf('/');
            if (lastSep > -1) {
                // Keeps the path up to and including its last slash and drops user info, query and
                // fragment: "/dir/list.m3u" becomes "/dir/".
                uri = new URI(
                        uri.getScheme(),
                        null,
                        uri.getHost(),
                        uri.getPort(),
                        path.substring(0, ++lastSep),
                        null,
                        null);
            }
            return uri.toString();
        } catch (URISyntaxException e) {
            throw new ParserException(e.getMessage());
        }
    }

    private void parsePlaylist(String playlistUrl, InputStream data, SniffOptions options)
            throws IOException, ParserException {

        String parentUrl = parentUrl(playlistUrl);
        BufferedReader reader = new BufferedReader(new InputStreamReader(data));

        String line;
        PlaylistEntry entry = null;
        while ((line = reader.readLine()) != null) {
            if (line.equalsIgnoreCase("#EXTM3U") == false) {
                if (line.matches("^[#][E|e][X|x][T|t][-][X|x][-].*")) {
                    continue;
                } else if (line.trim().equals("")) {
                    continue;
                }

                if (line.matches("^[#][E|e][X|x][T|t][I|i][N|n][F|f].*")) {
                    entry = new PlaylistEntry();
                    entry.set("playlist_metadata",
                            line.replaceAll("^(.*?),", ""));
                    parsingMetadata = true;
                    continue;
                }
                // Any other line starting with '#' is a comment or an unhandled tag.
                if (line.startsWith("#")) {
                    continue;
                }
                // A media line with no preceding #EXTINF gets a fresh entry without metadata.
                if (parsingMetadata == false) {
                    entry = new PlaylistEntry();
                }
                entry.set("uri",
                        resolveUri(line.trim(), parentUrl));
                addTrack(entry, options);
            }
        }
    }

    private void addTrack(PlaylistEntry entry, SniffOptions options) {
        entry.set("track", String.valueOf(++trackCounter));
        handleEntry(entry, options);
        parsingMetadata = false;
    }


    @Override
    public void parse(String url, InputStream data, SniffOptions options)
            throws IOException, SAXException, ParserException {

        parsePlaylist(url, data, options);
    }

}
