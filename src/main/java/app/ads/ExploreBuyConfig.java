/*
 * Gson model in which each SerializedName maps a JSON key to a public field. explore_buy_icon
 * nests a status, a version and a list of icon and action string pairs.
 */
package app.ads;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExploreBuyConfig {

  @SerializedName("default_action")
  public String default_action;

  @SerializedName("explore_buy_icon")
  public ExploreBuyIcon explore_buy_icon;

  public static class ExploreBuyIcon {

    @SerializedName("status")
    public Integer status;
    @SerializedName("version")
    public Integer version;

    @SerializedName("items")
    public ArrayList<ExploreBuyItem> items;
  }

  public static class ExploreBuyItem {
    @SerializedName("icon")
    public String icon;
    @SerializedName("action")
    public String action;
  }
}
