// A stand-in for Firebase App Indexing's Indexable (firebase-appindexing), which no registry serves
// here: a page of the app (name, url, image, description) as its builder sets it.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {
        private String name;
        private String url;
        private String image;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            return new IndexedPage(name, url, image, description);
        }
    }
}

final class IndexedPage implements Indexable {
    final String name;
    final String url;
    final String image;
    final String description;

    IndexedPage(String name, String url, String image, String description) {
        this.name = name;
        this.url = url;
        this.image = image;
        this.description = description;
    }
}
