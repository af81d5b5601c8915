/*
 * Adds four Integer settings and three AdUnit fields, one each for low, mid and high, to the
 * shared ad fields.
 */
package app.ads;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class SearchItemListAdParams extends BaseAdParams {
  public Integer pos;
  public Integer size;
  public Integer multiple;
  public Integer use_levels;
  public AdUnit unit_low;
  public AdUnit unit_mid;
  public AdUnit unit_high;

  /**
   * Prints each AdUnit in its brace form, for example {status=1, unit_id='x'}, and leaves out the
   * inherited unit_id.
   */
  @NonNull
  @Override
  public String toString() {
    return "SearchItemListAdParams{" +
            "pos=" + pos +
            ", size=" + size +
            ", multiple=" + multiple +
            ", use_levels=" + use_levels +
            ", unit_low=" + unit_low +
            ", unit_mid=" + unit_mid +
            ", unit_high=" + unit_high +
            ", format='" + format + '\'' +
            ", status=" + status +
            '}';
  }
}
