// A stand-in for Google Mobile Ads' AdActivity (play-services-ads), which can't be had here.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
