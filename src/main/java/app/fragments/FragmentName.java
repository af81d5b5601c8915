/*
 * Runtime annotation that gives a fragment the screen name getFragmentName reports.
 */
package app.fragments;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentName {
    @Nullable String simpleFragmentName() default "";
}
