/*
 * Shows the support-us screen, whose content is the SupportUsFragment from createDataSource, with
 * a static launch helper. Popup configs are routed to either a PopupWindowActivity or a
 * PopupWindowDialog.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.activities.PopupWindowActivity;
import com.hv.galsarel.activities.PopupWindowDialog;

import settings.SupportUsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.ads.PopupWindowConfig;

import app.fragments.BaseFragment;

@ActivityName(simpleActivityName = "Settings Support Us")
public class SettingsSupportUsActivity extends BaseReportActivity {

    @Override
    public void onPopupConfig(PopupWindowConfig config) {
        super.onPopupConfig(config);
        // A null type opens nothing. Type 2 opens the dialog form, and any other value opens the
        // activity form.
        if (config.type != null) {
            if (config.type != 2) {
                PopupWindowActivity.startWithConfig(this, config);
            } else {
                PopupWindowDialog.startWithConfig(this, config);
            }
        }
    }

    @Override
    public BaseFragment createDataSource() {
        return new SupportUsFragment();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsSupportUsActivity.class));
    }
}
