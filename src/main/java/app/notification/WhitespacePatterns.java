/*
 * Holds one shared Kotlin Regex, built once, that matches any single whitespace character.
 */
package app.notification;

import org.jetbrains.annotations.NotNull;

import kotlin.text.Regex;

public final class WhitespacePatterns {
   @NotNull
   private static final Regex whitespacePattern = new Regex("\\s|\\n");

   public static final Regex getWhitespacePattern() {
      return whitespacePattern;
   }
}
