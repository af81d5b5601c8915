package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text shown in a media slot until its content is ready.
 */
public class AdPlaceholder extends AppCompatTextView {

    public AdPlaceholder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearText() {
        setText(null);
    }
}
