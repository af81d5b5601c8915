package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The thin separator line above or below a list row; its layout gives its size and colour.
 */
public class AppListLine extends View {

    public AppListLine(@NonNull Context context) {
        super(context);
    }

    public AppListLine(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
