/*
 * Holds the fields shared by the ad parameter classes that extend it. Subclasses add their own
 * fields, and some override toString.
 */
package app.ads;

import androidx.annotation.NonNull;

@SuppressWarnings({"WeakerAccess"})
public abstract class BaseAdParams {
  public String format;
  public Integer status;
  public String unit_id;

  @NonNull
  @Override
  public String toString() {
    return "BaseAdParams{" +
            "format='" + format + '\'' +
            ", status=" + status +
            ", unit_id='" + unit_id + '\'' +
            '}';
  }
}
