/*
 * Groups up to three image sizes, each a small holder of one url string; the getters let a caller
 * read a url without first null-checking the size object.
 */
package app.remote2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageUrls {

    public SmallImage small;

    public MediumImage medium;

    public LargeImage large;

    @Nullable
    public String getLargeUrl() {
        // Returns null both when large is absent and when it is present without a url, so a caller
        // cannot tell those two cases apart; the medium and small getters behave the same way.
        return large != null ? large.url : null;
    }

    @Nullable
    public String getMediumUrl() {
        return medium != null ? medium.url : null;
    }

    @Nullable
    public String getSmallUrl() {
        return small != null ? small.url : null;
    }

    @NonNull
    @Override
    public String toString() {
        // Each size prints through its own toString, so small={url=a}, medium absent and
        // large={url=c} give {small={url=a}, medium=null, large={url=c}}.
        return "{" +
                "small=" + small +
                ", medium=" + medium +
                ", large=" + large +
                '}';
    }

    /**
     * The three size classes have the same structure but are separate types, so one cannot be
     * stored in another's field.
     */
    public static class LargeImage {

        public String url;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "url=" + url +
                    '}';
        }
    }

    public static class MediumImage {

        public String url;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "url=" + url +
                    '}';
        }
    }

    public static class SmallImage {

        public String url;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "url=" + url +
                    '}';
        }
    }
}
