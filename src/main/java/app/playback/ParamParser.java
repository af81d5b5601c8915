/*
 * Parses a semicolon-separated string of name=value pairs into a ParamMap, stripping one single
 * quote from each end of a value. For example "a=1;b='x'" maps a to "1" and b to "x"; null or
 * empty input gives an empty map.
 */
package app.playback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class ParamParser {

    @NonNull
    public static ParamMap parseParams(@Nullable String params) {
        ParamMap map = new ParamMap();
        if (params == null || params.length() == 0) {
            return map;
        }
        // Pairs without '=' are skipped; a pair with more than one '=', such as "u=a=b", splits
        // into three parts and is stored with an empty value, as is "k=", whose split leaves a
        // single part. A repeated name keeps its last value.
        if (params.contains(";")) {
            String[] pairs = params.split(";");
            for (String p : pairs) {
                if (p.contains("=")) {
                    String[] values = p.split("=");
                    String value = "";
                    if (values.length == 2) {
                        value = values[1];
                        if (value.startsWith("'")) {
                            value = value.substring(1);
                        }
                        if (value.endsWith("'")) {
                            value = value.substring(0, value.length() - 1);
                        }
                    }
                    map.putValue(values[0], value);
                }
            }
        } else if (params.contains("=")) {
            String[] values = params.split("=");
            String value = "";
            if (values.length == 2) {
                value = values[1];
                if (value.startsWith("'")) {
                    value = value.substring(1);
                }
                if (value.endsWith("'")) {
                    value = value.substring(0, value.length() - 1);
                }
            }
            map.putValue(values[0], value);
        }
        return map;
    }

    public static class ParamMap {

        private HashMap<String, String> values = new HashMap<>();

        /**
         * Returns null for a name that was never put.
         */
        public String getValue(String name) {
            return values.get(name);
        }

        /**
         * Overwrites any earlier value for the name and returns this so calls can be chained.
         */
        public ParamMap putValue(String name, String value) {
            values.put(name, value);
            return this;
        }

    }
}
