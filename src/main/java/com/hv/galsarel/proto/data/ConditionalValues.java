package com.hv.galsarel.proto.data;

import android.content.ContentValues;

/**
 * Values for a batch operation on the rows chosen by where and whereParams.
 */
public class ConditionalValues {
    public ContentValues cv;
    public String where;
    public String[] whereParams;
}
