/*
 * Builds the advanced audio settings screen as a RecyclerView list of setting rows and keeps it in
 * sync with the stored preferences. onAttach must run first: it obtains the Prefs instance that
 * every row item and the dialog-result listener read through the package-private prefs field. The
 * row items open choice dialogs or toggle flags, and results come back through one fragment-result
 * listener that stores the value. After each change the row items or that listener rebind this
 * list and every other attached instance, then reinitialise the player through
 * PlayerService.reinitBass so the new audio settings take effect.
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
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsAdapter;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType20;
import app.log.Logger;
import util.log.LogHelper;
import app.fragments.BaseFragment;
import app.theme.ThemeHelper;
import app.cover.SafeCast;

/**
 * Passes itself to SettingsAdapter as its BindGate, so binding is allowed only while the fragment
 * is added.
 */
public class AdvancedSettingsFragment2 extends BaseFragment implements SettingsAdapter.BindGate {

    private final LogHelper.TagBuilder analyticsScreen = LogHelper.create("UserSettingsAdvanced");

    /**
     * Package-private so the row items can read and write settings through the fragment; it stays
     * null until onAttach.
     */
    transient Prefs prefs;
    private transient Toolbar toolbar;
    private transient NavigationListener navigationHandler;
    /**
     * Package-private so RestoreDefaultsItem can rebind the list after resetting values; it stays
     * null until onCreateView.
     */
    transient RecyclerViewHv recyclerView;

    /** Refreshes the lists of all other instances of this fragment. */
    final void refreshSiblings() {
        // Nothing happens while the fragment is detached or has no fragment manager.
        if (isAdded() && getFragmentManager() != null) {
            // Instances are told apart by their toString value, so the calling instance is skipped
            // and only the others are rebound.
            final String currentFragmentId = this.toString();
            List<Fragment> fragments = getFragmentManager().getFragments();
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof AdvancedSettingsFragment2) {
                        if (!fragment.toString().equals(currentFragmentId)) {
                            AdvancedSettingsFragment2 listFragment = (AdvancedSettingsFragment2) fragment;
                            listFragment.refreshAdapter();
                        }
                    }
                }
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Rebinds every row so each item re-reads its current value from prefs; it does nothing before
     * the view and adapter exist.
     */
    public void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = Prefs.getInstance(context);
        // Left null when the host context does not implement NavigationListener, and the back
        // button then falls back to finishing the activity.
        navigationHandler = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle("");
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        // The navigation icon is tinted with the screen's primary colour before it is set.
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationHandler != null) {
                navigationHandler.onNavigationIconClick(v);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });
        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

        // The order of addItem calls below is the order of rows on screen.
        SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);
        adapter.addItem(createTopDivider());

        // A disabled card row that shows the warning title, text and button label at the top of
        // the list.
        adapter.addItem(new MenuItemType20() {
            public boolean isCardStyle() {
                return true;
            }

            @Override
            public boolean hasButton() {
                return true;
            }

            @Override
            public int getDefaultBodyRes() {
                return R.string.settings_advanced_warning_desc;
            }

            @Override
            public int getDefaultButtonTextRes() {
                return R.string.settings_advanced_warning_button;
            }

            @Override
            public int getDefaultCardTitleRes() {
                return R.string.settings_sound_advanced;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        });

        adapter.addItem(new MenuItemType10());
        adapter.addItem(new MenuItemType10());

        // Each setting row is separated from the next by a MenuItemType29 entry, so inserting a
        // row means adding its separator too.
        adapter.addItem(new SoundOutputItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new SampleRateItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new Use16BitItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new SystemAacItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new ExperimentalPlayerItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new RestoreDefaultsItem(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the frequent notifyDataSetChanged calls rebind rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // SoundOutputItem and SampleRateItem both show their dialogs on the parent fragment
        // manager, and this single listener tells their results apart by the bundle key,
        // "sound_output" or "frequency". Passing this fragment as the lifecycle owner ties the
        // listener's lifetime to it.
        getParentFragmentManager().setFragmentResultListener("app_list_dialog", this, (requestKey, data) -> {
            if (data.containsKey("sound_output")) {
                // The chosen index is stored before anything is refreshed, so the rebound rows and
                // sibling instances already read the new output method.
                prefs.setAudioOutputMethod(data.getInt("sound_output"));
                if (isAdded() && getActivity() != null) {
                    refreshSiblings();
                    PlayerService.reinitBass();
                    if (recyclerView != null) {
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("BASS Sound Output"));
                }
            }
            if (data.containsKey("frequency")) {
                // The index comes from the list built in SampleRateItem: entry 0 is the default
                // and entry n is the (n-1)th available rate. For example, with available rates
                // [44100, 48000], index 2 stores values.get(1), which is 48000.
                int idx = data.getInt("frequency");
                // index 0 is the "default" entry, the rest map to the available sample rates
                int value = 0;
                if (idx != 0) {
                    ArrayList<Integer> values = prefs.getAvailableSampleRates();
                    value = values.get(idx - 1);
                }
                // A stored 0 means "use the default rate", which SampleRateItem.getSummary shows
                // as the default label.
                prefs.setSampleRate(value);
                // The value is already saved at this point; only the UI refresh and player reinit
                // are skipped when the fragment is gone.
                if (isAdded() && getActivity() != null) {
                    if (recyclerView != null) {
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    refreshSiblings();
                    PlayerService.reinitBass();
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("BASS Sampling Frequency"));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // Clears the reference to the host so the detached fragment does not keep it.
        navigationHandler = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logMessage("Flush Settings");
        super.onPause();
    }

    @Override
    public boolean canBind() {
        return isAdded();
    }
}
