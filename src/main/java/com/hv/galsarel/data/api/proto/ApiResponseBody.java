package com.hv.galsarel.data.api.proto;

import androidx.annotation.NonNull;

/**
 * Base for parsed API bodies. The error field is null when none was sent.
 */
public class ApiResponseBody {
    public ApiError error;      // If API return error code this field will be filled (if parsed successfully)

    @NonNull
    public String toString() {
        return "{" +
                "error=" + error +
                '}';
    }
}
