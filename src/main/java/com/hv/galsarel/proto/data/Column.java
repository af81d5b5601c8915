package com.hv.galsarel.proto.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of a BaseEntry as a table column. A virtual field has no column of its own
 * (it may be read from a joined query); skipFiledCreation leaves the column out of CREATE TABLE.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean isVirtualField() default false;

    boolean skipFiledCreation() default false;

    String extra() default "";
}
