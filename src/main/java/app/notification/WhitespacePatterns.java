package app.notification;

import org.jetbrains.annotations.NotNull;

import app.text.RegexWrapper;

public final class WhitespacePatterns {
   /**
    * Matches one whitespace character; a newline is already covered by \s.
    */
   @NotNull
   private static final RegexWrapper whitespacePattern = new RegexWrapper("\\s|\\n");

   public static final RegexWrapper getWhitespacePattern() {
      return whitespacePattern;
   }
}
