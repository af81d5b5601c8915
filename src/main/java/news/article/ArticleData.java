/*
 * Holds an article's title, URL, image and date as a paging item and copies these four strings to
 * and from a Bundle or Intent, using the same keys as the Gson names, so a round trip keeps all
 * four values.
 */
package news.article;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import app.paging.PagingItem;

public class ArticleData extends PagingItem {

    @NonNull
    public static ArticleData fromBundle(@Nullable Bundle from) {
        ArticleData out = new ArticleData();
        // A null bundle yields an item whose four fields are all null.
        if (from != null) {
            out.title = from.getString("title");
            out.url = from.getString("url");
            out.image = from.getString("image");
            out.date = from.getString("date");
        }
        return out;
    }

    @NonNull
    public static ArticleData fromIntent(Intent from) {
        ArticleData out = new ArticleData();
        // Unlike fromBundle, this reads the intent without a null check.
        out.title = from.getStringExtra("title");
        out.url = from.getStringExtra("url");
        out.image = from.getStringExtra("image");
        out.date = from.getStringExtra("date");
        return out;
    }

    /**
     * Writes into the caller's bundle and returns it so calls can be chained; existing values
     * under these keys are overwritten.
     */
    public Bundle toBundle(Bundle into) {
        into.putString("title", title);
        into.putString("url", url);
        into.putString("image", image);
        into.putString("date", date);
        return into;
    }

    public Intent toIntent(Intent into) {
        into.putExtra("title", title);
        into.putExtra("url", url);
        into.putExtra("image", image);
        into.putExtra("date", date);
        return into;
    }

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("image")
    public String image;

    @SerializedName("date")
    public String date;

    /**
     * ArticleAdItem passes 3 here instead of 1.
     */
    public ArticleData() {
        super(1);
    }

}
