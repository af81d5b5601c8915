package app.playservices;

import app.cover.StringUtils;

public class StringCheck {

    // The input is trimmed before it is checked
    public static boolean isNotBlank(String email) {
        // A null address throws NullPointerException from trim.
        return StringUtils.isEmail(email.trim());
    }
}
