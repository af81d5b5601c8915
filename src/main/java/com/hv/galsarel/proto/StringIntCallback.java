/*
 * Callback that receives a nullable slug string and an int value.
 */
package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

public interface StringIntCallback {
    void onEvent(@Nullable String slug, int value);
}
