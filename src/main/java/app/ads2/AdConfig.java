/*
 * Holds the settings of one banner ad slot: a size type, a placement string, up to three unit IDs
 * ranked high, mid and low, and a status flag for each tier. fromPrefs is the usual way to build
 * one. It reads the slot's size and format from Prefs, then asks the AdsManager unit ID getters
 * for the matching IDs. All fields are final and equals compares every one of them, so two configs
 * built from unchanged prefs compare equal.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

import org.jetbrains.annotations.NotNull;

public class AdConfig {

    public static final String FORMAT_NATIVE = "native";

    /**
     * Size codes kept in type; fromPrefs reads them from Prefs, and the AdsManager unit ID getters
     * switch on them to pick a per-size default.
     */
    public static final int TYPE_320_50 = 6;
    public static final int TYPE_320_480 = 2;

    private final int type;

    private final String highUnitId;
    private final String midUnitId;
    private final String lowUnitId;

    /**
     * fromPrefs fills this with the banner format, so a native slot holds FORMAT_NATIVE here.
     */
    private final String placement;

    /**
     * Per-tier switches: only the exact value 1 turns a tier on, so 0, -1 or 2 all read as off in
     * the enabled checks below.
     */
    private final int highStatus;
    private final int midStatus;
    private final int lowStatus;

    public AdConfig(int type,
                    @NonNull String placement,
                    @Nullable String highUnitId,
                    @Nullable String midUnitId,
                    @Nullable String lowUnitId,
                    int highStatus,
                    int midStatus,
                    int lowStatus) {

        this.type = type;

        this.highUnitId = highUnitId;
        this.midUnitId = midUnitId;
        this.lowUnitId = lowUnitId;

        this.placement = placement;

        this.highStatus = highStatus;
        this.midStatus = midStatus;
        this.lowStatus = lowStatus;
    }

    /**
     * Chooses the slot by key: 2 builds the settings banner, 3 the player banner, and any other
     * value the bottom banner. The first two fill only the high tier and hard-code its status to
     * 1, so key 3 gives isHighEnabled true with null mid and low IDs. The bottom banner reads all
     * three unit IDs and all three statuses, and each status defaults to 0 (off) when it is unset.
     */
    public static AdConfig fromPrefs(@NonNull Context c, int key) {
        Prefs prefs = Prefs.getInstance(c);
        switch (key) {
            case 2: {
                int type = prefs.getAdsSettingsBannerSize();
                String format = prefs.getAdsSettingsBannerFormat();
                return new AdConfig(type,
                        format,
                        AdsManager.getSettingsBannerUnitId(c, type, format), null, null,
                        1, 0, 0);
            }
            case 3: {
                int type = prefs.getAdsPlayerBannerSize();
                String format = prefs.getPlayerBannerFormat();
                return new AdConfig(type,
                        format,
                        AdsManager.getPlayerBannerUnitId(c, type, format), null, null,
                        1, 0, 0);
            }
            default: {
                int type = prefs.getAdsBottomBannerSize();
                String format = prefs.getAdsBottomBannerFormat();
                return new AdConfig(type,
                        format,
                        AdsManager.getBottomHighUnitId(c, type, format),
                        AdsManager.getBottomMidUnitId(c, type, format),
                        AdsManager.getBottomLowUnitId(c, type, format),
                        prefs.getInt("ads_bottom_high_status", 0),
                        prefs.getInt("ads_bottom_mid_status", 0),
                        prefs.getInt("ads_bottom_low_status", 0));
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getPlacement() {
        return placement;
    }


    public boolean isEnabled() {
        return false;
    }

    @Nullable
    public String getHighUnitId() {
        return highUnitId;
    }

    @Nullable
    public String getLowUnitId() {
        return lowUnitId;
    }

    /**
     * Compares field by field; TextUtils.equals treats two nulls as equal, so configs that both
     * lack mid and low IDs can still match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig compare = (AdConfig) o;

        return compare.type == type
                && TextUtils.equals(compare.highUnitId, highUnitId)
                && TextUtils.equals(compare.midUnitId, midUnitId)
                && TextUtils.equals(compare.lowUnitId, lowUnitId)
                && compare.highStatus == highStatus
                && compare.midStatus == midStatus
                && compare.lowStatus == lowStatus
                && TextUtils.equals(compare.placement, placement);
    }

    @Nullable
    public String getMidUnitId() {
        return midUnitId;
    }

    /**
     * True only when the stored status is exactly 1; the mid and low checks below follow the same
     * rule.
     */
    public boolean isHighEnabled() {
        return highStatus == 1;
    }

    public boolean isMidEnabled() {
        return midStatus == 1;
    }

    public boolean isLowEnabled() {
        return lowStatus == 1;
    }

    @NotNull
    @Override
    public String toString() {
        return super.toString();
    }
}
