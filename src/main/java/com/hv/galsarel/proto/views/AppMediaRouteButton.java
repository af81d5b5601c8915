/*
 * Recolours the cast route button to the theme's toolbar button colour as soon as it is built. It
 * reaches two private fields of MediaRouteButton by reflection, the button tint list and the
 * remote indicator drawable, and tints each one. The two steps are wrapped separately, so a
 * missing or inaccessible field is only logged and the other step still runs.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.core.graphics.drawable.DrawableCompat;

import logging2.Logger;

import java.lang.reflect.Field;

import app.theme.ThemeHelper;

public class AppMediaRouteButton extends MediaRouteButton {

    public AppMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint(attrs);
    }

    private void applyTint(AttributeSet attrs) {

        int tintColor = ThemeHelper.getToolbarButtonColor(getContext());

        try {
            // For this class, the superclass of the runtime class is MediaRouteButton, and
            // getDeclaredField finds only fields declared there, not inherited ones.
            Field buttonTint = getClass().getSuperclass().getDeclaredField("mButtonTint");
            buttonTint.setAccessible(true);
            buttonTint.set(this, ColorStateList.valueOf(tintColor));
        } catch (Exception e) {
            Logger.logError(e, "AppMediaRouteButton.refreshTint: "+e);
        }

        try {
            Field remoteIndicator = getClass().getSuperclass().getDeclaredField("mRemoteIndicator");
            remoteIndicator.setAccessible(true);
            Drawable drawable = (Drawable)remoteIndicator.get(this);
            // mutate() gives this button its own drawable state, so the tint does not spread to
            // other holders of the same drawable.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(tintColor));
        } catch (Exception e) {
            Logger.logError(e, "AppMediaRouteButton.refreshTint: "+e);
        }

        refreshDrawableState();
    }
}
