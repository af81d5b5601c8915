/*
 * Builds log prefixes from a list of tags and writes messages through DebugLog with that prefix.
 */
package util.log;

import logging.DebugLog;

public class LogHelper {

    public static TagBuilder create(String... tag) {
        return new TagBuilder(tag);
    }

    public static class TagBuilder {
        private String[] tags;
        private String prefix;

        public TagBuilder(String... tag) {
            tags = tag;
            buildPrefix();
        }

        /**
         * Joins the tags with "/" and appends ": ", so {"Alarm", "Lock"} gives "Alarm/Lock: ".
         * Null or no tags give an empty prefix.
         */
        private void buildPrefix() {
            prefix = "";
            if (tags != null && tags.length > 0) {
                for (String tag : tags) {
                    prefix += "/" + tag;
                }
                prefix = prefix.substring(1) + ": ";
            }
        }

        /**
         * Builds a new array one element longer rather than changing the old one, so a copy()
         * sharing that array is unaffected. With no tags yet, it starts a one-element array.
         */
        public TagBuilder addTag(String tag) {
            if (tags == null) {
                tags = new String[]{tag};
                buildPrefix();
                return this;
            }

            String[] tagsNew = new String[tags.length + 1];
            int i = 0;
            for (; i < tags.length; ++i) {
                tagsNew[i] = tags[i];
            }
            tagsNew[i] = tag;
            tags = tagsNew;

            buildPrefix();
            return this;
        }

        public TagBuilder copy() {
            return new TagBuilder(tags);
        }

        public TagBuilder debug(String msg) {
            DebugLog.debug(prefix + msg);
            return this;
        }

        public TagBuilder error(String msg) {
            DebugLog.error(prefix + msg);
            return this;
        }
    }
}
