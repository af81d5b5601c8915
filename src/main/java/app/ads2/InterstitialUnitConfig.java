/*
 * Supplies fixed Prefs keys for the interstitial's high, mid and low tiers, one status key and one
 * unit ID key per tier, so that AdUnitConfig can load them through init.
 */
package app.ads2;

import android.content.Context;

import com.hv.galsarel.proto.ads.AdUnitConfig;

public class InterstitialUnitConfig extends AdUnitConfig {

    public InterstitialUnitConfig(Context context) {
        init(context);
    }

    @Override
    public String getHighStatusKey() {
        return "ads_interstitial_high_status";
    }

    @Override
    public String getHighUnitIdKey() {
        return "ads_interstitial_high_unit_id";
    }

    @Override
    public String getLowStatusKey() {
        return "ads_interstitial_low_status";
    }

    @Override
    public String getLowUnitIdKey() {
        return "ads_interstitial_low_unit_id";
    }

    @Override
    public String getMidStatusKey() {
        return "ads_interstitial_mid_status";
    }

    @Override
    public String getMidUnitIdKey() {
        return "ads_interstitial_mid_unit_id";
    }

    /**
     * Delegates to AdsManager.getBlankId for the empty unit ID value.
     */
    @Override
    public String getEmptyUnitId() {
        return AdsManager.getBlankId();
    }
}
