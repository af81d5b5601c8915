/*
 * Loads rewarded, interstitial and banner ads through dedicated loaders, all built around one
 * config made from the given unit id. Each request method builds its loader at once on the calling
 * thread from the shared config, the request info, the inherited d and the caller's listener, then
 * hands the load step to l_2.a as a Runnable. Rewarded and interstitial loaders are put into b
 * keyed by placement id only after their load reports success. Banner loads pass no callback and
 * are not stored.
 */
package ads.unity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import cache.AdCache;
import config.AdConfigHolder;
import loader.BannerAdLoader;
import loader.InterstitialAdLoader;
import loader.RewardedAdLoader;
import request.AdLoadCallback;
import request.AdRequestInfo;
import adunit.AdUnitConfig;

public class UnityScarAdapter extends k_2 implements f_2 {
    private AdConfigHolder config;

    public UnityScarAdapter(d_2<m_2> gmaAdsFactory, String unitId) {
        super(gmaAdsFactory);
        // The same config instance is shared by the AdCache and every loader this adapter creates.
        config = new AdConfigHolder(new AdUnitConfig(unitId));

        a = new AdCache(config);
    }

    @Override
    public void e(Context context, final AdRequestInfo requestInfo, i_2 listener) {
        final RewardedAdLoader loader = new RewardedAdLoader(context, config, requestInfo, d, listener);
        l_2.a(new Runnable() {
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Reached only on a successful load, so a failed load stores nothing under
                        // this placement id.
                        b.put(requestInfo.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, final AdRequestInfo requestInfo, h_2 listener) {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context, config, requestInfo, d, listener);
        l_2.a(new Runnable() {
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        b.put(requestInfo.getPlacementId(), loader);
                    }
                });
            }
        });
    }
    @Override
    public void g(Context context, RelativeLayout parentLayout, final AdRequestInfo requestInfo, int width, int height, com.unity3d.scar.adapter.common.g_2 listener) {
        final BannerAdLoader loader = new BannerAdLoader(context, parentLayout, config, requestInfo, width, height, d, listener);
        l_2.a(new Runnable() {
            public void run() {
                // No callback is given, so a loaded banner is not recorded in b.
                loader.load(null);
            }
        });
    }
}
