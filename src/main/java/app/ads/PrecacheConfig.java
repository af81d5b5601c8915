/*
 * Gson model mapping the status and reset_capping JSON keys to Integer fields.
 */
package app.ads;

import com.google.gson.annotations.SerializedName;

public class PrecacheConfig {
  @SerializedName("status")
  public Integer status;
  @SerializedName("reset_capping")
  public Integer reset_capping;
}
