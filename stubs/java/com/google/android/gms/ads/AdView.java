// A stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads), which can't
// be had here: a banner slot that stays empty.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
