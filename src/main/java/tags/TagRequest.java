/*
 * Mutable holder for a tag lookup's uri and title; toString prints both fields.
 */
package tags;

import androidx.annotation.NonNull;

public class TagRequest {
    public String uri;
    public String title;

    @Override
    @NonNull
    public String toString() {
        return "{uri=" + uri + ", title=" + title + "}";
    }
}
