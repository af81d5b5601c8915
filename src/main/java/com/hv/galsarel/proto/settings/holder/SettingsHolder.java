package com.hv.galsarel.proto.settings.holder;

import android.view.View;

import app.holders.BaseHolder;

/**
 * Base of the settings holders that bind their views with ButterKnife.
 */
public class SettingsHolder extends BaseHolder {
    public SettingsHolder(View itemView) {
        super(itemView);
    }
}
