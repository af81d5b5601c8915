/*
 * Response body that holds a list of ArticleData bound to the JSON key items through
 * @SerializedName.
 */
package app.remote2;

import com.google.gson.annotations.SerializedName;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;

import news.article.ArticleData;

public class ItemsData extends ApiResponseBody {
    @SerializedName("items")
    public ArrayList<ArticleData> items;
}
