/*
 * Maps each app-open ad variant to the Prefs keys that AdUnitConfig uses for the high, mid and low
 * tiers. The variant is set once in the constructor. Every key getter then switches on it in the
 * same three-way pattern, so each variant reads its own set of six keys. Any adType other than 3
 * or 4, such as 0 or 7, falls back to the regular app-open keys.
 */
package app.ads2;

import android.content.Context;

import com.hv.galsarel.proto.ads.AdUnitConfig;

public class AppOpenUnitConfig extends AdUnitConfig {

    /**
     * Stored before init runs and never changed afterwards, so all six key getters agree on one
     * variant.
     */
    private final int adType;

    /**
     * adType is assigned before init(context), so any key getter called during init already sees
     * the chosen variant.
     */
    public AppOpenUnitConfig(Context context, int adType) {
        this.adType = adType;
        init(context);
    }

    // adType 3: restart app open, 4: autoplay app open, otherwise: regular app open
    @Override
    public String getHighStatusKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_high_status";
            }
            case 4: {
                return "ads_autoplay_app_open_high_status";
            }
            default: {
                return "ads_app_open_high_status";
            }
        }
    }

    /**
     * Example: adType 4 returns "ads_autoplay_app_open_high_unit_id" and adType 3 returns
     * "ads_restart_app_open_high_unit_id"; the status and unit ID getters for the other tiers
     * follow the same pattern.
     */
    @Override
    public String getHighUnitIdKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_high_unit_id";
            }
            case 4: {
                return "ads_autoplay_app_open_high_unit_id";
            }
            default: {
                return "ads_app_open_high_unit_id";
            }
        }
    }

    @Override
    public String getLowStatusKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_low_status";
            }
            case 4: {
                return "ads_autoplay_app_open_low_status";
            }
            default: {
                return "ads_app_open_low_status";
            }
        }
    }

    @Override
    public String getLowUnitIdKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_low_unit_id";
            }
            case 4: {
                return "ads_autoplay_app_open_low_unit_id";
            }
            default: {
                return "ads_app_open_low_unit_id";
            }
        }
    }

    @Override
    public String getMidStatusKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_mid_status";
            }
            case 4: {
                return "ads_autoplay_app_open_mid_status";
            }
            default: {
                return "ads_app_open_mid_status";
            }
        }
    }

    @Override
    public String getMidUnitIdKey() {
        switch (adType) {
            case 3: {
                return "ads_restart_app_open_mid_unit_id";
            }
            case 4: {
                return "ads_autoplay_app_open_mid_unit_id";
            }
            default: {
                return "ads_app_open_mid_unit_id";
            }
        }
    }

    /**
     * Delegates to AdsManager.getEmptyUnitId, while InterstitialUnitConfig uses getBlankId
     * instead.
     */
    @Override
    public String getEmptyUnitId() {
        return AdsManager.getEmptyUnitId();
    }
}
