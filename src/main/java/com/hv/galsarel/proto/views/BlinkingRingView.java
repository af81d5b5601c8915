package com.hv.galsarel.proto.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;

import app.theme.ThemeHelper;
import com.hv.galsarel.proto.prefs.PrefKeys;

/**
 * The ring behind the mini player's play icon. It blinks once for each new reference it is given
 * (a station's link), so the same station does not blink again.
 */
public class BlinkingRingView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean ringVisible = false;
    private String lastRef;

    public BlinkingRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        applyTheme();
    }

    /** Theme type 4 draws the black ring, every other theme the white one. */
    public void applyTheme() {
        ringPaint.setColor(ContextCompat.getColor(getContext(),
                ThemeHelper.getThemeMode(getContext()) != PrefKeys.THEME_BG_BLACK ? R.color.ring_white : R.color.ring_black));
        invalidate();
    }

    public void setRingVisibility(boolean visible) {
        ringVisible = visible;
        invalidate();
    }

    /**
     * Records the reference as already shown, so a later blink for it does nothing.
     */
    public void setLastTag(String ref) {
        lastRef = ref;
    }

    public void blink(String ref) {
        if (TextUtils.equals(ref, lastRef)) {
            return;
        }
        lastRef = ref;
        ObjectAnimator blink = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.2f, 1f);
        blink.setDuration(600);
        blink.setRepeatCount(2);
        blink.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringVisible) {
            float radius = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth() / 2;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
        }
    }
}
