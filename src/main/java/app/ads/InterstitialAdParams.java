/*
 * Adds Integer settings, three AdUnit fields and nested precache, frequency capping and extra show
 * models to the shared ad fields.
 */
package app.ads;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess"})
public class InterstitialAdParams extends BaseAdParams {
  @Deprecated
  public Integer capping;

  public Integer capping_restore;

  public Integer on_resume;

  public AdUnit unit_low;
  public AdUnit unit_mid;
  public AdUnit unit_high;
  public PrecacheConfig precache;
  public FrequencyCapping frequency_capping;
  @SerializedName("extra_show")
  public ExtraShow extra_show;
}
