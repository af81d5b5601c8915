/*
 * Builds the advanced playback settings screen: a toolbar and a list whose rows (Bluetooth
 * headset, becoming noisy, audio focus, stop instead of volume down, ducking volume) each read and
 * write Prefs themselves. Rows call back into the fragment to redraw specific rows by item id or
 * to redraw every other AdvancedSettingsFragment in the same fragment manager, since some rows are
 * enabled only depending on others. A fragment result listener stores the ducking volume sent back
 * in a result bundle and then redraws the list.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import java.util.List;

import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType12;
import app.cover.SafeCast;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.fragments.BaseFragment;
import app.log.Logger;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;
import util.log.LogHelper;

public class AdvancedSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {
    private transient Toolbar toolbar;
    private transient RecyclerViewHv recycler;
    private transient NavigationListener navigationHost;
    private transient Prefs prefs;

    private final LogHelper.TagBuilder logger = LogHelper.create("UserSettingsAdvanced");

    /**
     * Redraws only the rows whose item ids are given, looking each up through the adapter; ids not
     * in the list (index -1) are skipped. For example, ids 1 and 2 refresh the ducking volume and
     * stop-instead rows, whose enabled state depends on other toggles.
     */
    final void notifyItemsChangedById(long... ids) {
        if (recycler != null && recycler.getAdapter() instanceof SettingsAdapter) {
            SettingsAdapter adapter = (SettingsAdapter) recycler.getAdapter();
            for (long id : ids) {
                int position = adapter.indexOfId(id);
                if (position > -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Redraws the whole list of every other instance of this fragment held by the same fragment
     * manager, so copies on the back stack show the new preference values; it does nothing once
     * the fragment is no longer added.
     */
    final void refreshSiblingFragments() {
        if (!isAdded() || getFragmentManager() == null) {
            return;
        }
        String current = toString();
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // The current instance is skipped by comparing toString results, because its own
                // rows are refreshed by the caller.
                if (fragment instanceof AdvancedSettingsFragment && !fragment.toString().equals(current)) {
                    ((AdvancedSettingsFragment) fragment).refreshAdapter();
                }
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean canBind() {
        return isAdded();
    }

    public void refreshAdapter() {
        if (recycler != null && recycler.getAdapter() != null) {
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = Prefs.getInstance(context);
        // The host is kept only when the context implements NavigationListener; otherwise it stays
        // null and the back click falls back to finishing the activity.
        navigationHost = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recycler = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recycler.setup();
        toolbar.setTitle(R.string.settings_advanced);

        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // After onDetach clears the host and getActivity returns null, this click does nothing.
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationHost != null) {
                navigationHost.onNavigationIconClick(v);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });

        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.hideViewOnScroll(recycler, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

        // This local shadows the field set in onAttach; the rows and the result listener below use
        // this instance.
        Prefs prefs = Prefs.getInstance(inflater.getContext());

        SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);

        adapter.addItem(createTopDivider());

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_headset_bluetooth_speaker_head;
            }
        });
        adapter.addItem(new BluetoothHeadsetItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new IgnoreBecomingNoisyItem(this, prefs));

        adapter.addItem(new MenuItemType12() {
            @Override
            public int getTitleRes() {
                return R.string.settings_audio_focus_head;
            }
        });
        adapter.addItem(new IgnoreAudioFocusItem(this, prefs));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new StopInsteadOfVolumeDownItem(this, prefs));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new DuckingVolumeItem(this, prefs));

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, notifyItemChanged rebinds a row at once instead of animating the
        // change.
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);

        // Tied to this fragment's lifecycle, so the listener is dropped when the fragment is
        // destroyed; the volume is saved only when the bundle holds "ducking_volume", but the list
        // is redrawn either way.
        getParentFragmentManager().setFragmentResultListener("app_ducking_volume", this, (requestKey, result) -> {
            if (result.containsKey("ducking_volume")) {
                prefs.putInt("player_ducking_volume", result.getInt("ducking_volume"));
                if (getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Ducking Volume"));
                }
            }
            if (recycler.getAdapter() != null) {
                recycler.getAdapter().notifyDataSetChanged();
                refreshSiblingFragments();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to the old host after it detaches.
        navigationHost = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logMessage("Flush Settings");
        super.onPause();
    }
}
