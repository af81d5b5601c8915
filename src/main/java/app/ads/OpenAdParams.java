/*
 * Adds four Integer settings, three AdUnit fields and a FrequencyCapping model to the shared ad
 * fields.
 */
package app.ads;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class OpenAdParams extends BaseAdParams {
  public Integer capping;
  public Integer capping_restore;
  public Integer when_playing;
  public Integer expiration_time;
  public AdUnit unit_low;
  public AdUnit unit_mid;
  public AdUnit unit_high;
  public FrequencyCapping frequency_capping;

  /**
   * Leaves out unit_low, unit_mid and unit_high. frequency_capping prints in Object's default
   * form, because FrequencyCapping has no toString of its own.
   */
  @NonNull
  @Override
  public String toString() {
    return "OpenAdParams{" +
            "capping=" + capping +
            ", capping_restore=" + capping_restore +
            ", when_playing=" + when_playing +
            ", expiration_time=" + expiration_time +
            ", format='" + format + '\'' +
            ", status=" + status +
            ", unit_id='" + unit_id + '\'' +
            ", frequency_capping=" + frequency_capping +
            '}';
  }
}
