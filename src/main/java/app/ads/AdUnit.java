/*
 * Builds a status and unit_id pair from a Gson JsonObject, returning null instead of throwing when
 * the input is missing or malformed. equals and hashCode both use the two fields, so pairs with
 * equal values compare and hash alike.
 */
package app.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class AdUnit {
  public Integer status;
  public String unit_id;

  /**
   * Returns null in three cases: the object is null, either key is absent or JSON null, or a getAs
   * call throws. For example, {"unit_id":"x","status":"on"} fails at getAsInt and yields null.
   */
  @Nullable
  public static AdUnit fromJson(@Nullable JsonObject valueObject) {
    if (valueObject != null) {
      try {
        @Nullable JsonElement valueUnitId = valueObject.get("unit_id");
        @Nullable JsonElement valueStatus = valueObject.get("status");
        if (valueUnitId != null && !valueUnitId.isJsonNull() && valueStatus != null && !valueStatus.isJsonNull()) {
          AdUnit adUnit = new AdUnit();
          adUnit.unit_id = valueUnitId.getAsString();
          adUnit.status = valueStatus.getAsInt();
          return adUnit;
        }
      } catch (Exception ignore) {

      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AdUnit adUnit = (AdUnit) o;
    return Objects.equals(status, adUnit.status) &&
            Objects.equals(unit_id, adUnit.unit_id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, unit_id);
  }

  @NonNull
  @Override
  public String toString() {
    return "{" +
            "status=" + status +
            ", unit_id='" + unit_id + '\'' +
            '}';
  }
}
