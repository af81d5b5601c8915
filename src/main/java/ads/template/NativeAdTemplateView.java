/*
 * A FrameLayout that inflates one of four native ad layouts in the background, chosen by a
 * template number, then binds a NativeAd's headline, body, call to action and icon into the
 * inflated NativeAdView. setNativeAd can arrive before inflation ends, so the ad and background
 * are kept in fields and onInflateFinished populates them once the child views are found. The
 * optional pending callback runs right after the views are looked up and before population.
 * destroy sets a flag that stops later inflation and population and destroys the held ad.
 * onAttachedToWindow rereads theme text colors so a reattached view follows theme changes.
 */
package ads.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.hv.galsarel.base.R;

import app.theme.ThemeHelper;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import util.log.LogHelper;

public class NativeAdTemplateView extends FrameLayout implements AsyncLayoutInflater.OnInflateFinishedListener {

    private final LogHelper.TagBuilder log = LogHelper.create("ListTemplateView");

    /**
     * Run once when inflation finishes, then cleared; destroy also clears it so it never runs
     * after destruction.
     */
    private Runnable pendingCallback = null;
    private boolean destroyed = false;

    private NativeAdView adView;
    private NativeAd nativeAd;
    private TextView headlineView;
    private TextView adNotificationView;
    private TextView bodyView;
    private ImageView iconView;
    private TextView ctaView;
    private int template;
    /**
     * Theme text color recorded at the last attach; 0 means no attach yet, so the first attach
     * only records the color without repainting.
     */
    private int appliedTextColor = 0;
    /**
     * 0 means no custom color, so a caller cannot force the color value 0 through
     * setHeadlineTextColor.
     */
    private int headlineTextColor = 0;
    private ColorDrawable background;
    private String unitId;

    public NativeAdTemplateView(@NonNull Context context, int template) {
        super(context);
        this.template = template;
        inflateLayout(context);
    }

    public NativeAdTemplateView(@NonNull Context context, @Nullable Runnable pendingCallback, int template) {
        super(context);
        this.pendingCallback = pendingCallback;
        this.template = template;
        inflateLayout(context);
    }

    private void inflateLayout(@NonNull Context context) {
        // Templates 2, 3 and 4 pick their own layouts; any other value, including 1, keeps this
        // default list layout.
        int layout = R.layout.layout_native_ad_template_list;
        switch (template) {
            case 2:
                layout = R.layout.layout_native_ad_template_list_2;
                break;
            case 3:
                layout = R.layout.layout_native_ad_template_list_3;
                break;
            case 4:
                layout = R.layout.item_dash_ad_content;
                break;
        }
        // Inflation is asynchronous, so every child view field stays null until onInflateFinished
        // runs.
        new AsyncLayoutInflater(context)
                .inflate(layout, this, this);
    }

    /**
     * Needs adView, headlineView and adNotificationView in the inflated layout; the CTA, body and
     * icon views are optional and are skipped when a layout lacks them.
     */
    private void populateAd() {
        if (destroyed || nativeAd == null) {
            return;
        }

        NativeAd nativeAd = this.nativeAd;

        // Set other ad assets.
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();

        adView.setHeadlineView(headlineView);
        if (ctaView != null) {
            adView.setCallToActionView(ctaView);
            ctaView.setText(cta);
        }
        if (bodyView != null) {
            adView.setBodyView(bodyView);
            bodyView.setBackgroundColor(Color.TRANSPARENT);
            bodyView.setText(body);
        }
        if (iconView != null) {
            adView.setIconView(iconView);
            iconView.setBackground(background);
        }
        // A nonzero custom headline color set before inflation is applied here, overriding the
        // layout's color.
        if (headlineTextColor != 0) {
            headlineView.setTextColor(headlineTextColor);
        }
        headlineView.setBackgroundColor(Color.TRANSPARENT);
        headlineView.setText(headline);
        adNotificationView.setTextColor(Color.WHITE);

        // Template 3 shows the first ad image in place of the icon.
        if (iconView != null && icon != null) {
            // The icon must still be non-null for template 3; if the image list is empty or its
            // first entry is null, the icon view keeps no drawable.
            if (template == 3) {
                if (nativeAd.getImages().size() > 0) {
                    NativeAd.Image image = nativeAd.getImages().get(0);
                    if (image != null) {
                        iconView.setImageDrawable(image.getDrawable());
                    }
                }
            } else {
                iconView.setImageDrawable(icon.getDrawable());
            }
        }

        invalidate();
        requestLayout();

        // Called last, after every asset view is registered and filled, so the ad is attached to
        // fully bound views.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onInflateFinished(@NonNull View view, int layoutResourceId, @Nullable ViewGroup parent) {
        // If destroy ran while inflation was pending, the inflated view is dropped and never
        // added.
        if (destroyed) {
            return;
        }

        // AsyncLayoutInflater uses the parent only for layout params and does not attach the
        // result, so it is added here by hand.
        addView(view);

        adView = view.findViewById(R.id.native_ad_view);
        headlineView = view.findViewById(R.id.headline);
        bodyView = view.findViewById(R.id.body);
        iconView = view.findViewById(R.id.icon);
        ctaView = view.findViewById(R.id.cta);
        adNotificationView = view.findViewById(R.id.ad_notification_view);

        if (pendingCallback != null && !destroyed) {
            pendingCallback.run();
        }
        pendingCallback = null;

        // Covers an ad passed to setNativeAd before inflation finished.
        if (nativeAd != null) {
            populateAd();
        }

    }

    public void destroy() {
        destroyed = true;
        pendingCallback = null;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * If inflation has not finished, the stored ad and background are applied later by
     * onInflateFinished.
     */
    public void setNativeAd(@NonNull NativeAd nativeAd, @NonNull ColorDrawable background) {
        this.nativeAd = nativeAd;
        this.background = background;
        // A null adView means inflation is still running; the stored ad is applied in
        // onInflateFinished.
        if (adView == null) {
            return;
        }
        populateAd();
    }

    public TextView getHeadlineView() {
        return headlineView;
    }

    public int getTemplate() {
        return template;
    }

    @Nullable
    public String getUnitId() {
        return unitId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Template 4 is left out of theme text recoloring.
        if (template != 4) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int color = app.theme.ThemeHelper.getThemeAttrColor(parent.getContext(), R.attr.theme_text_compat);
                // Example: on the first attach appliedTextColor is 0, so the color is only stored;
                // if the view is detached, the theme's text color changes, and it is reattached,
                // the colors differ and the headline and body are repainted.
                if (appliedTextColor != 0 && appliedTextColor != color) {
                    headlineView.setTextColor(color);
                    if (bodyView != null) {
                        bodyView.setTextColor(app.theme.ThemeHelper.getThemeAttrColor(parent.getContext(), R.attr.theme_text_second));
                    }
                }
                appliedTextColor = color;
            }
        }
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setHeadlineTextColor(int color) {
        this.headlineTextColor = color;
        // Before inflation only the field is set; populateAd applies it later.
        if (headlineView != null) {
            if (color != 0)
                headlineView.setTextColor(color);
        }
    }
}
