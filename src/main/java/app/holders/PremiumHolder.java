/*
 * Builds and binds a GridLayout of action cards. The constructor styles every child card once and
 * gives each the same click listener, which forwards to the bound item's callback. It also drops
 * the shortcut card below Android O and creates a badge when the login badge flag is on. bind
 * stores the item, swaps the sleep timer icon when the timer state changes, and hides the premium
 * views for premium users. It also styles the four labels' start drawables and picks the ads text.
 * BillingPrefsStore is created on the first bind and reused after that.
 */
package app.holders;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.card.MaterialCardView;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;

import app.contextmenu.item.MenuItemType36;
import app.theme.ThemeHelper;
import billing.store.BillingPrefsStore;

public class PremiumHolder extends BaseHolder {

    /**
     * The four views that are hidden once the user is premium and shown otherwise.
     */
    private final ArrayList<View> premiumViews = new ArrayList<>();
    private final GridLayout grid;
    private final AppCompatTextView themeText;
    private final AppCompatTextView iconText;
    private final AppCompatTextView shortcutText;
    private final AppCompatTextView widgetText;
    private final TextView noAdsText;
    private AppCompatTextView sleepTimerTitle;
    private View noAdsBox;
    /**
     * Stays null when the login badge flag is off at construction time.
     */
    private BadgeDrawable badge;

    /**
     * Created lazily in bind and reused by later binds of this holder.
     */
    private BillingPrefsStore premium;
    /**
     * The last bound item. The card click listener reads it at click time, not at construction.
     */
    private MenuItemType36 presenter;

    /**
     * The drawable id last set on the sleep timer title, or 0 before the first bind.
     */
    private int lastIconRes = 0;

    public PremiumHolder(View view) {
        super(view);
        // The root view itself must be the GridLayout; any other type throws ClassCastException
        // here.
        grid = (GridLayout) view;
        noAdsBox = view.findViewById(R.id.no_ads);
        noAdsText = view.findViewById(R.id.no_ads_text);
        sleepTimerTitle = view.findViewById(R.id.sleeptimerTitle);
        themeText = view.findViewById(R.id.theme_text);
        iconText = view.findViewById(R.id.icon_text);
        shortcutText = view.findViewById(R.id.shortcut_text);
        widgetText = view.findViewById(R.id.widget_text);

        premiumViews.add(view.findViewById(R.id.premium1));
        premiumViews.add(view.findViewById(R.id.premium2));
        premiumViews.add(view.findViewById(R.id.premium3));
        premiumViews.add(view.findViewById(R.id.premium4));

        if (grid.getChildCount() > 0) {
            // An 8dp margin; at density 2.0 that is 16px.
            int margin = (int) (8f * view.getContext().getResources().getDisplayMetrics().density);
            // A single listener shared by all cards. It does nothing before the first bind or when
            // the item has no callback.
            View.OnClickListener listener = v -> {
                if (presenter != null && presenter.getCallback() != null) {
                    presenter.getCallback().onClick(v);
                }
            };

            int cardColor = ThemeHelper.getCardColor(view.getContext());
            for (int index = 0; index < grid.getChildCount(); index++) {
                // Every direct child of the grid must be a MaterialCardView, otherwise the cast
                // throws.
                MaterialCardView child = (MaterialCardView) grid.getChildAt(index);
                child.setCardBackgroundColor(cardColor);
                child.setRippleColorResource(R.color.m3_app_action_button_selector);
                child.setOnClickListener(listener);

                // Width 0 with column weight 1f lets the columns share the free width equally
                // instead of sizing to their content.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                params.width = 0;
                // The margin applies only to the top and right of each card, never to the left or
                // bottom.
                params.setMargins(0, margin, margin, 0);
                child.setLayoutParams(params);
            }

            // Below API 26 the shortcut card is removed after the styling loop, so it is styled
            // but never shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ((GridLayout) view).removeView(view.findViewById(R.id.shortcut));
            }
        }

