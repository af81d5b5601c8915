// A stand-in for Firebase App Indexing (firebase-appindexing), which no registry serves here: the
// on-device index is kept in memory, one page per url, and nothing is sent.
package com.google.firebase.appindexing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> pages = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /**
     * Adds the pages, or replaces those already indexed under the same url.
     */
    public synchronized void update(Indexable... indexables) {
        for (Indexable page : indexables) {
            pages.put(((IndexedPage) page).url, page);
        }
    }
}
