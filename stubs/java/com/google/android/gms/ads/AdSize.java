// A stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads), which can't
// be had here (no registry serves it). Only the sizes and members the app calls; sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "320x100_as");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_as");
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height + "_as");
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * Height is fixed at 50 here; the real SDK derives the adaptive height from the screen.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(@NonNull Context context, int width) {
        return new AdSize(width, 50);
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(@NonNull Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(@NonNull Context context) {
        return width < 0 ? context.getResources().getDisplayMetrics().widthPixels
                : Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(@NonNull Context context) {
        // Heights under 50, such as SMART_BANNER's -2, give 50 dp here, unlike the real SDK.
        return Math.round(Math.max(height, 50) * context.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
