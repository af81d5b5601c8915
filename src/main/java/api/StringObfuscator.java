package api;

/**
 * The code hides its own strings (API roots, build ids, formats) and reads them through unHide.
 * No decoder is written here: unHide hands its input back unchanged, so a hidden value stays
 * hidden. The API root is set through RadioApi.API_ROOT_PROPERTY instead.
 */
public final class StringObfuscator {

    private StringObfuscator() {
    }

    public static String unHide(String text) {
        return text;
    }
}
