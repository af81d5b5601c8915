/*
 * Runtime annotation that gives a fragment class the short name returned by getFragmentSimpleName.
 */
package com.hv.galsarel.proto.fragments;

import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BaseFragmentDescriptor {

    @Nullable
    String simpleFragmentName() default "";

}
