/*
 * Prefixes a label with "Browse ", so "Movies" becomes "Browse Movies".
 */
package app.labels;

public class BrowseText {
    public static String browseLabel(String label) {
        return "Browse " + label;
    }
}
