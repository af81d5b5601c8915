/*
 * Static helpers that smooth over Android version differences and reach into framework widgets.
 * The setEdgeGlowColor overloads use reflection to find the overscroll EdgeEffect objects of a
 * RecyclerView, of ViewPagerHv's parent pager class, or of a scrolling View. Each one is passed to
 * setEdgeColor, which uses the public API on Lollipop and later and tints private drawables before
 * that. Other helpers choose the right API call for alarms and HTML, tint the overflow button once
 * it exists, and wrap theme, orientation and font lookups.
 */
package com.hv.galsarel.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.views.ViewPagerHv;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.Logger;

public class SystemCompat {

    /**
     * Any failure, including a null edge, is swallowed and the edge keeps its old color. Below
     * Lollipop, SRC_IN keeps each drawable's alpha shape but replaces its color.
     */
    private static void setEdgeColor(EdgeEffect edge, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edge.setColor(color);
            } else {
                Field mEdge = EdgeEffect.class.getDeclaredField("mEdge");
                Field mGlow = EdgeEffect.class.getDeclaredField("mGlow");
                mEdge.setAccessible(true);
                mGlow.setAccessible(true);
                Drawable mEdgeDrawable = ((Drawable) mEdge.get(edge));
                Drawable mGlowDrawable = ((Drawable) mGlow.get(edge));
                mEdgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mGlowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mEdgeDrawable.setCallback(null); // free up any references
                mGlowDrawable.setCallback(null); // free up any references
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The ensure methods are invoked first so the glow fields read below hold instances. The first
     * missing method or field silently ends the attempt, and edges colored before that keep the
     * new color.
     */
    public static void setEdgeGlowColor(@NonNull RecyclerView view, @ColorInt int color) {
        try {
            String names[] = {
                    "ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"
            };
            // Force creation of 4 EdgeEffect instances
            for (String name : names) {
                Method method = RecyclerView.class.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(view);
            }
            names = new String[]{
                    "mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"
            };

            for (String name : names) {
                Field field = RecyclerView.class.getDeclaredField(name);
                field.setAccessible(true);
                setEdgeColor((EdgeEffect) field.get(view), color);
            }
        } catch (Exception ignore) {
        }
    }

    public static void setEdgeGlowColor(ViewPagerHv view, @ColorInt int color) {
        try {
            // getDeclaredField sees only fields declared on that exact class, so the pager fields
            // are looked up on ViewPagerHv's superclass. Each holds an EdgeEffectCompat wrapper
            // whose inner mEdgeEffect is read from the wrapper's runtime class.
            Class viewPagerClass = ViewPagerHv.class.getSuperclass();
            Field mEdgeLeft = viewPagerClass.getDeclaredField("mLeftEdge");
            Field mEdgeRight = viewPagerClass.getDeclaredField("mRightEdge");
            mEdgeLeft.setAccessible(true);
            mEdgeRight.setAccessible(true);
            EdgeEffectCompat leftEdge = (EdgeEffectCompat) mEdgeLeft.get(view);
            EdgeEffectCompat rightEdge = (EdgeEffectCompat) mEdgeRight.get(view);
            Field mEdgeLeftEdgeEffect = leftEdge.getClass().getDeclaredField("mEdgeEffect");
            Field mEdgeRightEdgeEffect = rightEdge.getClass().getDeclaredField("mEdgeEffect");
            mEdgeLeftEdgeEffect.setAccessible(true);
            mEdgeRightEdgeEffect.setAccessible(true);
            setEdgeColor((EdgeEffect) mEdgeLeftEdgeEffect.get(leftEdge), color);
            setEdgeColor((EdgeEffect) mEdgeRightEdgeEffect.get(rightEdge), color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEdgeGlowColor(View view, @ColorInt int color) {
        try {
            // Lookup uses only the view's exact runtime class, so a subclass of the class that
            // declares these fields finds nothing and the call does nothing.
            Class viewClass = view.getClass();
            Field mEdgeGlowTop = viewClass.getDeclaredField("mEdgeGlowTop");
            Field mEdgeGlowBottom = viewClass.getDeclaredField("mEdgeGlowBottom");
            mEdgeGlowTop.setAccessible(true);
            mEdgeGlowBottom.setAccessible(true);
            setEdgeColor((EdgeEffect) mEdgeGlowTop.get(view), color);
            setEdgeColor((EdgeEffect) mEdgeGlowBottom.get(view), color);
        } catch (Exception e) {
            //ignore
        }
    }

    private final static AtomicInteger idCounter = new AtomicInteger(1);

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * On Marshmallow and later the alarm also fires during Doze idle; earlier versions fall back
     * to setExact.
     */
    public static void setExactAlarm(AlarmManager manager, int type, long triggerAtTime, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
        } else {
            manager.setExact(type, triggerAtTime, operation);
        }
    }

    /**
     * alpha uses the 0 to 255 scale and affects the image drawable only, not the background.
     */
    public static void setImageViewAlpha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    /**
     * The start slot puts the drawable on the left in LTR layouts and on the right in RTL; a
     * resource id of 0 leaves a slot empty.
     */
    public static void setTextViewLeftDrawableRtl(TextView textView, int drawable) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    public static void setTextViewLeftDrawableRtl(TextView textView, Drawable drawable) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * A global layout listener searches the decor view for views whose content description matches
     * AppCompat's overflow text. While nothing matches it stays registered and retries on each
     * layout. After the first match it tints the AppCompatImageView matches and removes itself, so
     * buttons created later are not tinted.
     */
    private static void tintOverflowButton(final Activity activity, final PorterDuffColorFilter filter) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                if (outViews.isEmpty()) {
                    return;
                }
                for (View outView : outViews) {
                    if (outView instanceof AppCompatImageView) {
                        ((AppCompatImageView) outView).setColorFilter(filter);
                    }
                }
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

   public static void fixOverflowButtonColor(final Activity activity) {
      // On Lollipop and later this does nothing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Opaque white, applied with SRC_IN.
            tintOverflowButton(activity, new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * This sets sensor-driven rotation rather than restoring whatever orientation was requested
     * before the lock.
     */
    public static void unLockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Resolves actionBarSize through references and converts it to whole pixels with the display
     * density, e.g. 56dp at density 2.0 gives 112. Returns 0 if the theme lacks the attribute.
     */
    public static int getToolbarSize(Activity activity) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Only the same listener instance that was added is removed, which is why
        // tintOverflowButton passes this.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the block spacing of the older single-argument call.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * On any failure the resource id and error are logged at INFO severity and null is returned,
     * so callers must handle null.
     */
    public static Typeface getFontSafe(Context context, int res) {
        try {
            return ResourcesCompat.getFont(context, res);
        } catch (Exception ex) {
            Logger.log("SystemCompat.getFontSafe: font res=" + res);
            Logger.logError(ex, Severity.INFO);
            return null;
        }
    }

    /**
     * Sets the transition of an activity that has just opened (enter animates it in) or has just
     * finished (exit animates it out).
     */
    public static void overrideTransition(Activity activity, boolean opening, int enter, int exit) {
        // 0 for the other side means that half of the transition has no animation.
        if (opening) {
            activity.overridePendingTransition(enter, 0);
        } else {
            activity.overridePendingTransition(0, exit);
        }
    }
}
