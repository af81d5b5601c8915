/*
 * Keeps one native ad view for each type/id pair and reattaches it to whichever container asks for
 * it, so a recycled row shows the same ad instead of loading a new one. On the first request for a
 * key it builds a template view, starts an ad load that fills the view when it arrives, adds the
 * view to the container and caches it. Later requests move the cached view from its old parent
 * into the new container. destroy() sets a flag that makes late ads be discarded, and destroys
 * every cached view; both public methods are synchronized over the map and flag.
 */
package app.dash;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ads.AppAdListener;

import java.util.LinkedHashMap;

import ads.template.NativeAdTemplateView;
import app.ads2.AdsManager;
import app.theme.ThemeHelper;
import util.log.LogHelper;

public class AdCache {

    /**
     * Holder for the cached template view of one key.
     */
    public static class Entry {
        public NativeAdTemplateView view;
    }

    private final LogHelper.TagBuilder logger = LogHelper.create("DashAdapterAdCache");

    /**
     * Once set by destroy() it is never cleared, so any native ad delivered afterwards is
     * destroyed instead of shown.
     */
    private boolean destroyed = false;
    /**
     * Keys are "type_id", for example type 3 and id 7 give "3_7".
     */
    private final LinkedHashMap<String, Entry> cache = new LinkedHashMap<>();

    public synchronized void destroy() {
        destroyed = true;
        for (String key : cache.keySet()) {
            Entry entry = cache.get(key);
            if (entry != null && entry.view != null) {
                entry.view.destroy();
            }
        }
    }

    /**
     * Returns the view already attached to the container, either freshly created or taken from the
     * cache; returns null when creating it throws, and then nothing is cached, so the next call
     * tries again.
     */
    public synchronized NativeAdTemplateView getAdView(final int type, final int id, final ViewGroup container) {
        Context context = container.getContext();
        String key = type + "_" + id;
        Entry entry = cache.get(key);
        // Type 3 selects the top-media layout: a 76 dp container, template variant 2 and AdChoices
        // at the top right; every other type uses variant 4, a view filling its parent and
        // AdChoices at the top left.
        boolean topMediaPos = type == 3;

        if (topMediaPos) {
            // dp to px, e.g. density 2.0 gives 152 px; the layout params are replaced only when
            // the measured height differs.
            int adBannerHeightTop = (int) (76 * container.getResources().getDisplayMetrics().density);
            if (container.getMeasuredHeight() != adBannerHeightTop) {
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adBannerHeightTop));
            }
        }

        if (entry == null) {
            entry = new Entry();
            String adId = AdsManager.getFavoriteUnitId(container.getContext());
            try {
                NativeAdTemplateView view = new NativeAdTemplateView(context, topMediaPos ? 2 : 4);
                if (!topMediaPos) {
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                view.setAdUnitId(adId);

                entry.view = view;

                // A recycled container may still hold a template view from an earlier key; only
                // the first one found is removed.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof NativeAdTemplateView) {
                        container.removeView(child);
                        break;
                    }
                }

                AdLoader adLoader = new AdLoader.Builder(context, adId)
                        .withNativeAdOptions(
                                new NativeAdOptions.Builder()
                                        .setAdChoicesPlacement(topMediaPos ? NativeAdOptions.ADCHOICES_TOP_RIGHT : NativeAdOptions.ADCHOICES_TOP_LEFT).build())
                        .forNativeAd(nativeAd -> {
                            // The load finished after destroy(), so the ad is released instead of
                            // being put into a view.
                            if (destroyed) {
                                nativeAd.destroy();
                                return;
                            }
                            view.setNativeAd(nativeAd, new ColorDrawable(ThemeHelper.getThemeAttrColor(context, R.attr.theme_player_toolbar_bg)));
                        })
                        .withAdListener(new AppAdListener.Builder("Dash-Row-List-Banner")
                                .setLoggingTag(adId)
                                .setOnFailedAction(() -> {

                                })
                                .setOnLoadedAction(() -> {

                                }).build())
                        .build();
                // Loading is asynchronous; the view is added and cached right away and stays empty
                // until the native ad callback runs.
                adLoader.loadAd(AdsManager.createAdRequest(context));

                container.addView(view);

                cache.put(key, entry);
            } catch (Exception e) {
                return null;
            }
        } else {
            // Removes one template view left by the row's previous binding, skipping the cached
            // view if it is already in this container.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if ((child instanceof NativeAdTemplateView) && child != entry.view) {
                    container.removeView(child);
                    break;
                }
            }
            // A view that still has a parent cannot be added to another ViewGroup, so it is
            // detached first, even when that parent is this same container.
            ViewGroup parentView = (ViewGroup) entry.view.getParent();
            if (parentView != null) {
                parentView.removeView(entry.view);
            }
            container.addView(entry.view);
        }

        return entry.view;
    }

}
