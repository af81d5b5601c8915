/*
 * Returns null for a title consisting only of one separator or punctuation mark, so it is not
 * shown as text.
 */
package app.notification;

import androidx.annotation.Nullable;

public class TitleCleaner {
  @Nullable
  public static String cleanSeparator(@Nullable String title) {
    if (title != null && title.length() > 0) {
      String trimmed = title.trim();
      // Matching is done on the trimmed text, so " - " is cleared. Any other title, including one
      // that is only whitespace, comes back unchanged.
      if (trimmed.equals("-") || trimmed.equals("—") || trimmed.equals("/") || trimmed.equals("\\") || trimmed.equals(",") || trimmed.equals(".") || trimmed.equals("|") || trimmed.equals(":") || trimmed.equals(";") || trimmed.equals("#") || trimmed.equals("!") || trimmed.equals("`") || trimmed.equals("~") || trimmed.equals("=") || trimmed.equals("*") || trimmed.equals("^")) {
        title = null;
      }
    }

    return title;
  }
}
