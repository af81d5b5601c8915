/*
 * Shows privacy settings configured entirely from launch extras. launchWithOptions packs three
 * extras and uses startActivityForResult only for a positive request code. createDataSource reads
 * the extras back, then either reuses the fragment already in fragment_container or creates and
 * commits a new retained one. The fromAppInternal field is shared by createDataSource and
 * onBackPressed.
 */
package com.hv.galsarel.activities.settings;

import android.app.Activity;
import android.content.Intent;

import com.hv.galsarel.R;
import settings.PrivacySettingsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

@ActivityName(simpleActivityName = "Settings Privacy")
public class SettingsPrivacyActivity extends BaseReportActivity {

    /**
     * Set from the "fromAppInternal" extra and false when there is no intent. onBackPressed reads
     * it, and it is also passed to the fragment as its reload-on-change flag.
     */
    private boolean fromAppInternal;

    @Override
    public boolean showsToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!fromAppInternal) {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public BaseFragment createDataSource() {

        Intent intent = getIntent();
        fromAppInternal = intent != null && getIntent().getBooleanExtra("fromAppInternal", false);

        // With no intent this stays false, but an intent that lacks the extra gives true. For
        // example, launch() always sends true.
        boolean defaultValue = false;
        intent = getIntent();
        if (intent != null) {
            defaultValue = getIntent().getBooleanExtra("defaultSettingValue", true);
        }

        String sourceTag = null;
        intent = getIntent();
        if (intent != null) {
            sourceTag = getIntent().getStringExtra("sourceAction");
        }

        PrivacySettingsFragment privacyFragment = (PrivacySettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reuse keeps an existing fragment, for example after recreation. Only a newly created
        // fragment gets setPrefDefault and retain-instance, while the reload flag and source tag
        // are applied on every call.
        if (privacyFragment == null) {
            privacyFragment = new PrivacySettingsFragment();
            privacyFragment.setRetainInstance(true);
            privacyFragment.setPrefDefault(defaultValue);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, privacyFragment).commit();
        }
        privacyFragment.setReloadOnChange(fromAppInternal);
        privacyFragment.setSourceTag(sourceTag);
        return privacyFragment;
    }

    public static void launch(Activity activity) {
        // Defaults are fromAppInternal true, preference default true, no source tag, and request
        // code -1, so no result is requested.
        launchWithOptions(activity, true, true, null, -1);
    }

    public static void launchWithOptions(Activity activity, boolean fromAppInternal, boolean defaultSettingValue, String sourceTag, int requestCode) {
        Intent intent = new Intent(activity, SettingsPrivacyActivity.class);
        intent.putExtra("fromAppInternal", fromAppInternal);
        intent.putExtra("defaultSettingValue", defaultSettingValue);
        intent.putExtra("sourceAction", sourceTag);
        // A request code of 0 or any negative value starts the screen without asking for a result.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
