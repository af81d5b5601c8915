package com.hv.galsarel.proto.ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feed.items.AdBlock;

/**
 * One list position's ad: the view its block made, and the state of its load. Opening it asks the
 * view for an ad; the ad SDK is a stand-in here that fills no slot, so an open load fails.
 */
public class AdHolder {

    public interface OnViewChangedListener {
        void onViewChanged(@NonNull View ad);
    }

    @NonNull
    public final View view;
    @Nullable
    public final AdBlock block;
    public final int position;

    private boolean opened;
    private boolean loaded;
    private boolean failed;
    @Nullable
    private Runnable onLoaded;
    @Nullable
    private Runnable onError;
    @Nullable
    private OnViewChangedListener onViewChanged;

    public AdHolder(@NonNull View view, @Nullable AdBlock block, int position) {
        this.view = view;
        this.block = block;
        this.position = position;
    }

    @NonNull
    public View getAdView() {
        return view;
    }

    @Nullable
    public AdBlock getAdBlock() {
        return block;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasFailed() {
        return failed;
    }

    /**
     * A block with a fallback unit may show the non-personalised fallback.
     */
    public boolean isFallbackEnabled() {
        return block != null && block.unitFallback != null;
    }

    public void setOnLoadedListener(@Nullable Runnable listener) {
        onLoaded = listener;
    }

    public void setOnErrorListener(@Nullable Runnable listener) {
        onError = listener;
    }

    public void setOnViewChangedListener(@Nullable OnViewChangedListener listener) {
        onViewChanged = listener;
    }

    public void open() {
        opened = true;
        // No ad SDK serves this slot (stand-in), so the load ends in failure.
        failed = true;
        if (onError != null) onError.run();
    }

    /**
     * Loads the ad again when it was opened before.
     */
    public void refresh() {
        if (opened) {
            loaded = false;
            failed = false;
            open();
        }
    }
}
