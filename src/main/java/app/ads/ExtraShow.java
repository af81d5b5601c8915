/*
 * Gson model that maps five JSON keys to public fields. Absent keys leave the Integer fields and
 * the actions list null.
 */
package app.ads;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtraShow {

  @SerializedName("status")
  public Integer status;

  @SerializedName("when_playing")
  public Integer when_playing;

  @SerializedName("mute_time")
  public Integer mute_time;

  @SerializedName("cache_on_close")
  public Integer cache_on_close;

  @SerializedName("actions")
  public ArrayList<String> actions;
}
