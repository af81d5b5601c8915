/*
 * Static character helpers for decimal digit parsing, optionally case-insensitive comparison,
 * surrogate detection and char-to-string conversion.
 */
package app.text;

import org.jetbrains.annotations.NotNull;

class CharsKt extends CharsBase {

    public static int toDecimalDigit(char c) {
        int digit = CharsBase.digitOf(c, 10);
        // A negative result from digitOf counts as not a digit, so '7' returns 7 and 'x' throws.
        if (digit >= 0) {
            return digit;
        } else {
            throw new IllegalArgumentException("Char " + c + " is not a decimal digit");
        }
    }

    public static final boolean equalsChar(char c, char other, boolean ignoreCase) {
        if (c == other) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            // Upper cases are compared first and then the lower cases of those upper cases, so two
            // letters whose upper-case forms differ but fold to the same lower case still match.
            char upper = Character.toUpperCase(c);
            char otherUpper = Character.toUpperCase(other);
            return upper == otherUpper || Character.toLowerCase(upper) == Character.toLowerCase(otherUpper);
        }
    }

    public static boolean isSurrogate(char c) {
        return '\ud800' <= c && c < '\ue000';
    }

    @NotNull
    public static String charToString(char c) {
        return CharStrings.stringOf(c);
    }

}
