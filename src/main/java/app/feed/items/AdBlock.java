/*
 * Describes one ad row in a feed list and builds its ad view. A block is parsed from JSON or from
 * a set of preference keys and holds up to three ad units. The units are tried in order high, mid,
 * fallback by getActiveUnitId, which createView uses to set up a banner or native template view.
 * When AdsManager reports ads disabled, both builders swap in fallback unit ids. Height, width,
 * equality and the cache keys are all derived from the same fields.
 */
package app.feed.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.Objects;

import app.ads.AdUnit;
import app.ads2.AdsManager;
import ads.template.NativeAdTemplateView;

public class AdBlock extends ListItem {

    /**
     * Null means the block has no size of its own, and getShownAdSize then uses a standard banner.
     */
    public AdSize adSize;

    /**
     * Either "banner" or "native". Height, width and view creation return 0 or a banner for any
     * other value.
     */
    public String format = "banner";
    /**
     * Selects the native layout height. Codes 2 and 3 have their own dimensions, and any other
     * value uses the default one.
     */
    public int template = 2;
    public boolean isAdaptive = false;

    public AdUnit unitHigh;
    public AdUnit unitMid;
    public AdUnit unitFallback;

    /**
     * Nullable. Only the value 1 enables levels, and null or any other number disables them.
     */
    public Integer useLevels;
    public int posOnList = 0;

    public boolean isLevelsEnabled() {
        return useLevels != null && useLevels == 1;
    }

    @Nullable
    public static AdBlock fromJson(JsonObject jsonRoot, Context context, boolean parsePadding) {
        try {
            AdBlock adBlock = new AdBlock();
            adBlock.parsePadding(jsonRoot, parsePadding);

            JsonElement item = jsonRoot.get("size");
            // A missing, null or non-primitive size leaves adSize null, which is then shown as a
            // standard banner.
            if (item != null && !item.isJsonNull() && item.isJsonPrimitive()) {
                switch (item.getAsInt()) {
                    case 1:
                        adBlock.adSize = AdSize.BANNER;
                        break;
                    case 2:
                        adBlock.adSize = AdSize.SMART_BANNER;
                        break;
                    // Codes 1, 2, 4, 5 and 6 are accepted. Code 3 or any other number rejects the
                    // whole block.
                    case 4:
                        adBlock.adSize = AdSize.LARGE_BANNER;
                        break;
                    case 5:
                        adBlock.adSize = AdSize.MEDIUM_RECTANGLE;
                        break;
                    case 6:
                        adBlock.adSize = null;
                        break;
                    default:
                        return null; //not valid size
                }
            }

            item = jsonRoot.get("format");
            if (item != null && !item.isJsonNull()) {
                String format_data = item.getAsString();
                switch (format_data) {
                    case "native":
                        adBlock.format = "native";
                        break;
                    // The default label falls through to the "banner" case, so any unknown format
                    // string becomes "banner".
                    default:
                    case "banner":
                        adBlock.format = "banner";
                }
            }

            adBlock.unitHigh = AdUnit.fromJson(jsonRoot.getAsJsonObject("unit_high"));
            adBlock.unitMid = AdUnit.fromJson(jsonRoot.getAsJsonObject("unit_mid"));
            //noinspection ConstantConditions
            adBlock.unitFallback = AdUnit.fromJson(jsonRoot.getAsJsonObject(""));

            item = jsonRoot.get("use_levels");
            if (item != null && !item.isJsonNull()) {
                adBlock.useLevels = item.getAsInt();
            }

            boolean ads_disabled = AdsManager.isAdsDisabled(context);

            // Only units that exist get their id replaced. A failure here is ignored, so the block
            // is still returned with its parsed values.
            if (ads_disabled) {
                try {
                    if (adBlock.unitHigh != null) {
                        adBlock.unitHigh.unit_id = AdsManager.getFallbackUnitId();
                    }
                    if (adBlock.unitMid != null) {
                        adBlock.unitMid.unit_id = AdsManager.getFallbackUnitId();
                    }
                    if (adBlock.unitFallback != null) {
                        adBlock.unitFallback.unit_id = AdsManager.getFallbackUnitId();
                    }
                } catch (Exception ignore) {
                }
            }

            return adBlock;
        } catch (Exception ignore) {
            return null;
        }
    }

