/*
 * Holds an API error's numeric status, message and code string, and toString prints all three as
 * one comma-separated line.
 */
package com.hv.galsarel.data.api.proto;

import androidx.annotation.NonNull;

public class ApiError {
    public int status;
    public String message;
    public String code;

    @NonNull
    @Override
    public String toString() {
        return "status=" + status
                + ", message=" + message
                + ", code=" + code;
    }
}
