/*
 * Shows a screen where the user picks the app's launcher icon from four sections of 21 tiles each,
 * then switches the home-screen entry by enabling one activity alias and disabling the rest.
 * refreshIcons builds the rows into a SettingsAdapter. The section rows keep a reference to this
 * fragment and call back into isPremium, applyIcon and showPremiumPrompt when a tile is tapped.
 * The shownPromos tracker is state shared between the fragment and those rows: a section id marked
 * there is reported as expanded. onCreateView must run before the other callbacks, because it
 * creates the toolbar, the loading menu item and the adapter they use.
 */
package settings;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.ResourceResolver;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerExtraSpaceHv;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import analytics.AnalyticsEvent;
import app.contextmenu.item.MenuItemType10;
import app.fragments.BaseFragment;
import app.iconpicker.IconItem;
import app.log.Logger;
import app.premium.PremiumInfoSliderDialog;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;
import app.cover.VariousHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Also acts as the adapter's BindGate, so the adapter can ask whether binding is still allowed.
 */
public class IconSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {
    private transient Toolbar toolbar;

    /**
     * Toolbar action that stays visible from onPurchaseStarted until onPurchaseFinished. It is
     * null until onCreateView has run.
     */
    private transient MenuItem loadingItem;

    private transient RecyclerViewHv recycler;

