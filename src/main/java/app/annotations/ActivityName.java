/*
 * Runtime-retained annotation carrying an optional simple activity name, which defaults to an
 * empty string.
 */
package app.annotations;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityName {
    @Nullable String simpleActivityName() default "";
}
