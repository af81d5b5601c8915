package com.hv.galsarel.helpers;

import android.util.Patterns;

import androidx.annotation.Nullable;

/**
 * Whether a text is an e-mail address (Android's address pattern).
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(@Nullable CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
