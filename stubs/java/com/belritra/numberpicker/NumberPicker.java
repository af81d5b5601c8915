// A stand-in for the belritra NumberPicker (com.belritra.numberpicker), which can't be had here: the
// platform NumberPicker, whose getText() gives the text in its input field.
package com.belritra.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return ((EditText) child).getText().toString();
            }
        }
        return String.valueOf(getValue());
    }
}
