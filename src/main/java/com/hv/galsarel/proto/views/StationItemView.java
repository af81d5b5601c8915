/*
 * Shows one station row: an inflated layout with a logo, name, subtitle, favourite star and
 * optional left and right action slots, plus a thin highlight line along the bottom. Callers
 * configure it through chainable setters that only store values, then call bind() to push those
 * values into the child views. The setters therefore have no visible effect until bind runs. The
 * action slots are filled from layout attributes at construction or later by setActionViewLayout,
 * and bind attaches their click listeners. Drawing is enabled only while the row is highlighted,
 * and onSizeChanged keeps the bottom line's rectangle matched to the view size.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.FavStarImage;

import app.image.ImageLoader;

import app.storage.Station;

import app.theme.ThemeHelper;

public class StationItemView extends FrameLayout {

    private ConstraintLayout root;
    private ImageViewLogo logo;
    private TextView nameView;
    private FavStarImage favStar;
    private TextView subtitleView;

    private FrameLayout actionFrame;
    private View actionView;
    private FrameLayout actionLeftFrame;
    private View actionViewLeft;
    private FrameLayout playIconOverlay;
    private CheckableLinearLayout mainView;
    private View overlayIconLeft, overlayIconRight;

    private int primaryTextColor;
    private int secondaryTextColor;

    private View.OnClickListener actionClickListener;
    private View.OnClickListener leftActionClickListener;

    private ImageLoader logoLoader;
    private CharSequence name;
    private CharSequence subtitle;
    private String logoUrl;
    private Drawable placeholderLogo;
    private boolean hqAvailable = false;
    private int mode = 0;
    private boolean showPlayIcon = false;
    private boolean highlighted = false;

    private final RectF outlineBounds = new RectF(0, 0, 0, 0);
    private float density = 0.0f;
    private float inset = 0.0f;
    private Paint outlinePaint;

    private Context context;
    private LayoutInflater inflater;
    private boolean checkText = false;

    public StationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Keeps focus from reaching the children, so the row takes focus as a single item.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.context = context;
        inflater = LayoutInflater.from(context);
        logoLoader = ImageLoader.get(this.context.getApplicationContext());
        // Inflated with attachToRoot false and added explicitly below, so root holds the layout's
        // own root view and becomes a child of this frame.
        root = (ConstraintLayout) inflater.inflate(R.layout.layout_station_item_view, this, false);

        nameView = root.findViewById(R.id.stationName);
        subtitleView = root.findViewById(R.id.stationInfo);
        logo = root.findViewById(R.id.logo);
        actionFrame = root.findViewById(R.id.action);
        actionLeftFrame = root.findViewById(R.id.actionLeft);
        playIconOverlay = root.findViewById(R.id.playIconOverlay);
        mainView = root.findViewById(R.id.main);
        favStar = root.findViewById(R.id.favStar);
        // Requires the play overlay to have at least two children; bind toggles the first two
        // together from showPlayIcon.
        overlayIconLeft = playIconOverlay.getChildAt(0);
        overlayIconRight = playIconOverlay.getChildAt(1);

        addView(root);

        placeholderLogo = ContextCompat.getDrawable(this.context, R.drawable.logo_placeholder);

        primaryTextColor = ThemeHelper.getThemeColor(
                this.context,
                R.attr.theme_icon_tint_color
        );

        secondaryTextColor = ThemeHelper.getThemeColor(
                this.context,
                R.attr.theme_text_second
        );

        // Density is later used as the height of the highlight line, which makes the line one dp
        // thick.
        this.density = context.getResources().getDisplayMetrics().density;
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(ThemeHelper.getDividerColor(context));

        int actionId = 0;
        int actionIdLeft = 0;
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,R.styleable.StationItemView);
            actionId = styledAttrs.getResourceId(R.styleable.StationItemView_actionViewLayout,0);
            actionIdLeft = styledAttrs.getResourceId(R.styleable.StationItemView_actionLeftViewLayout,0);
            styledAttrs.recycle();
        }

        // A resource id of 0 means the attribute was absent; the slot is then set to GONE so it
        // takes no space.
        if (actionId != 0) {
            actionView = inflater.inflate(actionId,actionFrame, false);
            actionFrame.addView(actionView);
            actionFrame.setVisibility(VISIBLE);
        } else {
            actionFrame.setVisibility(GONE);
        }

        if (actionIdLeft != 0) {
            actionViewLeft = inflater.inflate(actionIdLeft,actionLeftFrame, false);
            actionLeftFrame.addView(actionViewLeft);
            actionLeftFrame.setVisibility(VISIBLE);
        } else {
            actionLeftFrame.setVisibility(GONE);
        }
    }

    private void onViewClicked(View v) {
        performClick();
    }

    public void bind() {
        // Mode 0 is the title style: normal text colour, no play indicator and a logo that cannot
        // be clicked. Any other mode uses the accent colour and a clickable logo.
        boolean isTitle = mode == 0;

        int titleTextColor = isTitle ?
                ThemeHelper.getThemeColor(getContext(), R.attr.theme_text) :
                ThemeHelper.getThemeColor(getContext(), R.attr.theme_primary_accent);

        // With checkText set, setText is skipped when the text is unchanged, so an identical name
        // does not trigger a text update.
        if (checkText) {
            if (!TextUtils.equals(nameView.getText(), name)) {
                nameView.setText(name);
            }
        } else {
            nameView.setText(name);
        }
        nameView.setTextColor(titleTextColor);
        // A null or empty subtitle hides the line completely; the text is only written when the
        // line is shown.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        if (subtitleView.getVisibility() == VISIBLE) {
            subtitleView.setText(subtitle);
        }

        // Listeners are reapplied on every bind, so a null listener clears the one set earlier.
        actionFrame.setOnClickListener(actionClickListener);
        actionLeftFrame.setOnClickListener(leftActionClickListener);

        int visibility = showPlayIcon ? VISIBLE : GONE;
        overlayIconLeft.setVisibility(visibility);
        overlayIconRight.setVisibility(visibility);

        // The placeholder goes in first, so the previous logo is replaced at once while the loader
        // fetches the image for the new URL.
        logo.setImageDrawable(placeholderLogo);
        logo.setShowBgColor(true);

        logo.setPlayIndicatorVisible(!isTitle);

        logoLoader.loadStationLogo(logo, logoUrl);

        if (isTitle) {
            logo.setOnClickListener(null);
            logo.setClickable(false);
            logo.setFocusable(false);
            logo.setFocusableInTouchMode(false);
        } else {
            logo.setClickable(true);
            logo.setFocusable(true);
            logo.setFocusableInTouchMode(true);

            // A tap on the logo is forwarded as a click on the whole row through performClick.
            logo.setOnClickListener(this::onViewClicked);
        }
    }

    /**
     * FrameLayout skips onDraw while willNotDraw is true, so drawing is enabled only when the
     * bottom line is needed. invalidate runs only when the flag actually changes.
     */
    public StationItemView setHighlighted(boolean highlighted) {
        boolean invalidate = this.highlighted != highlighted;
        this.highlighted = highlighted;
        setWillNotDraw(!highlighted);
        if (invalidate) {
            invalidate();
        }
        return this;
    }

    /**
     * Copies only the name, small logo URL and HQ flag; the subtitle keeps its previous value and
     * must be set separately.
     */
    public StationItemView setStation(Station station) {
        this.name = station.name;
        this.logoUrl = station.logo_small;
        this.hqAvailable = station.isHQAvailable();
        return this;
    }

    public StationItemView setShowPlayIcon(boolean showPlayIcon) {
        this.showPlayIcon = showPlayIcon;
        return this;
    }

    public View getActionFrame() {
        return actionFrame;
    }

    public View getActionLeftFrame() {
        return actionLeftFrame;
    }

    public View getActionView() {
        return actionView;
    }

    public View getActionViewLeft() {
        return actionViewLeft;
    }

    public View getMainView() {
        return mainView;
    }

    public View getPlayIconOverlay() {
        return playIconOverlay;
    }

    public FavStarImage getPrimaryAction() {
        return favStar;
    }

    public StationItemView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public StationItemView setLeftActionClickListener(View.OnClickListener leftActionClickListener) {
        this.leftActionClickListener = leftActionClickListener;
        return this;
    }

    public StationItemView setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public StationItemView setActionClickListener(View.OnClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public StationItemView setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public StationItemView setName(CharSequence name) {
        this.name = name;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlighted) {
            canvas.drawRect(outlineBounds,outlinePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds a bottom strip one density unit tall. For example, h 200 at density 2 gives top
        // 198 and bottom 200, and inset trims both horizontal ends.
        outlineBounds.top = h - density;
        outlineBounds.left = 0 + inset;
        outlineBounds.right = w - inset;
        outlineBounds.bottom = h;
    }

    /**
     * Adds the inflated view to the right slot without removing earlier children, and actionView
     * refers to the latest one. Passing 0 only hides the slot.
     */
    public void setActionViewLayout(int layout) {
        if (layout != 0) {
            actionView = inflater.inflate(layout, actionFrame, false);
            actionFrame.addView(actionView);
            actionFrame.setVisibility(VISIBLE);
        } else {
            actionFrame.setVisibility(GONE);
        }
    }
}
