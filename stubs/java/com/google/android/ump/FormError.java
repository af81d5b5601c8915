// A stand-in for UMP's FormError (com.google.android.ump:user-messaging-platform), which can't be
// had here.
package com.google.android.ump;

public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
