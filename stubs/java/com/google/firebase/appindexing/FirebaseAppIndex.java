// A stand-in for Firebase App Indexing's FirebaseAppIndex (firebase-appindexing), which can't be
// had here: it keeps the last indexables it was given.
package com.google.firebase.appindexing;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private Indexable[] indexables = new Indexable[0];

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public void update(Indexable... indexables) {
        this.indexables = indexables;
    }
}
