/*
 * Groups one parameter object per named slot, reusing the sized, interstitial, search list,
 * favorite and open parameter classes. Three slots share OpenAdParams.
 */
package app.ads;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class UnitsConfig {

  public SizedAdParams banner;

  public SizedAdParams settings;

  public SizedAdParams favorites_top;

  public SizedAdParams app_bottom;

  public SizedAdParams player_bottom;

  public InterstitialAdParams interstitial;

  public SearchItemListAdParams item_search_algolia;

  public FavoriteAdParams favorites;

  public OpenAdParams open_ad;

  public OpenAdParams autoplay_open_ad;

  public OpenAdParams restart_open_ad;

  public SizedAdParams rewarded;

  /**
   * Leaves out player_bottom and autoplay_open_ad. Sized and interstitial slots print in the
   * inherited BaseAdParams form, because those classes have no toString of their own.
   */
  @NonNull
  @Override
  public String toString() {
    return "UnitsConfig{" +
            "app_bottom=" + app_bottom +
            ", settings=" + settings +
            ", banner=" + banner +
            ", favorites_top=" + favorites_top +
            ", interstitial=" + interstitial +
            ", item_search_algolia=" + item_search_algolia +
            ", favorites=" + favorites +
            ", rewarded=" + rewarded +
            ", open_ad=" + open_ad +
            ", restart_open_ad=" + restart_open_ad +
            '}';
  }
}
