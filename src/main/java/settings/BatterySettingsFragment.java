/*
 * Screen that shows the app's battery-related status and links to the matching system settings.
 * onCreateView builds the toolbar and an empty SettingsAdapter. On each onResume, refreshItems
 * re-reads battery-optimization and background-restriction state into package-visible fields,
 * rebuilds the whole item list and notifies the adapter. The row items hold a reference to this
 * fragment and read those fields and openBatterySaverSettings from it, so the fields must be set
 * before rows are created and drawn.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType20;
import app.fragments.BaseFragment;
import app.cover.VariousHelper;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

public class BatterySettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    /**
     * Set by refreshItems before the rows are built; BackgroundRestrictionsItem reads it.
     */
    boolean backgroundRestricted;
    /**
     * Set by refreshItems; BatteryOptimizeItem reads it, and refreshItems also uses it to pick the
     * Android 12+ row's icon.
     */
    boolean batteryOptimizationIgnored;
    transient private Toolbar toolbar;
    transient private RecyclerViewHv recyclerView;
    transient private SettingsAdapter adapter;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle(R.string.settings_bettery_settings_toolbar);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // Back navigation finishes the whole host activity rather than popping a fragment.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        toolbar.setContentInsetStartWithNavigation(0);

        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));
        ThemeHelper.applyToolbarStyle(toolbar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the full clear-and-refill in refreshItems redraws without change
        // animations.
        recyclerView.setItemAnimator(null);

        // The fragment acts as the adapter's BindGate; canBind below decides whether rows may
        // bind.
        adapter = new SettingsAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        // Rows are rebuilt on every resume, so changes the user made in system settings show on
        // return.
        super.onResume();
        refreshItems();
    }

    final void openBatterySaverSettings() {
        // When the helper flags the device, the battery saver screen is tried first; a failed
        // launch, or any other device, falls back to the general system settings.
        if (VariousHelper.isAggressivePowerManager(false)) {
            try {
                startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception err) {
                VariousHelper.openSystemSettings(getContext());
            }
        } else {
            VariousHelper.openSystemSettings(getContext());
        }
    }

    private void refreshItems() {
        // Returns early while detached, because no context is available to read state or
        // resources; the adapter then keeps its current items.
        if (getContext() == null || !isAdded()) return;

        final Context context = getContext();

        // Both flags are read before any row is created, because row icons and tags read them from
        // this fragment.
        batteryOptimizationIgnored = VariousHelper.isIgnoringBatteryOptimizations(context);
        backgroundRestricted = VariousHelper.isBackgroundRestricted(context);

        // Clearing first stops repeated resumes from appending duplicate rows.
        adapter.clearItems();

        adapter.addItem(createTopDivider());
        adapter.addItem(new MenuItemType20() {
            @Override
            public int getDefaultButtonTextRes() {
                return R.string.settings_advanced_warning_button;
            }

            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            public boolean isDismissible() {
                return false;
            }

            @Override
            public int getDefaultBodyRes() {
                return R.string.settings_bettery_primary_desc;
            }

            @Override
            public int getDefaultCardTitleRes() {
                return R.string.settings_bettery_top;
            }
        });

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_bettery;
            }
        });

        // On Android 12 and later, one combined row replaces the separate optimization and
        // restriction rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int resId;
            Drawable drawable;
            // If the app is not exempt and is restricted, the row gets the red warning and _red
            // text. If it is not exempt but unrestricted, it gets the yellow warning. If it is
            // exempt, it gets the green check whatever the restriction flag says.
            if (!batteryOptimizationIgnored && backgroundRestricted) {
                drawable = ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_24dp);
                resId = R.string.settings_bettery_optimize_a12plus_red;
            } else if (!batteryOptimizationIgnored && !backgroundRestricted) {
                drawable = ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_warning_yellow_24dp);
                resId = R.string.settings_bettery_optimize_a12plus_yellow;
            } else {
                drawable = ContextCompat.getDrawable(context, com.hv.galsarel.base.R.drawable.ic_check_green_24dp);
                resId = R.string.settings_bettery_optimize_v;
            }
            adapter.addItem(new BatteryOptimizeA12PlusItem(this, resId, drawable));
        } else {
            // Below Android 12, the optimization row needs a release above M (API 23), and the
            // restriction row, with its MenuItemType29 in front, needs P (API 28) or later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                adapter.addItem(new BatteryOptimizeItem(this, context));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                adapter.addItem(new MenuItemType29());
                adapter.addItem(new BackgroundRestrictionsItem(this, context, true));
            }
        }

        // Devices the helper flags get a power-save row, and other devices get an energy-info row;
        // a MenuItemType29 goes in front of either.
        if (VariousHelper.isAggressivePowerManager(true)) {
            boolean powerSaveMode = VariousHelper.isPowerSaveMode(context);
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new PowerSaveItem(this, powerSaveMode, context));
        } else {
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new EnergyInfoItem(this, context));
        }

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_more_help;
            }
        });
        adapter.addItem(new DontKillHelpItem(this));
        // One full notify follows the rebuild, because items were cleared and re-added rather than
        // changed one at a time.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean canBind() {
        // Rows may bind only while the fragment is attached, since they call getResources on it.
        return isAdded();
    }

}
