/*
 * Gson model mapping the status, impressions and time_seconds JSON keys to nullable Integer
 * fields.
 */
package app.ads;

import com.google.gson.annotations.SerializedName;

public class FrequencyCapping {

  @SerializedName("status")
  public Integer status;
  @SerializedName("impressions")
  public Integer impressions;
  @SerializedName("time_seconds")
  public Integer time_seconds;
}
