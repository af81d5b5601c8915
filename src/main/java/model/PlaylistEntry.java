package model;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a playlist: its uri, track number and metadata, by name.
 */
public class PlaylistEntry {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void set(String name, String value) {
        values.put(name, value);
    }

    @Nullable
    public String get(String name) {
        return values.get(name);
    }
}
