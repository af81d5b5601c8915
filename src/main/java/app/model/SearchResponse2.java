/*
 * Holds a search result's tracks and error object, or, through the boolean constructor, a marker
 * that authentication is needed.
 */
package app.model;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public class SearchResponse2 {

    private boolean needAuth = false;

    public JsonObject error;
    public TrackList tracks;

    public SearchResponse2() {
    }

    public SearchResponse2(boolean flag) {
        needAuth = flag;
    }

    public boolean isAuthNeeded() {
        return needAuth;
    }

    @NonNull
    @Override
    public String toString() {
        // An auth-needed response prints only that marker and no tracks; the error object is never
        // printed.
        if (isAuthNeeded()) {
            return "{SearchResponse=need auth}";
        }
        return "{tracks=" + tracks + "}";
    }
}
