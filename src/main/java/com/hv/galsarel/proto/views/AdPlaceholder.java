package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text shown in a media slot until its content is ready.
 */
public class AdPlaceholder extends AppCompatTextView {

    private final CharSequence defaultText;

    public AdPlaceholder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultText = getText();
    }

    /** Shows the text the layout gave this view again. */
    public void setDefaultText() {
        setText(defaultText);
    }

    public void clearText() {
        setText(null);
    }
}
