/*
 * Troubleshooting screen for Bluetooth, laid out the same way as the battery screen. onCreateView
 * sets up the toolbar and an empty SettingsAdapter. Each onResume runs refreshItems, which
 * re-checks BLUETOOTH_CONNECT into bluetoothPermissionMissing, clears the adapter, and adds a top
 * divider, a non-dismissible info card, a section header and the permission row. The permission
 * row reads the flag from this fragment, so the flag is set before the rows are rebuilt.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType20;
import app.fragments.BaseFragment;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

public class BluetoothProblemsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    /**
     * True when BLUETOOTH_CONNECT was denied at the last refresh; BluetoothPermissionItem picks
     * its icon and tag from it.
     */
    boolean bluetoothPermissionMissing;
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

        toolbar.setTitle(R.string.settings_bt_problems);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // Back navigation finishes the whole host activity.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        toolbar.setContentInsetStartWithNavigation(0);

        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));
        ThemeHelper.applyToolbarStyle(toolbar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item animations are off, so the full rebuild on each resume redraws without animating.
        recyclerView.setItemAnimator(null);

        adapter = new SettingsAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is re-checked on every resume, so a grant made in the dialog or in system
        // settings shows once the screen returns to the front.
        refreshItems();
    }

    private void refreshItems() {
        // Does nothing while detached, because no context is available for the permission check.
        if (getContext() == null || !isAdded()) return;

        final Context context = getContext();

        bluetoothPermissionMissing = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED;

        // Clearing before adding stops repeated resumes from stacking duplicate rows.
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

            // Reports the card as not dismissible.
            public boolean isDismissible() {
                return false;
            }

            @Override
            public int getDefaultBodyRes() {
                return R.string.settings_bt_problems_top_desc;
            }

            @Override
            public int getDefaultCardTitleRes() {
                return R.string.settings_bt_problems_top;
            }
        });

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_bt_problems_top_section;
            }
        });
        adapter.addItem(new BluetoothPermissionItem(this, context));
        // One full notify follows the clear-and-refill.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean canBind() {
        // Rows may bind only while the fragment is attached, since they read its resources.
        return isAdded();
    }

}
