/*
 * Holds the description of one playable stream (titles, artist, logo, uri, live flag and candidate
 * URLs) and converts it to and from JSON. Builder fills a private MediaItem and a URL list through
 * chained setters, and build() copies that list into urls. fromJson and toJson map five string
 * keys plus a "urls" array; the live flag is in neither, so it reads back as false.
 */
package app.router;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cover.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {

    public static class Builder {

        /**
         * Each Builder owns one MediaItem, and build() hands out this same instance, so setter
         * calls after build() still change the returned object.
         */
        private MediaItem item = new MediaItem();

        private ArrayList<String> urlList = new ArrayList<>();

        public Builder setArtist(String value) {
            item.artist = value;
            return this;
        }

        /**
         * An empty or null value is replaced by a fixed default image URL, so after any setLogo
         * call the logo is non-empty.
         */
        public Builder setLogo(String value) {
            if(TextUtils.isEmpty(value)) {
                item.logo = "https://cdn.media.example/assets/logo-chromecast-2.png";
            } else {
                item.logo = value;
            }
            return this;
        }

        public Builder setLive(boolean value) {
            item.live = value;
            return this;
        }

        public Builder setSubtitle(String value) {
            item.subtitle = value;
            return this;
        }

        public Builder setTitle(String value) {
            item.title = value;
            return this;
        }

        public Builder setUri(String value) {
            item.uri = value;
            return this;
        }

        /**
         * Each non-null entry adds two URLs, the given one and a variant with the "/;" suffix
         * toggled: "s" adds "s" and "s/;", "s/" adds "s/" and "s/;", and "s/;" adds "s/;" and "s".
         * Duplicates are kept, in argument order; the loop variable shadows the item field.
         */
        public Builder addUrls(String... value) {
            for(String item : value) {
                if(item == null) continue;
                urlList.add(item);
                // Also add the variant with or without the trailing "/;"
                if(item.contains("/;")) {
                    urlList.add(item.replace("/;", ""));
                } else if(item.endsWith("/")) {
                    urlList.add(item + ";");
                } else {
                    urlList.add(item + "/;");
                }
            }
            return this;
        }

        /**
         * With no addUrls call the result is an empty array, not null.
         */
        public MediaItem build() {
            item.urls = urlList.toArray(new String[0]);
            return item;
        }
    }

    public String title;
    public String subtitle;
    public String artist;
    public String logo;
    public boolean live = false;
    public String uri;
    public String[] urls;

    /**
     * Missing keys and JSON null both become null. Any failure, such as "urls" holding a
     * non-array, prints the stack trace and returns null rather than a partial item.
     */
    public static MediaItem fromJson(JSONObject json) {
        MediaItem item = new MediaItem();
        try {
            if(json.isNull("urls")) {
                item.urls = null;
            } else {
                JSONArray urlArray = json.getJSONArray("urls");
                item.urls = new String[urlArray.length()];
                for(int i = 0; i < urlArray.length(); i++) {
                    item.urls[i] = urlArray.getString(i);
                }
            }
            item.title = json.isNull("title") ? null : json.getString("title");
            item.subtitle = json.isNull("subtitle") ? null : json.getString("subtitle");
            item.artist = json.isNull("artist") ? null : json.getString("artist");
            item.logo = json.isNull("logo") ? null : json.getString("logo");
            item.uri = json.isNull("uri") ? null : json.getString("uri");
            return item;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null and empty urls are both written as JSON null, so an empty array comes back from
            // fromJson as null.
            if(urls != null && urls.length > 0) {
                JSONArray urlArray = new JSONArray();
                for(String url : urls) {
                    urlArray.put(url);
                }
                json.put("urls", urlArray);
            } else {
                json.put("urls", JSONObject.NULL);
            }
            // A null value removes the key instead of storing it; fromJson reads the absent key as
            // null.
            json.put("title", title);
            json.put("subtitle", subtitle);
            json.put("artist", artist);
            json.put("logo", logo);
            json.put("uri", uri);
            return json;
        } catch(JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "title=" + title +
                ", urls=" + StringUtils.joinStrings(urls, ", ") +
                '}';
    }
}
