/*
 * Theme settings screen built as a RecyclerView list fed by SettingsAdapter. buildItems fills the
 * adapter with a background picker row, a premium promo row, a grid of theme icons and, when
 * ThemeHelper.isAndroid12OrLater() is true, a dynamic-colors switch. It runs again after a theme
 * change or a network change. Picking a theme stores it in Prefs and restyles the activity,
 * toolbar and root view immediately. A background choice arrives as a fragment result under
 * request key "app_theme_dialog2" and can lead to the activity being recreated. Free themes are
 * listed in buildItems, and any other theme opens the premium promo unless the user is premium.
 */
package settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import java.util.ArrayList;

import app.contextmenu.item.CheckableMenuItemB;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.ExpandableItem;
import app.contextmenu.item.MenuItemType51;
import app.contextmenu.item.MenuItemType62;
import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType7;
import app.dialogs.ThemePickerDialog;
import app.fragments.BaseFragment;
import app.iconpicker.IconItem;
import app.iconpicker.IconsAdapter;
import app.log.Logger;
import app.premium.PremiumAlreadyDialog;
import app.premium.PremiumInfoSliderDialog;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

import analytics.AnalyticsEvent;
import events.AppInfoProperty;

public class ThemeSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient RecyclerViewHv recyclerView;
    /**
     * Created in onCreateView; onPurchaseStarted and onPurchaseFinished dereference it, so those
     * callbacks rely on the view having been created first.
     */
    private transient MenuItem loadingItem;

    /**
     * Created by the first buildItems call and reused afterwards, so rebuilding clears and refills
     * the same adapter that is attached to the RecyclerView.
     */
    transient SettingsAdapter adapter;

    /**
     * Does nothing once the fragment has no activity. Otherwise it stores the mode, restyles every
     * visible surface in place without recreating the activity, rebuilds the list so the selected
     * icon moves, and logs analytics events.
     */
    final void applyTheme(@NonNull Context context, int mode) {
        Activity activity = getActivity();
        if (activity == null) return;

        Prefs prefs = Prefs.getInstance(context);
        // Dynamic theming is switched off before the mode is stored, so the chosen fixed theme is
        // the one applied below.
        prefs.setDynamicThemeV2(false);
        prefs.setThemeV2(mode);

        ThemeHelper.applyActivityTheme(getActivity());

        int currentBg = ThemeHelper.getToolbarBgColor(activity);
        activity.getWindow().setStatusBarColor(currentBg);
        ThemeHelper.applyThemeToView(activity, activity.getWindow().getDecorView());

        ThemeHelper.applyViewTheme(toolbar, activity);
        ThemeHelper.applyToolbarStyleWithContext(toolbar, activity);

        // The root view and the toolbar both take the toolbar background colour, as does the
        // status bar above.
        rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(activity));
        toolbar.setBackgroundColor(ThemeHelper.getToolbarBgColor(activity));

        buildItems();

        // Analytics
        Logger.dispatchMessage(new AnalyticsEvent("Theme"));
        Logger.logEvent("Theme Name", ThemeHelper.getThemeDisplayName(context));

        AnalyticsEvent sEvent = new AnalyticsEvent("Theme Changed");
        sEvent.putProperty("Theme Name", ThemeHelper.getThemeDisplayName(context));
        Logger.dispatchMessage(sEvent);
    }

    final boolean isPremium() {
        return isPremiumActive();
    }

    final void showPremiumPromo() {
        PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(this,
                1, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void buildItems() {
        if (getActivity() == null) return;
        final FragmentActivity a = getActivity();
        final Prefs prefs = Prefs.getInstance(a);

        // Marks a rebuild. On the first call the adapter is not yet attached (onCreateView sets it
        // afterwards), so no change notification is needed.
        boolean isNotNew = false;
        if (adapter == null) {
            adapter = new SettingsAdapter(getActivity(), this);
        } else {
            isNotNew = true;
            adapter.clearItems();
        }

        adapter.addItem(new MenuItemType10());
        adapter.addItem(new MenuItemType7() {

            public boolean isClickable() {
                return true;
            }

            public boolean hasDivider() {
                return true;
            }

            @Override
            public Long getItemId() {
                // Stable id that the fragment result listener in onCreateView uses with
                // findViewHolderForItemId to refresh this row's summary in place.
                return 10000001L;
            }

            @Override
            public int getTitleRes() {
                return R.string.settings_background;
            }

            @Override
            public View.OnClickListener getClickListener() {
                return v -> {
                    // getParentFragmentManager throws when the fragment is not attached, so clicks
                    // after detaching are ignored.
                    if (isAdded()) {
                        new ThemePickerDialog.ThemePickerBuilder()
                                .setColor(prefs.getThemeBgResolved())
                                .setResultKey("theme_bg")
                                .show(getParentFragmentManager(), "theme_bg_color");
                    }

                };
            }

            @Override
            public String getSummaryText() {
                return ThemeHelper.getThemeBgName(getActivity());
            }
        });
        adapter.addItem(new MenuItemType29());

        // Themes available without premium
        final int[] freeThemes = {0, 4, 8, 16};

        ArrayList<IconItem> iconItems = new ArrayList<>();
        // -1 when the dynamic theme is active. No theme index is negative, so no icon is marked
        // selected; otherwise the icon equal to the stored mode is.
        int selectedPosition = ThemeHelper.isDynamicTheme(getActivity()) ? -1 : prefs.getThemeV2();

        for (int theme : freeThemes) {
            IconItem item = new IconItem();
            item.themeIndex = theme;
            item.selected = selectedPosition == theme;
            iconItems.add(item);
        }

        adapter.addItem(new MenuItemType51() {

            public boolean hasDivider() {
                return true;
            }

            @Override
            public String getIconTag() {
                final Resources res = ThemeSettingsFragment.this.getResources();
                return res.getString(R.string.tag_theme_ic_chevron_right_24dp);
            }

            @Override
            public String getSubtitle() {
                final Resources res = ThemeSettingsFragment.this.getResources();
                // The subtitle text switches between the premium and the non-premium wording on
                // every bind, so it follows the premium state without a rebuild.
                return res.getString(isPremium() ?
                        R.string.settings_theme_promo_sub_title_premium :
                        R.string.settings_theme_promo_sub_title);
            }

            @Override
            public Drawable getIcon() {
                Context context = a;
                return ContextCompat.getDrawable(context, ThemeHelper.getThemeResourceId(context,
                        R.attr.theme_ic_chevron_right_24dp));
            }

            @Override
            public int getTitleRes() {
                return R.string.more_action_theme;
            }

            @Override
            public View.OnClickListener getClickListener() {
                return v -> {
                    if (getActivity() != null) {
                        // Premium users get the already-premium dialog and others the promo;
                        // neither dialog is shown when detached.
                        if (isPremium()) {
                            PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                    ThemeSettingsFragment.this,
                                    1);
                        } else {
                            showPremiumPromo();
                        }
                    }
                };
            }
        });

        adapter.addItem(new MenuItemType62());
        // Premium theme indexes in the order they appear in the grid, after the four free ones: 24
        // icons in total.
        final int[] premiumThemes = {
                3, 1, 2, 5, 6, 7, 9, 10, 11, 12,
                13, 14, 15, 17, 18, 19, 20, 22, 21, 23
        };

        // Starts as a copy of the free items so they come first in the grid without changing
        // iconItems.
        ArrayList<IconItem> allIconItems = new ArrayList<>(iconItems);
        for (int theme : premiumThemes) {
            IconItem item = new IconItem();
            // For non-premium users each premium icon gets a crown badge and position 0, and its
            // selected flag is never set, so a premium theme still stored in prefs is not shown as
            // selected.
            item.badgeIcon = isPremium() ? 0 : R.drawable.ic_crown_outline;
            item.themeIndex = theme;
            if (isPremium()) {
                item.selected = selectedPosition == theme;
            } else {
                item.position = 0;
            }
            allIconItems.add(item);
        }

        adapter.addItem(new ExpandableItem() {
            public int getCellLayoutRes() {
                return R.layout.item_icons_grid_cell_color;
            }

            @Override
            public ArrayList<IconItem> getChildren() {
                return allIconItems;
            }

            @Override
            public IconsAdapter.OnIconClickListener getIconClickListener() {
                // For example, a non-premium tap on theme 3 finds no match in freeThemes and opens
                // the promo, while a tap on theme 8 applies it. Premium users always apply.
                return item -> {
                    if (getActivity() != null) {
                        boolean isFreeTheme = false;
                        for (int theme : freeThemes) {
                            if (item.themeIndex == theme) {
                                isFreeTheme = true;
                                break;
                            }
                        }

                        if (!isPremium() && !isFreeTheme) {
                            showPremiumPromo();
                        } else {
                            applyTheme(getActivity(), item.themeIndex);
                        }
                    }
                };
            }

            public boolean hasDivider() {
                return false;
            }
        });

        if (ThemeHelper.isAndroid12OrLater()) {
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new CheckableMenuItemB() {
                public boolean hasDivider() {
                    return true;
                }

                @Override
                public int getTitleRes() {
                    return R.string.settings_use_dynamic_colors;
                }

                @Override
                public String getSubtitle() {
                    return getResources().getString(R.string.settings_use_dynamic_colors_desc);
                }

                public boolean isClickable() {
                    return true;
                }

                @Override
                public boolean isChecked() {
                    // Read from prefs on every bind, so notifyDataSetChanged below redraws the
                    // switch with the stored value.
                    return prefs.isDynamicThemeV2();
                }

                @Override
                public CompoundButton.OnCheckedChangeListener getCheckListener(
                        CheckableLinearLayout checkableLinearLayout) {
                    // The new value is stored first, so the logged "On"/"Off" and the rebind both
                    // see it.
                    return (v, checked) -> {
                        prefs.setDynamicThemeV2(checked);
                        adapter.notifyDataSetChanged();

                        if (isAdded() && getActivity() != null) {
                            Logger.logEvent("Theme Dynamic",
                                    prefs.isDynamicThemeV2() ? "On" : "Off");
                            Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                            Logger.dispatchMessage(new AnalyticsEvent("Dynamic colors"));

                            // The activity is recreated 400 ms later. getActivity() is read again
                            // at that time, so nothing happens if the fragment has been detached
                            // meanwhile.
                            new Handler().postDelayed(() -> {
                                Activity current = getActivity();
                                if (current != null) current.recreate();
                            }, 400);
                        }
                    };
                }
            });
        }

        adapter.addItem(new MenuItemType10());
        // Only rebuilds notify the adapter; the first build is picked up by setAdapter in
        // onCreateView.
        if (isNotNew) adapter.notifyDataSetChanged();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // Rebuilds the whole list from prefs and the premium state.
        buildItems();
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Hides the toolbar loading indicator that onPurchaseStarted showed.
        loadingItem.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setup();
        toolbar.setTitle(R.string.settings_theme);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(),
                getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(v -> {
            // Navigation finishes the whole host activity rather than popping this fragment.
            if (getActivity() != null) getActivity().finish();
        });

        toolbar.setContentInsetStartWithNavigation(0);

        // Used as a loading indicator: hidden at creation, shown in onPurchaseStarted and hidden in
        // onPurchaseFinished.
        loadingItem = toolbar.getMenu().add("Loading");
        loadingItem.setVisible(false);
        loadingItem.setActionView(R.layout.layout_toolbar_loading_new);
        loadingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(R.id.recyclerTopDivider));
        ThemeHelper.applyToolbarStyle(toolbar);

        // With no item animator, rebuilding the list after a theme or switch change redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManagerHv(inflater.getContext()));

        // Must run before setAdapter, because buildItems is what creates the adapter on first use.
        buildItems();
        recyclerView.setAdapter(adapter);

        final ThemeSettingsFragment fragment = this;
        // Bound to this fragment's lifecycle, so results are delivered only while it is at least
        // started.
        getParentFragmentManager().setFragmentResultListener("app_theme_dialog2", this,
                (requestKey, result) -> {
                    boolean needRecreate = false;
                    if (result.containsKey("theme_bg")) {

                        Prefs prefs = Prefs.getInstance(fragment.getActivity());
                        int newValue = result.getInt("theme_bg");
                        // Compared against the stored value before setThemeBg overwrites it;
                        // computing this afterwards would always give false. Only a real change to
                        // 4, 6, 7 or 8 asks for a restart: re-picking 4 when 4 is stored does not.
                        boolean needAppRestart = newValue != prefs.getThemeBgResolved() && (newValue == 4 || newValue == 7 || newValue == 6 || newValue == 8);

                        prefs.setThemeBg(newValue);

                        if (fragment.isAdded() && fragment.getActivity() != null) {

                            ThemeHelper.applyNightMode(fragment.getActivity());


                            // Updates the visible summary text directly. When the row is off
                            // screen the holder is null, and getSummaryText supplies the new name
                            // on the next bind.
                            RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForItemId(
                                    10000001L);
                            if (holder != null) {
                                ((TextView) holder.itemView.findViewById(R.id.settingsItemText2))
                                        .setText(ThemeHelper.getThemeBgName(fragment.getActivity()));
                            }

                            if (fragment.getActivity() != null) {
                                Logger.logEvent("Theme Background",
                                        ThemeHelper.getThemeBgSimpleName(fragment.getActivity()));
                                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                                Logger.dispatchMessage(new AnalyticsEvent("Background"));
                            }

                            fragment.refreshToolbarTheme();
                            if (needAppRestart) {
                                needRecreate = true;
                            }

                        }
                    }

                    // needRecreate is set only inside the attached branch above, so the activity
                    // is recreated only after the fragment was seen attached.
                    if (needRecreate) {
                        fragment.getActivity().recreate();
                    }
                });

        return rootView;
    }

    @Override
    public boolean canBind() {
        return isAdded();
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();
        loadingItem.setVisible(true);
    }
}
