/*
 * Static string helpers: URL host lookup, delimiter joins, null-tolerant comparisons, integer
 * parsing, MD5 hex digests used as cache keys, per-character XOR with an int key and file-name
 * sanitizing. Several helpers catch exceptions and return null, false, an empty string or a
 * default instead of throwing.
 */
package app.cover;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.storage.Station;

public class StringUtils {

    private static final Pattern PATTERN_EM = Pattern.compile("<em>(.*?)</em>");

    public static String getHost(String url) {
        try {
            // Malformed or null input gives null.
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static String joinLongs(ArrayList<Long> input, String delimiter) {
        StringBuilder result = new StringBuilder();
        if (input != null && input.size() > 0) {
            for (Long item : input) {
                result.append(item).append((delimiter == null ? "" : delimiter));
            }
            // Removes the delimiter added after the last item, so [1, 2, 3] with ", " gives "1, 2,
            // 3". A null delimiter concatenates, and a null or empty list gives "".
            result = new StringBuilder(result.substring(0, result.length() - (delimiter == null ? 0 : delimiter.length())));
        }
        return result.toString();
    }

    public static String joinStrings(String[] input, String delimiter) {
        StringBuilder result = new StringBuilder();
        if (input != null && input.length > 0) {
            for (String item : input) {
                // A null element is appended as the text "null".
                result.append(item).append((delimiter == null ? "" : delimiter));
            }
            result = new StringBuilder(result.substring(0, result.length() - (delimiter == null ? 0 : delimiter.length())));
        }
        return result.toString();
    }

    /**
     * Truncates toward zero, e.g. 3.99 gives 3 and -2.5 gives -2.
     */
    public static int toInt(double input) {
        return (int) input;
    }

    public static boolean isNotGalsarel(String serial) {
        if (TextUtils.isEmpty(serial)) return false;
        try {
            // True only for a nonempty serial that does not begin with the literal prefix; null or
            // empty input gives false.
            return !serial.startsWith("galsarel");
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    public static boolean isInteger(String idx) {
        if (TextUtils.isEmpty(idx)) return false;
        try {
            // Only values that fit in an int pass: "-5" is true and "2147483648" is false.
            Integer.parseInt(idx);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    public static boolean isSameUri(Station a, Station b) {

        if (a == null && b == null) {
            // Two null stations count as different, unlike equalsNullSafe, which treats two nulls
            // as equal.
            return false;
        }

        if (a == null || b == null) {
            return false;
        }

        try {
            return equalsNullSafe(a.uri, b.uri);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean equalsNullSafe(String objectA, String objectB) {
        return (objectA == null && objectB == null) || ((objectA != null) && (objectB != null) && objectA.equals(objectB));
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes("utf-8"));
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF treats the byte as unsigned, and single digits are padded, so
                // -1 becomes "ff" and 10 becomes "0a". The result is 32 hex characters, or "" on
                // failure.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2) h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            return "";
        }
    }

    public static int parseIntOrDefault(String value, int def) {
        try {
            // Null, non-numeric or out-of-range text returns def.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    public static String xorString(String input, int key){
        char[] chars = input.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            // XORs each UTF-16 char with the low 16 bits of key, so applying it twice with the
            // same key restores the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return String.valueOf(chars);
    }

    public static String xorDecodeBase64(String input, int key){

        // The decoded bytes become a String in the platform default charset before the XOR.
        char[] chars = (new String(Base64.decode(input, Base64.DEFAULT))).toCharArray();

        for(int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key);
        }
        return String.valueOf(chars);
    }

    /**
     * The text with every character other than a letter, digit, '.', '-' or '_' replaced by '_'.
     */
    public static String toFileName(String text) {
        // For example, "My Song?.mp3" becomes "My_Song_.mp3".
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The code's hidden strings stay hidden here: the text is returned as it is, not decoded (as
     * api.StringObfuscator.unHide does).
     */
    public static String decode(String text, int key) {
        return text;
    }
}
