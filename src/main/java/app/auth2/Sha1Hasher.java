/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and renders the digest as lowercase hexadecimal.
 * It returns null if the algorithm or the encoding is unavailable.
 */
package app.auth2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Sha1Hasher implements Hasher {
    private final char[] hexDigits = "0123456789abcdef".toCharArray();

    private String toHex(byte[] in) {
        char[] buffer = new char[in.length * 2];
        for (int i = 0; i < in.length; i++) {
            // Masking with 0xFF maps the signed byte into 0–255, so a byte of -1 becomes index 255
            // and writes "ff" instead of indexing with a negative value.
            int j = (in[i] & 0xFF);

            int r = i * 2;
            buffer[r] = hexDigits[j >>> 4];
            buffer[r + 1] = hexDigits[j & 15];
        }
        return new String(buffer);
    }

    @Override
    public String hash(String stringToHash) {
        try {
            MessageDigest messageDigest2 = MessageDigest.getInstance("SHA-1");
            byte[] byteArray = stringToHash.getBytes("UTF-8");
            messageDigest2.update(byteArray, 0, byteArray.length);
            return toHex(messageDigest2.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
        }

        return null;
    }

}