    @Nullable
    public static AdBlock fromPrefs(Context context,
                                    String key_is_enabled,
                                    String key_format,
                                    String key_size,
                                    String key_unit_high_status,
                                    String key_unit_high,
                                    String key_unit_mid_status,
                                    String key_unit_mid,
                                    String key_unit_fallback_status,
                                    String key_unit_fallback) {

        Prefs mPrefs = Prefs.getInstance(context);

        if (!mPrefs.getBoolean(key_is_enabled, false)) {
            return null;
        }

        AdBlock adBlock = new AdBlock();

        adBlock.format = mPrefs.getStringOrDefault(key_format, "banner");

        switch (mPrefs.getInt(key_size, 1)) {
            case 1:
                adBlock.adSize = AdSize.BANNER;
                break;
            case 2:
                adBlock.adSize = AdSize.SMART_BANNER;
                break;
            case 4:
                adBlock.adSize = AdSize.LARGE_BANNER;
                break;
            case 5:
                adBlock.adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case 6:
                adBlock.adSize = null;
                break;
            default:
                return null;
        }

        // With ads disabled, all three units are built with status 1 whatever the unit preferences
        // hold, so getActiveUnitId always finds one. Native blocks use the default unit id, while
        // mid and fallback use the fallback id.
        if (AdsManager.isAdsDisabled(context)) {
            String unit_id = null;
            if ("native".equals(adBlock.format)) {
                unit_id = AdsManager.getDefaultUnitId();
            } else {
                int template = mPrefs.getInt(key_size, 1);
                switch (template) {
                    case 2: {
                        unit_id = AdsManager.decodeUnitId("");
                    }
                    break;
                    case 6: {
                        unit_id = AdsManager.decodeUnitId("");
                    }
                    break;
                    default: {
                        unit_id = AdsManager.decodeUnitId("");
                    }
                    break;
                }
            }

            adBlock.unitHigh = new AdUnit();
            adBlock.unitHigh.unit_id = unit_id;
            adBlock.unitHigh.status = 1;

            adBlock.unitMid = new AdUnit();
            adBlock.unitMid.unit_id = AdsManager.getFallbackUnitId();
            adBlock.unitMid.status = 1;

            adBlock.unitFallback = new AdUnit();
            adBlock.unitFallback.unit_id = AdsManager.getFallbackUnitId();
            adBlock.unitFallback.status = 1;

            return adBlock;
        }

        // Each unit is created only when both its id key and its status key exist. A missing
        // status reads as 0, which getActiveUnitId never selects.
        if (mPrefs.hasKey(key_unit_high) && mPrefs.hasKey(key_unit_high_status)) {
            adBlock.unitHigh = new AdUnit();
            adBlock.unitHigh.unit_id = mPrefs.getString(key_unit_high);
            adBlock.unitHigh.status = mPrefs.getInt(key_unit_high_status, 0);
        }

        if (mPrefs.hasKey(key_unit_mid_status) && mPrefs.hasKey(key_unit_mid)) {
            adBlock.unitMid = new AdUnit();
            adBlock.unitMid.unit_id = mPrefs.getString(key_unit_mid);
            adBlock.unitMid.status = mPrefs.getInt(key_unit_mid_status, 0);
        }

        if (mPrefs.hasKey(key_unit_fallback_status) && mPrefs.hasKey(key_unit_fallback)) {
            adBlock.unitFallback = new AdUnit();
            adBlock.unitFallback.unit_id = mPrefs.getString(key_unit_fallback);
            adBlock.unitFallback.status = mPrefs.getInt(key_unit_fallback_status, 0);
        }

        return adBlock;
    }

    public boolean isNative() {
        return "native".equals(format);
    }

    /**
     * For a banner, returns the shown size's height in pixels, or WRAP_CONTENT when that size
     * reports a height of zero. A native block's height comes from its template dimension, and any
     * other format gets 0.
     */
    public int getAdHeight(@NonNull Context context) {
        if ("banner".equals(format)) {
            AdSize size = getShownAdSize();
            return size.getHeight() == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.getHeightInPixels(context);
        } else if ("native".equals(format)) {
            switch (template) {
                case 2:
                    return context.getResources().getDimensionPixelSize(R.dimen.ad_native_list_size_2);
                case 3:
                    return context.getResources().getDimensionPixelSize(R.dimen.ad_native_list_size_3);
                default:
                    return context.getResources().getDimensionPixelSize(R.dimen.ad_native_list_size);
            }
        }

        return 0;
    }