    /**
     * Package-visible so the section rows can call notifyItemChangedById on it. The first
     * refreshIcons call creates it.
     */
    transient SettingsAdapter adapter;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }


    /**
     * Keys are the section ids 1 to 4, the same numbers the section rows return from getItemId.
     * Nothing ever unmarks an id, so once a section is marked it stays expanded for the life of
     * this fragment.
     */
    final ShownTracker shownPromos = new ShownTracker();

    /**
     * Both accessors synchronize on the tracker instance. The private constructor means only the
     * enclosing fragment creates one.
     */
    static class ShownTracker {
        private final LinkedHashMap<Long, Boolean> states = new LinkedHashMap<>();

        private ShownTracker() {}

        /**
         * Returns false for an id that was never marked and for a stored null.
         */
        public synchronized boolean isShown(long itemId) {
            if (!states.containsKey(itemId)) return false;
            Boolean value = states.get(itemId);
            return value != null && value;
        }

        public synchronized void markShown(long itemId) {
            states.put(itemId, true);
        }
    }

    /**
     * group is a section id: 1 plain, 2 "new", 3 radio text, 4 radio icon. For example, group 3
     * with index 16 leaves only StartActivity_radio_text_16 enabled. Nothing happens unless the
     * host is an ActivityThemed.
     */
    final void applyIcon(int iconIndex, int group) {
        Context context = getActivity();
        if (context instanceof ActivityThemed) {
            ActivityThemed activityBase = (ActivityThemed) context;

            // Disable every launcher alias before enabling the chosen one
            for (int i = 0; i <= 23; i++) {
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_" + i, false);
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_new_" + i, false);
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_radio_text_" + i, false);
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_radio_icon_" + i, false);
            }
            // Index 0 in group 1 maps to the base StartActivity, not StartActivity_0, and every
            // other pair disables the base. For example, group 2 with index 0 enables
            // StartActivity_new_0.
            if (iconIndex == 0 && group == 1) {
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity", true);
            } else {
                setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity", false);
                switch (group) {
                    case 2:
                        setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_new_" + iconIndex, true);
                        break;
                    case 3:
                        setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_radio_text_" + iconIndex, true);
                        break;
                    case 4:
                        setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_radio_icon_" + iconIndex, true);
                        break;
                    // Handles group 1 and any group number other than 2, 3 or 4.
                    default:
                        setComponentEnabled(getActivity(), "com.hv.galsarel.activities.StartActivity_" + iconIndex, true);
                        break;
                }
            }

            ((GalsarelApp) activityBase.getApplication()).skipNextResume();
            // The choice is saved after the aliases are switched and before refreshIcons, which
            // reads it back through getThemeIconForGroup to mark the selected tile.
            Prefs.getInstance(context).setThemeIconForGroup(iconIndex, group);
            refreshIcons();


            Logger.dispatchMessage(new AnalyticsEvent("Icon"));
            Logger.logEvent("Icon Name", ThemeHelper.getIconName(context));
            AnalyticsEvent analyticsEvent = new AnalyticsEvent("Icon Changed");
            analyticsEvent.putProperty("Icon Name", ThemeHelper.getIconName(context));
            Logger.dispatchMessage(analyticsEvent);

        }
    }

    /**
     * Package-visible wrapper so the row classes can gate tile taps and subtitles on the premium
     * state.
     */
    final boolean isPremium() {
        return isPremiumActive();
    }

    final void showPremiumPrompt() {
        PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(this, 4, false);
    }

    /**
     * Looks up the component under this app's own package name and changes its state with
     * DONT_KILL_APP, so the running process is not killed.
     */
    private static void setComponentEnabled(Context context, String className, boolean enabled) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ComponentName cn = new ComponentName(context.getPackageName(), className);
            final int currentState = pm.getComponentEnabledSetting(cn);
            if (enabled) {
                // Writes only when the state differs. A component still in its manifest default
                // reports COMPONENT_ENABLED_STATE_DEFAULT, so it is always written explicitly the
                // first time.
                if (currentState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } else {
                if (currentState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Exception ignored) {

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshIcons() {
        if (getActivity() == null) return;

        FragmentActivity context = getActivity();
        Prefs prefs = Prefs.getInstance(context);

        boolean requireNotifyDataSetChange = true;
        // On the first call the new adapter is not yet attached; onCreateView attaches it
        // afterwards, so no change notification is needed. Later calls clear the existing rows in
        // place and notify once at the end.
        if (adapter == null) {
            adapter = new SettingsAdapter(getActivity(), this);
            requireNotifyDataSetChange = false;
        } else {
            adapter.clearItems();
        }
        // MenuItemType10 rows separate the sections. The order is promo, radio icon (group 4),
        // radio text (group 3), launcher (group 1), then new (group 2).
        adapter.addItem(new MenuItemType10());

        int selectedLauncherIcon = prefs.getThemeIconForGroup(1);
        int selectedNewIcon = prefs.getThemeIconForGroup(2);
        int selectedRadioTextIcon = prefs.getThemeIconForGroup(3);
        int selectedRadioIcon = prefs.getThemeIconForGroup(4);

        adapter.addItem(new PromoItem(this, context));

        adapter.addItem(new MenuItemType10());
        // Sets the display order of the tiles, shared by all four sections. Its 21 entries match
        // the loop bound of 21. For example, the second tile in every section is index 16.
        int[] ICON_INDEX_ARRAY = new int[]{0, 16, 8, 12, 4, 21, 22, 23, 1, 2, 3, 5, 6, 7, 9, 11, 14, 15, 17, 18, 20};
        ArrayList<IconItem> radioIcons = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int iconIndex = ICON_INDEX_ARRAY[i];
            IconItem iconObj = new IconItem();
            iconObj.themeIndex = iconIndex;
            // Resolves the mipmap by name. Index 16 gives "ic_launcher_radio_icon_16".
            iconObj.iconType = new ResourceResolver(getActivity()).getMipmapId("ic_launcher_radio_icon_" + iconIndex);
            iconObj.position = 0;
            // Non-premium users see a crown badge on every tile.
            iconObj.badgeIcon = isPremium() ? 0 : R.drawable.ic_crown_outline;
            // Selection is marked only for premium users. Otherwise no tile appears selected, even
            // if a choice is saved.
            if (isPremium()) {
                iconObj.selected = selectedRadioIcon == iconIndex;
            }
            radioIcons.add(iconObj);
        }
        adapter.addItem(new RadioIconItem(this, radioIcons));

        adapter.addItem(new MenuItemType10());
        ArrayList<IconItem> radioTextIcons = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int iconIndex = ICON_INDEX_ARRAY[i];
            IconItem iconObj = new IconItem();
            iconObj.themeIndex = iconIndex;
            iconObj.iconType = new ResourceResolver(getActivity()).getMipmapId("ic_launcher_radio_text_" + iconIndex);
            iconObj.position = 0;
            iconObj.badgeIcon = isPremium() ? 0 : R.drawable.ic_crown_outline;
            if (isPremium()) {
                iconObj.selected = selectedRadioTextIcon == iconIndex;
            }
            radioTextIcons.add(iconObj);
        }
        adapter.addItem(new RadioTextItem(this, radioTextIcons));

        adapter.addItem(new MenuItemType10());
        ArrayList<IconItem> launcherIcons = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int iconIndex = ICON_INDEX_ARRAY[i];
            IconItem iconObj = new IconItem();
            iconObj.themeIndex = iconIndex;
            iconObj.iconType = new ResourceResolver(getActivity()).getMipmapId("ic_launcher_" + iconIndex);
            iconObj.position = 0;
            iconObj.badgeIcon = isPremium() ? 0 : R.drawable.ic_crown_outline;
            if (isPremium()) {
                iconObj.selected = selectedLauncherIcon == iconIndex;
            }
            launcherIcons.add(iconObj);
        }
        adapter.addItem(new LauncherIconItem(this, launcherIcons));

        adapter.addItem(new MenuItemType10());
        ArrayList<IconItem> newIcons = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int iconIndex = ICON_INDEX_ARRAY[i];
            IconItem iconObj = new IconItem();
            iconObj.themeIndex = iconIndex;
            iconObj.iconType = new ResourceResolver(getActivity()).getMipmapId("ic_launcher_new_" + iconIndex);
            iconObj.position = 0;
            iconObj.badgeIcon = isPremium() ? 0 : R.drawable.ic_crown_outline;
            if (isPremium()) {
                iconObj.selected = selectedNewIcon == iconIndex;
            }
            newIcons.add(iconObj);
        }
        adapter.addItem(new NewIconItem(this, newIcons));

        adapter.addItem(new MenuItemType10());

        // A single full refresh, because every row was replaced.
        if (requireNotifyDataSetChange) adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list on a network change, re-reading the premium state and saved selections.
     */
    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        refreshIcons();
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Assumes onCreateView has already created loadingItem.
        loadingItem.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar and recycler are set up here before refreshIcons, and the adapter is
        // attached only after refreshIcons has created it.
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recycler = rootView.findViewById(R.id.recycler);
        recycler.setup();
        toolbar.setTitle(R.string.settings_theme_icon);

        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        toolbar.setContentInsetStartWithNavigation(0);

        // Hidden until a purchase starts. The 2 passed to setShowAsAction is
        // MenuItem.SHOW_AS_ACTION_ALWAYS, so the spinner shows in the toolbar rather than in an
        // overflow menu.
        loadingItem = toolbar.getMenu().add("Loading");
        loadingItem.setVisible(false);
        loadingItem.setActionView(R.layout.layout_toolbar_loading_new);
        loadingItem.setShowAsAction(2);

        // On tablets all four sections are marked up front, so each starts expanded.
        if (VariousHelper.isTablet(inflater.getContext())) {
            shownPromos.markShown(1L);
            shownPromos.markShown(2L);
            shownPromos.markShown(3L);
            shownPromos.markShown(4L);
        }

        ThemeHelper.hideViewOnScroll(recycler, rootView.findViewById(R.id.recyclerTopDivider));

        ThemeHelper.applyToolbarStyle(toolbar);
        // With no item animator, rebuilding the rows redraws them without change animations.
        recycler.setItemAnimator(null);
        recycler.setLayoutManager(new LinearLayoutManagerExtraSpaceHv(inflater.getContext()));
        refreshIcons();
        recycler.setAdapter(adapter);

        return rootView;
    }

    /**
     * Lets the adapter bind rows only while the fragment is attached to its activity.
     */
    @Override
    public boolean canBind() {
        return isAdded();
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();
        loadingItem.setVisible(true);
    }
}
