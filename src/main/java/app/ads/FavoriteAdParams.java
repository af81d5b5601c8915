/*
 * Adds two integers and dark and light Theme lists to the shared ad fields. The count and index
 * methods treat a null list as empty, so callers need not check for null.
 */
package app.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FavoriteAdParams extends BaseAdParams {
  public Integer pos;
  public Integer multiple;
  public ArrayList<Theme> dark;
  public ArrayList<Theme> light;

  public static class Theme {
    public String title;
    public String background;

    @NonNull
    @Override
    public String toString() {
      return "Theme{" +
              "title='" + title + '\'' +
              ", background='" + background + '\'' +
              '}';
    }
  }

  // A null list counts as zero, so a loop from 0 up to the count runs no times.
  public int darkThemeCount() {
    return this.dark != null ? dark.size() : 0;
  }

  public int lightThemeCount() {
    return this.light != null ? light.size() : 0;
  }

  // Gives null for a null list or for an index at or above the size. For example, index 2 of a
  // two-item list gives null, while index 1 returns the second Theme.
  @Nullable
  public Theme getDarkThemeByIndex(int index) {
    return this.dark != null && index < this.dark.size() ? this.dark.get(index) : null;
  }

  @Nullable
  public Theme getLightThemeByIndex(int index) {
    return this.light != null && index < this.light.size() ? this.light.get(index) : null;
  }

  // Leaves out the inherited format field. Theme lists print through Theme.toString.
  @NonNull
  @Override
  public String toString() {
    return "FavoriteAdParams{" +
            "status=" + status +
            ", unit_id='" + unit_id + '\'' +
            ", pos=" + pos +
            ", multiple=" + multiple +
            ", dark=" + dark +
            ", light=" + light +
            '}';
  }
}
