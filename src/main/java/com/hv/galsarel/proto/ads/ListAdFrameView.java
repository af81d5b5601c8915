/*
 * FrameLayout for list ad slots; its initialize hook and setup(AdsStub) have empty bodies, so it
 * behaves as a plain FrameLayout.
 */
package com.hv.galsarel.proto.ads;

import app.ads2.AdsStub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListAdFrameView extends FrameLayout {

    public ListAdFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(@NonNull Context context) {
    }

    public void setup(@NonNull AdsStub adsStub) {
    }
}