        Prefs prefs = Prefs.getInstance(view.getContext());
        // The badge is offset 27dp down and 40dp along from the top-start corner, rounded to whole
        // pixels. At density 2.0 that is 54px and 80px.
        if (prefs.isLoginBadgeOn()) {
            float density = view.getResources().getDisplayMetrics().density;

            badge = BadgeDrawable.create(view.getContext());
            badge.setBackgroundColor(Color.RED);
            badge.setBadgeTextColor(Color.WHITE);
            badge.setVerticalOffset(Math.round(27f * density));
            badge.setHorizontalOffset(Math.round(40f * density));
            badge.setBadgeGravity(Gravity.TOP | Gravity.START);
            badge.setNumber(1);
            badge.setVisible(true);
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void bind(MenuItemType36 type) {
        presenter = type;

        boolean timerRunning = type.isSleepTimerRunning();
        final int drawableId;
        if (timerRunning) {
            // A running timer gets the animated drawable; a stopped timer gets the static one.
            drawableId = R.drawable.ic_sleep_timer_zzz_24dp_animated;
        } else {
            drawableId = R.drawable.menu_ic_sleep_timer_zzz;
        }

        // Reload only when the wanted drawable changes. Re-binding a running timer then keeps its
        // animation running instead of restarting it.
        if (lastIconRes == 0 || (lastIconRes != drawableId)) {
            lastIconRes = drawableId;
            Drawable drawable = ContextCompat.getDrawable(sleepTimerTitle.getContext(), drawableId);
            sleepTimerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawable, null, null, null);

            if (drawable instanceof AnimationDrawable) {
                // start is posted so it runs on a later pass of the UI thread, after the drawable
                // has been set on the view.
                sleepTimerTitle.post(() -> ((AnimationDrawable) drawable).start());
            }
        }

        if (premium == null) {
            premium = new BillingPrefsStore(rootView.getContext());
        }
        // Premium hides all four premium views with GONE; otherwise they become VISIBLE again,
        // which undoes an earlier bind.
        boolean premiumPro = premium.isPremium();
        for (View subView : premiumViews) {
            subView.setVisibility(premiumPro ? View.GONE : View.VISIBLE);
        }

        // Each of the four labels gets the same theme_primary tint, a start drawable, start
        // padding and 10dp drawable padding. The top, right and bottom padding are read from
        // themeText for all four labels.
        themeText.setSupportCompoundDrawablesTintList(ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.getContext(), R.attr.theme_primary)));
        themeText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_palette, 0, 0, 0);
        themeText.setPadding((int) (14f * themeText.getResources().getDisplayMetrics().density), themeText.getPaddingTop(),
                themeText.getPaddingRight(), themeText.getPaddingBottom());
        themeText.setCompoundDrawablePadding((int) (10f * themeText.getResources().getDisplayMetrics().density));

        iconText.setSupportCompoundDrawablesTintList(ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.getContext(), R.attr.theme_primary)));
        iconText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rio_icon_modern, 0, 0, 0);
        // The icon label starts at 13dp while the other three start at 14dp. The cast truncates,
        // so at density 2.625, 14dp gives 36px and 13dp gives 34px.
        iconText.setPadding((int) (13f * themeText.getResources().getDisplayMetrics().density), themeText.getPaddingTop(),
                themeText.getPaddingRight(), themeText.getPaddingBottom());
        iconText.setCompoundDrawablePadding((int) (10f * themeText.getResources().getDisplayMetrics().density));

        shortcutText.setSupportCompoundDrawablesTintList(ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.getContext(), R.attr.theme_primary)));
        shortcutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_shortcut, 0, 0, 0);
        shortcutText.setPadding((int) (14f * themeText.getResources().getDisplayMetrics().density), themeText.getPaddingTop(),
                themeText.getPaddingRight(), themeText.getPaddingBottom());
        shortcutText.setCompoundDrawablePadding((int) (10f * themeText.getResources().getDisplayMetrics().density));

        widgetText.setSupportCompoundDrawablesTintList(ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.getContext(), R.attr.theme_primary)));
        widgetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_widgets, 0, 0, 0);
        widgetText.setPadding((int) (14f * themeText.getResources().getDisplayMetrics().density), themeText.getPaddingTop(),
                themeText.getPaddingRight(), themeText.getPaddingBottom());
        widgetText.setCompoundDrawablePadding((int) (10f * themeText.getResources().getDisplayMetrics().density));

        // Premium users see the no-ads string; all other users see the remove-ads string.
        noAdsText.setText(premium.isPremium()
                ? com.hv.galsarel.translations.R.string.more_action_no_ads
                : com.hv.galsarel.translations.R.string.more_action_remove_ads);
    }

}