    public int getAdWidth(@NonNull Context context) {
        if ("banner".equals(format)) {
            return getShownAdSize().getWidthInPixels(context);
        } else if ("native".equals(format)) {
            // Native ads span the full display width, whatever the template.
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -1;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    /** The size the ad views take: the block's own, or a standard banner when it has none. */
    @NonNull
    public AdSize getShownAdSize() {
        return adSize == null ? AdSize.BANNER : adSize;
    }

    /**
     * The size is stored as a view tag under source_ad_size, so code that holds only the view can
     * read which size it was built with.
     */
    public AdView createAdView(Context context) {
        AdSize size = getShownAdSize();

        AdView adView = new AdView(context);
        adView.setTag(R.id.source_ad_size, size);
        adView.setAdSize(size);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return adView;
    }

    @NonNull
    public View createView(Context context) {
        // With no active unit, a native view falls back to the safe unit id from AdsManager, while
        // a banner is returned with its unit id left unset.
        String adUnitId = getActiveUnitId();
        AdSize size = getShownAdSize();

        if ("native".equals(format)) {
            NativeAdTemplateView nativeView = new NativeAdTemplateView(context, template);
            nativeView.setTag(R.id.source_ad_size, size);
            nativeView.setAdUnitId(adUnitId == null ? AdsManager.getSafeUnitId(context) : adUnitId);
            return nativeView;
        }

        BaseAdView adView = createAdView(context);
        if (adUnitId != null) {
            adView.setAdUnitId(adUnitId);
        }

        return adView;
    }

    @Nullable
    public String getActiveUnitId() {
        // Returns the first unit with status 1 and a non-null id. For example, with high at status
        // 0 and mid at status 1 with an id, mid's id is returned even when fallback is also
        // active.
        if (unitHigh != null && unitHigh.status != null && unitHigh.unit_id != null && unitHigh.status == 1) {
            return unitHigh.unit_id;
        }
        if (unitMid != null && unitMid.status != null && unitMid.unit_id != null && unitMid.status == 1) {
            return unitMid.unit_id;
        }
        if (unitFallback != null && unitFallback.status != null && unitFallback.unit_id != null && unitFallback.status == 1) {
            return unitFallback.unit_id;
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
            "adSize=" + adSize +
            ", format=" + format +
            ", template=" + template +
            ", isAdaptive=" + isAdaptive +
            ", unit_high=" + unitHigh +
            ", unit_mid=" + unitMid +
            "" + unitFallback +
            ", use_levels=" + useLevels +
            ", pos_on_list=" + posOnList +
            '}';
    }

    @NonNull
    public String buildCacheKey() {
        // Joins the base cache key, the class name, each field's string form and the hex hashCode.
        // A null size adds nothing, and a null format adds "BANNER".
        String key = cacheKey() + AdBlock.class.getName();
        key += adSize != null ? adSize.toString() : "";
        key += format != null ? format : "BANNER";
        key += template;
        key += unitFallback;
        key += unitMid;
        key += unitHigh;
        key += useLevels;
        key += posOnList;
        key += Integer.toHexString(hashCode());

        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdBlock adBlock = (AdBlock) o;
        // posOnList takes part in equality but is left out of hashCode. Objects that are equal
        // still hash alike, and blocks that differ only in position share a bucket. isAdaptive and
        // padding are not compared.
        return template == adBlock.template &&
            posOnList == adBlock.posOnList &&
            Objects.equals(adSize, adBlock.adSize) &&
            Objects.equals(unitHigh, adBlock.unitHigh) &&
            Objects.equals(unitMid, adBlock.unitMid) &&
            Objects.equals(unitFallback, adBlock.unitFallback) &&
            Objects.equals(useLevels, adBlock.useLevels) &&
            Objects.equals(format, adBlock.format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unitHigh, unitMid, unitFallback, adSize, format, template, useLevels);
    }

    @Override
    public int stableHash() {
        // Hashes the full cache key, so it changes whenever any field in that key changes.
        return buildCacheKey().hashCode();
    }

    @Override
    public long stableKey() {
        // Mixes in hashCode, so any change to the unit or size fields gives a new key.
        return (typeKey() + unitHigh + unitMid + unitFallback + adSize + format + useLevels + posOnList + hashCode()).hashCode();
    }
}
