/*
 * Base of the playlist parsers: a subclass's parse calls handleEntry for each entry it reads.
 * handleEntry collects entries in order, up to options.maxEntries, and getEntries returns the
 * collected list.
 */
package parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

import exceptions.ParserException;
import model.PlaylistEntry;
import model.SniffOptions;

/**
 * A playlist reader: parse() reads the playlist at url and hands each entry to handleEntry.
 */
public abstract class BaseParser {

    private final List<PlaylistEntry> entries = new ArrayList<>();

    public abstract void parse(String url, InputStream data, SniffOptions options)
            throws IOException, SAXException, ParserException;

    protected void handleEntry(PlaylistEntry entry, SniffOptions options) {
        // Entries past the limit are dropped without notice: with maxEntries 100 the 101st entry
        // is ignored, and a limit of 0 keeps none.
        if (entries.size() < options.maxEntries) {
            entries.add(entry);
        }
    }

    public List<PlaylistEntry> getEntries() {
        return entries;
    }
}
