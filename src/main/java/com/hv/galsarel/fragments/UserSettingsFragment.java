/*
 * Builds the app's settings screen as a RecyclerView of anonymous row objects. Each row reads its
 * summary or checked state from the shared Prefs instance whenever the adapter asks, and writes
 * back when it is tapped or toggled. onAttach gathers the host callbacks, option arrays and Prefs,
 * and onCreateView binds the toolbar. onActivityCreated then puts every row into a SettingsAdapter
 * in display order. Dialog results return through the implemented callback interfaces, which store
 * the value, log a setting-change event and redraw. Most changes also call refreshOtherFragments
 * so other settings fragments in the same FragmentManager stay in step, and billing status
 * listeners keep hasNoAdsFeature current for the ads switch.
 */
package com.hv.galsarel.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import app.log.Logger;
import com.analytics.core.events.TrackedEvent;
import com.belritra.billing.BillingManager;
import com.belritra.billing.BillingStatusListener;
import com.hv.galsarel.R;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.BuyActivity;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.EnjoyActivity;
import com.hv.galsarel.activities.LicensesActivity;
import com.hv.galsarel.activities.RequestStationActivity;
import com.hv.galsarel.activities.StartSliderActivity;
import com.hv.galsarel.activities.UserReviewActivity;
import analytics.AnalyticsEvent;
import com.hv.galsarel.analytics.ScreenEvent;
import com.hv.galsarel.data.lastfm.LastFmApi;
import com.hv.galsarel.dialogs.BackgroundThemeDialog;
import com.hv.galsarel.dialogs.BufferSizeDialog;
import com.hv.galsarel.dialogs.LastFmLoginDialog;
import com.hv.galsarel.dialogs.StreamQualityDialog;
import com.hv.galsarel.dialogs.ThemeDialog;
import com.hv.galsarel.helpers.CallbackHelper;
import com.hv.galsarel.helpers.DeviceUtils;
import com.hv.galsarel.helpers.LoginHelper;
import com.hv.galsarel.helpers.SystemCompat;
import app.theme.ThemeHelper;
import app.cover.ToastUtils;
import com.hv.galsarel.logging.LogManager;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.SpotifyHelper;
import com.hv.galsarel.proto.SpotifyManager;
import com.hv.galsarel.proto.adapters.SettingsAdapter;
import com.hv.galsarel.proto.adapters.items.AppearanceItem;
import com.hv.galsarel.proto.adapters.items.DividerItem;
import com.hv.galsarel.proto.adapters.items.HeaderItem;
import com.hv.galsarel.proto.adapters.items.IntegrationItem;
import com.hv.galsarel.proto.adapters.items.SettingItem;
import com.hv.galsarel.proto.adapters.items.SpaceItem;
import com.hv.galsarel.proto.adapters.items.SpacerItem;
import com.hv.galsarel.proto.adapters.items.SwitchSettingItem;
import com.hv.galsarel.proto.ads.AdManager;
import com.hv.galsarel.proto.fragments.BaseFragment;
import com.hv.galsarel.proto.fragments.FragmentInfo;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.prefs.ThemeColorHelper;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.receivers.BTReceiver;

import java.util.Arrays;
import java.util.List;

/**
 * Settings fragment that is also the target fragment for the theme, background, stream quality,
 * buffer size and Last.fm login dialogs, and receives their results through the implemented
 * callback interfaces. The host activity must be a DashBoardActivity, because updateSettings and
 * the restore-purchases row cast getActivity() to it.
 */
@FragmentInfo(name = "Settings")
public class UserSettingsFragment extends BaseFragment implements
        LastFmLoginDialog.LastFmCredentialsListener,
        StreamQualityDialog.StreamQualityCallback,
        BackgroundThemeDialog.BackgroundThemeCallback,
        ThemeDialog.ThemeColorCallback,
        BufferSizeDialog.BufferSizeCallback {

    private final LogManager.Logger logger = LogManager.getLogger("UserSettings");

    @BindView(R.id.recycler)
    RecyclerViewHv recycler;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Looked up from the host in onAttach and cleared in onDetach, so the toolbar's back button
     * does nothing while the fragment is detached.
     */
    private transient NavigationListener navigationListener;

    /**
     * Starts the Spotify login after LoginHelper reports success. It is cleared in onDetach, which
     * is why the login callback checks it for null.
     */
    private transient SpotifyHelper spotifyHelper;

    /**
     * Told to log out when the Spotify row's logout button is pressed, and checked for null before
     * that call.
     */
    private transient SpotifyManager spotifyManager;

    /**
     * themeListener is notified 100 ms after a theme or background change. adsListener receives
     * the outcome of the ads switch.
     */
    private transient FragmentCallbacks.ThemeCallback themeListener;
    private transient FragmentCallbacks.ThemeBgCallback themeBgListener;
    /**
     * Shared preference store that every row summary and checked state reads and every change
     * handler writes. It is set in onAttach, which runs before onActivityCreated builds the rows
     * that use it.
     */
    private transient Prefs preferences;
    private transient FragmentCallbacks.AdsCallback adsListener;

    /**
     * Parallel option tables loaded in onAttach. Each names array must have the same length and
     * order as its values array: a position found in the values indexes the names, and an index
     * picked from the names indexes the values. bufferSizeValues must also be sorted ascending,
     * because the buffer row finds positions in it with Arrays.binarySearch.
     */
    private transient int jumpValues[];
    private transient int bufferSizeValues[];
    private transient String jumpValueNames[];
    private transient String bufferSizeNames[];

    /**
     * True once billing reports the no-ads purchase. It starts false, so the ads switch reads as
     * checked until a billing status arrives.
     */
    private boolean hasNoAdsFeature = false;

    /**
     * Returns the toolbar bound in onCreateView; it is null before that bind.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view itself.
        // ButterKnife then fills recycler and toolbar from this layout, so the toolbar setup below
        // must follow the bind.
        View res = inflater.inflate(R.layout.fragment_user_settings, container, false);
        ButterKnife.bind(this, res);

        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Back clicks on the toolbar go to the host. The null check covers clicks that arrive
        // after onDetach has cleared the listener.
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onNavigationIconClick(v);
                }
            }
        });

        return res;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // CallbackHelper resolves each interface from the attached context. Every listener that is
        // used later is checked for null before each call.
        navigationListener = CallbackHelper.get(activity, NavigationListener.class);
        spotifyHelper = CallbackHelper.get(activity, SpotifyHelper.class);
        spotifyManager = CallbackHelper.get(activity, SpotifyManager.class);
        themeListener = CallbackHelper.get(activity, FragmentCallbacks.ThemeCallback.class);
        adsListener = CallbackHelper.get(activity, FragmentCallbacks.AdsCallback.class);
        themeBgListener = CallbackHelper.get(activity, FragmentCallbacks.ThemeBgCallback.class);

        // The option arrays come from resources here, before onActivityCreated builds the
        // summaries and dialogs that index into them.
        jumpValues = getResources().getIntArray(R.array.settings_jump_values_int);
        bufferSizeValues = getResources().getIntArray(R.array.settings_buffer_size_int);
        jumpValueNames = getResources().getStringArray(R.array.settings_jump_values_names);
        bufferSizeNames = getResources().getStringArray(R.array.settings_buffer_size_names);

        preferences = Prefs.getInstance(activity);
    }

    @Override
    public void onDetach() {
        // Clearing these two turns the toolbar back click and the Spotify login callback into
        // no-ops after detach.
        navigationListener = null;
        spotifyHelper = null;
        super.onDetach();
    }

    /**
     * Redraws every row from the current preferences and billing state. It does nothing until the
     * fragment is attached and onActivityCreated has installed the adapter. With true it also
     * redraws the other settings fragments. Those fragments are called with false, so the refresh
     * stops after one level instead of bouncing between instances.
     */
    public void updateSettings(boolean notifyOtherFragments) {
        if (!isAdded() || recycler == null || recycler.getAdapter() == null) {
            return;
        }

        // hasNoAdsFeature is read only when the billing manager exists and is ready. Otherwise the
        // last known value stays, which is false at first.
        BillingManager billing = ((DashBoardActivity) getActivity()).getBillingManager();
        if (billing != null && billing.isReady()) {
            hasNoAdsFeature = billing.hasNoAdsPurchase();
        }

        // A full data-set change is enough because every row recomputes its text and switch state
        // from preferences when it is rebound.
        recycler.getAdapter().notifyDataSetChanged();

        if (notifyOtherFragments) {
            refreshOtherFragments();
        }
    }

    /**
     * Redraws every other UserSettingsFragment held by the same FragmentManager. Instances are
     * told apart by comparing their toString output. Each one is updated with false so it does not
     * call back into this one. A null list from getFragments counts as no fragments.
     */
    private void refreshOtherFragments() {
        if (!isAdded() || getFragmentManager() == null) {
            return;
        }
        String thisFragmentName = this.toString();
        List<Fragment> frags = getFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment frag : frags) {
                if (frag instanceof UserSettingsFragment
                        && !frag.toString().equals(thisFragmentName)) {
                    ((UserSettingsFragment) frag).updateSettings(false);
                }
            }
        }
    }

    /**
     * Builds the full row list once the activity exists, in on-screen order, then installs it on
     * the recycler with view recycling turned off. Each section is a header, a divider and a
     * spacer, followed by its rows and then a SpaceItem.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SettingsAdapter adapter = new SettingsAdapter(getActivity());

        // Keeps hasNoAdsFeature in line with billing. updateSettings(false) redraws only this
        // fragment, and returns early if the status arrives before the adapter is set at the end
        // of this method.
        getBillingManager().addStatusListener(new BillingStatusListener() {
            @Override
            public void onStatusChanged(boolean status) {
                hasNoAdsFeature = status;
                updateSettings(false);
            }
        });

        adapter.addItem(new AppearanceItem());
        adapter.addItem(new HeaderItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_appearance;
            }
        });
        adapter.addItem(new DividerItem());
        adapter.addItem(new SpacerItem());

        // Theme row: the summary names the current theme. A tap opens ThemeDialog targeted at this
        // fragment, which implements ThemeColorCallback and handles the choice in
        // onThemeColorChanged.
        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_theme;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_theme_value_name, ThemeHelper.getThemeName(getActivity()));
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_palette_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_palette_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored theme index is passed to the dialog, with 6 when none is
                        // stored. The dialog is only shown while attached, because
                        // getFragmentManager() is needed.
                        int themeInt = preferences.getInt("theme", 6);
                        if (isAdded()) {
                            ThemeDialog d = ThemeDialog.newInstance(themeInt, R.string.settings_theme_dialog_title);
                            d.setTargetFragment(UserSettingsFragment.this, 1);
                            d.show(getFragmentManager(), "sel_theme");

                            Logger.dispatchMessage(new AnalyticsEvent("Theme"));
                        }
                    }
                };
            }

            @Nullable
            @Override
            public Long getItemId() {
                // Fixed id that onThemeColorChanged looks up with findViewHolderForItemId to
                // rewrite this row's summary in place. It must stay different from the background
                // row's id.
                return 10000000L;
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_background;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_background_value_name, ThemeHelper.getBackgroundName(getActivity()));
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_filter_b_and_w_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_filter_b_and_w_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the stored background index to BackgroundThemeDialog, with 2 when
                        // none is stored. The result comes back through onBackgroundColorChanged.
                        int themeInt = preferences.getInt("theme_bg", 2);
                        if (isAdded()) {
                            BackgroundThemeDialog d = BackgroundThemeDialog.newInstance(themeInt, R.string.settings_background_dialog_title);
                            d.setTargetFragment(UserSettingsFragment.this, 1);
                            d.show(getFragmentManager(), "sel_theme_bg");

                            Logger.dispatchMessage(new AnalyticsEvent("Background"));
                        }
                    }
                };
            }

            @Nullable
            @Override
            public Long getItemId() {
                // Id that onBackgroundColorChanged looks up to patch this row's summary text.
                return 10000001L;
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_startup_card;
            }

            @Override
            public String getSummary() {

                String subtitle = "";
                // A stored 1 shows the _fav string. A stored 0, an unset value or any other number
                // shows the explore string, which matches the order of the two dialog items below.
                switch (preferences.getInt("startup_tab", 0)) {
                    case 1:
                        subtitle = getResources().getString(R.string.settings_startup_card_fav);
                        break;
                    default:
                        subtitle = getResources().getString(R.string.settings_startup_card_explore);
                }
                return subtitle;
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_dashboard_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_dashboard_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isAdded()) {
                            return;
                        }
                        Logger.dispatchMessage(new AnalyticsEvent("Startup Screen"));
                        // Single-choice dialog preselected from startup_tab, which defaults to 0.
                        // Item 0 is the explore string and item 1 the _fav string, so the selected
                        // index is stored directly as the tab value.
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.settings_startup_card_dialog_title)
                                .items(
                                        getResources().getString(R.string.settings_startup_card_explore),
                                        getResources().getString(R.string.settings_startup_card_fav)
                                )
                                .itemsCallbackSingleChoice(preferences.getInt("startup_tab", 0), new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // Returning true lets the radio selection move. Nothing is
                                        // saved until the positive button is pressed.
                                        return true;
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The index is saved even after detach. Redrawing and
                                        // telling the application about the new tab need
                                        // getActivity(), so they run only while attached.
                                        preferences.setInt("startup_tab", dialog.getSelectedIndex());
                                        if (isAdded()) {
                                            updateSettings(true);
                                            ((GalsarelApp) getActivity().getApplication()).onStartupTabChanged(dialog.getSelectedIndex());
                                        }
                                        Logger.dispatchMessage(
                                                new TrackedEvent("Setting Changed")
                                                        .put("Startup Screen", dialog.getSelectedIndex())
                                        );
                                    }
                                })
                                .positiveText(R.string.label_ok)
                                .negativeText(R.string.label_cancel)
                                .build()
                                .show();
                    }
                };
            }
        });

        // Ads switch. Turning it off is allowed only with the no-ads purchase; without the
        // purchase the handler forces it back on and opens the purchase screen.
        adapter.addItem(new SwitchSettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_show_ads;
            }

            @Override
            public String getSummary() {
                return null;
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_settings_ads_icon_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_settings_ads_icon_24dp);
            }

            @Override
            public boolean isChecked() {
                boolean noAdsFeature = hasNoAdsFeature;
                boolean showAds = preferences.getBoolean("show_ads", false);

                // Example: with hasNoAdsFeature false the switch is checked whatever show_ads
                // holds. With it true and show_ads false, which is the default, the switch is
                // unchecked.
                return !noAdsFeature || showAds;
            }

            @Override
            public CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final CheckableLinearLayout cc) {
                return new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        if (!isAdded()) {
                            return;
                        }

                        // The toggle is acted on only when billing reports a status through this
                        // listener; true means the no-ads purchase is owned. A new listener is
                        // added on every toggle.
                        getBillingManager().addStatusListener(new BillingStatusListener() {
                            @Override
                            public void onStatusChanged(boolean status) {
                                boolean adsVisible = isChecked;
                                if (status) {
                                    // With the purchase, the requested value is stored in show_ads
                                    // through a loaded Prefs instance. The host's ads are then
                                    // changed only if the fragment is still attached and
                                    // adsListener exists.
                                    Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
                                        @Override
                                        public void onPreferencesLoaded(Prefs prefs) {
                                            prefs.setBoolean("show_ads", isChecked);
                                            if (isAdded() && adsListener != null) {
                                                // ads_init equal to 1, its default, lets the switch
                                                // decide. If the ad manager is not ready yet, the
                                                // consent flow runs first and the value is applied
                                                // only when ads are accepted. Any other ads_init
                                                // value turns ads off regardless of the switch.
                                                boolean adsIsEnabled = prefs.getInt("ads_init", 1) == 1;
                                                if (adsIsEnabled) {
                                                    if (AdManager.isReady()) {
                                                        adsListener.setAdsEnabled(isChecked);
                                                        refreshOtherFragments();
                                                    } else {
                                                        AdManager.showConsent(getActivity(), new AdManager.AdsCallback() {
                                                            @Override
                                                            public void onAdsAccepted() {
                                                                if (adsListener != null) {
                                                                    adsListener.setAdsEnabled(isChecked);
                                                                }
                                                                refreshOtherFragments();
                                                            }
                                                        }, "Settings");
                                                    }
                                                } else {
                                                    adsListener.setAdsEnabled(false);
                                                    refreshOtherFragments();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Without the purchase the switch is forced back to checked
                                    // and the purchase screen opens while attached. The logged
                                    // visibility becomes true to match.
                                    adsVisible = true;
                                    cc.setChecked(true, true);
                                    if (isAdded()) {
                                        BuyActivity.start(getActivity());
                                    }
                                }

                                // Logs the requested value in the purchase branch and true in the
                                // other branch.
                                Logger.logEvent("Ads Visibility", adsVisible);
                            }
                        });
                    }
                };
            }
        });

        adapter.addItem(new SpaceItem());

        adapter.addItem(new HeaderItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_player;
            }
        });
        adapter.addItem(new DividerItem());
        adapter.addItem(new SpacerItem());

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_stream_quality;
            }

            @Override
            public String getSummary() {
                String streamQuality = "";
                // Stored option 1 maps to the high label and 2 to the low label. A stored 0, an
                // unset value or any other number maps to the auto label.
                switch (preferences.getInt("player_stream_quality", 0)) {
                    case 1:
                        streamQuality = getResources().getString(R.string.settings_stream_quality_high);
                        break;
                    case 2:
                        streamQuality = getResources().getString(R.string.settings_stream_quality_low);
                        break;
                    default:
                        streamQuality = getResources().getString(R.string.settings_stream_quality_auto);
                        break;
                }
                return streamQuality;
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_high_quality_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_high_quality_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int option = preferences.getInt("player_stream_quality", 0);
                        if (isAdded()) {
                            // StreamQualityDialog gets the stored option, default 0, and reports
                            // the new option through onStreamQualityChanged.
                            StreamQualityDialog d = StreamQualityDialog.newInstance(R.string.settings_stream_quality_dialog_title, option);
                            d.setTargetFragment(UserSettingsFragment.this, 1);
                            d.show(getFragmentManager(), "quality");

                            Logger.dispatchMessage(new AnalyticsEvent("Stream Quality"));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_buffer_size;
            }

            @Override
            public String getSummary() {
                // The stored size, default 5, is looked up in the sorted bufferSizeValues. Example
                // with values {2, 5, 10}: a stored 5 is found at 1. A stored 7 returns -3, giving
                // position 1. A stored 1 returns -1, giving max(0, -1) = 0. A stored 12 returns
                // -4, giving position 2, the last entry.
                int buffPos = Arrays.binarySearch(bufferSizeValues,
                        preferences.getInt("player_buffer_size", 5));
                // A stored value that is not listed shows the name below it, or the first name when
                // it sorts below every entry.
                if (buffPos < 0) {
                    buffPos = Math.max(0, -buffPos - 2);
                }

                return getResources().getString(R.string.settings_buffer_value, bufferSizeNames[buffPos]);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_input_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_input_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same position rule as the summary, so the dialog opens on the
                        // entry the row displays.
                        int pos = Arrays.binarySearch(bufferSizeValues,
                                preferences.getInt("player_buffer_size", 5));
                        if (pos < 0) {
                            pos = Math.max(0, -pos - 2);
                        }
                        if (isAdded()) {
                            BufferSizeDialog d = BufferSizeDialog.newInstance(
                                    bufferSizeNames,
                                    R.string.settings_buffer_size_dialog_title,
                                    pos
                            );
                            // Request code 3 matches the buffer-size case in onOptionSelected,
                            // which maps the picked index back through bufferSizeValues.
                            d.setTargetFragment(UserSettingsFragment.this, 3);
                            d.show(getFragmentManager(), "buffer");

                            Logger.dispatchMessage(new AnalyticsEvent("Playback Buffer"));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SwitchSettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_auto_play_on_start;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_auto_play_on_start_desc);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_autoplay_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_autoplay_24dp);
            }

            @Override
            public boolean isChecked() {
                return preferences.getBoolean("player_auto_play_on_start", false);
            }

            @Override
            public CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final CheckableLinearLayout cc) {
                return new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Stores the flag at once, redraws the other settings fragments, and logs
                        // the choice as 1 or 0.
                        preferences.setBoolean("player_auto_play_on_start", isChecked);
                        refreshOtherFragments();
                        Logger.dispatchMessage(
                                new TrackedEvent("Setting Changed")
                                        .put("Auto Play", isChecked ? 1 : 0)
                        );
                    }
                };
            }
        });

        adapter.addItem(new SwitchSettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_auto_play_bt;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_auto_play_bt_desc);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_autoplay_bt_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_autoplay_bt_24dp);
            }

            @Override
            public boolean isChecked() {
                return preferences.getBoolean("player_auto_play_on_bt", false);
            }

            @Override
            public CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final CheckableLinearLayout cc) {
                return new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Besides storing the flag, this enables or disables the BTReceiver
                        // manifest component, so that receiver gets broadcasts only while the
                        // option is on. DONT_KILL_APP keeps the running process alive during the
                        // change. The component switch needs an activity, so it is skipped while
                        // detached even though the preference is still saved.
                        preferences.setBoolean("player_auto_play_on_bt", isChecked);
                        refreshOtherFragments();
                        if (isAdded()) {
                            PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                            ComponentName componentName = new ComponentName(getActivity().getPackageName(), BTReceiver.class.getName());
                            pm.setComponentEnabledSetting(
                                    componentName,
                                    isChecked ?
                                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP
                            );
                        }
                        Logger.dispatchMessage(
                                new TrackedEvent("Setting Changed")
                                        .put("Auto Play On Bluetooth", isChecked ? 1 : 0)
                        );
                    }
                };
            }
        });

        adapter.addItem(new SwitchSettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_use_cellular_data;
            }

            @Override
            public String getSummary() {
                return null;
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_network_cell_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_network_cell_24dp);
            }

            @Override
            public boolean isChecked() {
                // Cellular data is allowed by default, because an unset preference reads as true.
                return preferences.getBoolean("player_use_cellular_data", true);
            }

            @Override
            public CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final CheckableLinearLayout cc) {
                return new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        preferences.setBoolean("player_use_cellular_data", isChecked);
                        refreshOtherFragments();
                        Logger.dispatchMessage(
                                new TrackedEvent("Setting Changed")
                                        .put("Cellular Data", isChecked ? 1 : 0)
                        );
                    }
                };
            }
        });

        // The lock-screen covers row is left out entirely where DeviceUtils reports a lock-screen
        // restriction, so the number of rows can differ between devices.
        if (!DeviceUtils.isLockScreenRestricted()) {
            adapter.addItem(new SwitchSettingItem() {
                @Override
                public int getTitleRes() {
                    return R.string.settings_covers_on_lock_screen;
                }

                @Override
                public String getSummary() {
                    return null;
                }

                @Override
                public int getIconRes() {
                    return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_wallpaper_24dp);
                }

                @Override
                public String getIconTag() {
                    return getResources().getString(R.string.tag_theme_ic_wallpaper_24dp);
                }

                @Override
                public boolean isChecked() {
                    return preferences.getBoolean("covers_on_lock_screen", true);
                }

                @Override
                public CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final CheckableLinearLayout cc) {
                    return new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                            // Saves the flag and announces it with a local broadcast carrying
                            // cover_visible, which in-process receivers for that action can react
                            // to. The broadcast needs an activity context, so it is skipped while
                            // detached.
                            preferences.setBoolean("covers_on_lock_screen", isChecked);
                            refreshOtherFragments();
                            if (isAdded()) {
                                Intent bIntent = new Intent();
                                bIntent.setAction("com.hv.galsarel.LOCK_SCREEN_COVER_SETTING");
                                bIntent.putExtra("cover_visible", isChecked);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(bIntent);
                            }
                            Logger.dispatchMessage(
                                    new TrackedEvent("Setting Changed")
                                            .put("Covers On Lock Screen", isChecked ? 1 : 0)
                            );
                        }
                    };
                }
            });
        }

        adapter.addItem(new SpaceItem());

        adapter.addItem(new HeaderItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_integrations;
            }
        });
        adapter.addItem(new DividerItem());
        adapter.addItem(new SpacerItem());

        adapter.addItem(new IntegrationItem() {
            @Override
            public View.OnClickListener getLogoutListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logout overwrites all four Spotify preferences. The login check and
                        // getSubtitle treat a zero-length token as logged out. The rows are
                        // redrawn before the SpotifyManager is told.
                        preferences.setString("spotify_country", "");
                        preferences.setString("spotify_token", "");
                        preferences.setString("spotify_user_id", "");
                        preferences.setString("spotify_refresh_token", "");
                        Logger.logMessage("Spotify Logout");
                        recycler.getAdapter().notifyDataSetChanged();
                        refreshOtherFragments();
                        if (spotifyManager != null) {
                            spotifyManager.logout();
                        }
                    }
                };
            }

            @Override
            public View.OnClickListener getLoginListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login starts only when no token is stored. LoginHelper.requestLogin runs
                        // first, and only its success callback starts SpotifyHelper's flow,
                        // provided the helper is still set and the fragment still attached.
                        if (preferences.getString("spotify_token", "").length() == 0) {
                            if (isAdded()) {
                                LoginHelper.requestLogin(getActivity(), new LoginHelper.LoginCallback() {
                                    @Override
                                    public void onLoginSuccess(@NonNull Context ctx) {
                                        if (spotifyHelper != null && isAdded()) {
                                            spotifyHelper.startLogin();
                                        }
                                    }
                                });
                            }
                        }
                    }
                };
            }

            @Override
            public String getSubtitle() {
                // With a token stored, the subtitle is the stored Spotify user id; otherwise it is
                // the item's default subtitle.
                if (preferences.getString("spotify_token", "").length() > 0) {
                    return preferences.getString("spotify_user_id", "");
                }
                return super.getSubtitle();
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_spotify_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_spotify_24dp);
            }

            @Override
            public String getTitle() {
                return getResources().getString(R.string.settings_integration_spotify);
            }

            @Override
            public String getInfo() {
                return getResources().getString(R.string.settings_integration_spotify_info);
            }
        });

        adapter.addItem(new IntegrationItem() {
            @Override
            public View.OnClickListener getLogoutListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Last.fm logout stores null under both keys, and the login listener
                        // treats a null user as logged out.
                        preferences.setString("last_fm_session_key", null);
                        preferences.setString("last_fm_user", null);
                        Logger.logMessage("LastFM Logout");
                        recycler.getAdapter().notifyDataSetChanged();
                        refreshOtherFragments();
                    }
                };
            }

            @Override
            public View.OnClickListener getLoginListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stored Last.fm user means the click is ignored. Otherwise
                        // LastFmLoginDialog is shown after LoginHelper succeeds. This fragment is
                        // its target and, as a LastFmCredentialsListener, handles the credentials
                        // in onCredentialsEntered.
                        if (preferences.getString("last_fm_user") != null) {
                            return;
                        }
                        if (isAdded()) {
                            LoginHelper.requestLogin(getActivity(), new LoginHelper.LoginCallback() {
                                @Override
                                public void onLoginSuccess(@NonNull Context ctx) {
                                    if (isAdded()) {
                                        LastFmLoginDialog d = LastFmLoginDialog.newInstance();
                                        d.setTargetFragment(UserSettingsFragment.this, 1);
                                        d.show(getFragmentManager(), "last_fm_login");
                                    }
                                }
                            });
                        }
                    }
                };
            }

            @Override
            public String getSubtitle() {
                // Shows the stored Last.fm user name when it is non-empty; otherwise the default
                // subtitle.
                if (preferences.getString("last_fm_user", "").length() > 0) {
                    return preferences.getString("last_fm_user", "");
                }
                return super.getSubtitle();
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_last_fm);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_last_fm);
            }

            @Override
            public String getTitle() {
                return getResources().getString(R.string.settings_integration_last_fm);
            }

            @Override
            public String getInfo() {
                return getResources().getString(R.string.settings_integration_last_fm_info);
            }
        });

        adapter.addItem(new SpaceItem());
        adapter.addItem(new HeaderItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_support;
            }
        });
        adapter.addItem(new DividerItem());
        adapter.addItem(new SpacerItem());

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_send_feedback;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_send_feedback_info);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_chat_24dp);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_chat_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Feedback here, and the station request below, both need LoginHelper to
                        // succeed first. The new screen opens only if the fragment is still
                        // attached when that callback runs.
                        if (isAdded()) {
                            LoginHelper.requestLogin(getActivity(), new LoginHelper.LoginCallback() {
                                @Override
                                public void onLoginSuccess(@NonNull Context ctx) {
                                    if (isAdded()) {
                                        startActivity(new Intent(getActivity(), UserReviewActivity.class));
                                    }
                                }
                            });
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_request_station;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_playlist_add_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_playlist_add_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            LoginHelper.requestLogin(getActivity(), new LoginHelper.LoginCallback() {
                                @Override
                                public void onLoginSuccess(@NonNull Context ctx) {
                                    if (isAdded()) {
                                        startActivity(new Intent(getActivity(), RequestStationActivity.class));
                                    }
                                }
                            });
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_rate_app;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_thumbs_up_down_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_thumbs_up_down_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            // Opens EnjoyActivity directly, with no login step.
                            startActivity(new Intent(getActivity(), EnjoyActivity.class));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_facebook;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_facebook_24);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_facebook_24);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            // Opens a fixed web page through DeviceUtils.openUrl, only while an
                            // activity is available.
                            DeviceUtils.openUrl(getActivity(), "https://app.example/to/facebook");
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_show_app_intro;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_slideshow_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_slideshow_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            // Shows the intro slides again from settings, passing the two flags as
                            // given.
                            StartSliderActivity.start(getActivity(), false, true);
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_restore_purchases;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_settings_backup_restore_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_settings_backup_restore_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isAdded()) {
                            return;
                        }

                        // Restoring purchases needs the host's BillingManager, so it is only
                        // attempted while attached.
                        BillingManager billingManager = ((DashBoardActivity) getActivity()).getBillingManager();
                        billingManager.restorePurchases(new BillingManager.PurchaseRestoreCallback() {
                            @Override
                            public void onRestoreResult(boolean isSuccess, String message) {
                                if (isAdded()) {
                                    // On success the message is replaced by the restored text. On
                                    // failure the manager's own message is kept unless it is null,
                                    // in which case the generic error text is used. Example:
                                    // (false, null) shows the restore-error string, and (false,
                                    // some message) shows that message.
                                    if (isSuccess) {
                                        message = getResources().getString(R.string.settings_toast_purchases_restored);
                                    } else if (message == null) {
                                        message = getResources().getString(R.string.settings_toast_purchases_restore_error);
                                    }

                                    ToastUtils.showToast(getActivity().getApplicationContext(), message, true);

                                    // Calls onResume directly, which registers another billing
                                    // status listener so hasNoAdsFeature and the rows update after
                                    // the restore.
                                    onResume();
                                }
                            }
                        });
                    }
                };
            }
        });

        adapter.addItem(new SpaceItem());

        adapter.addItem(new HeaderItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_about;
            }
        });
        adapter.addItem(new DividerItem());
        adapter.addItem(new SpacerItem());

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_terms_of_service;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_assignment_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_assignment_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            // Opens the fixed terms page and logs the visit as an analytics event.
                            DeviceUtils.openUrl(getActivity(), "https://app.example/terms");
                            Logger.dispatchMessage(new AnalyticsEvent("Terms"));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_privacy_policy;
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_lock_outline_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_lock_outline_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            // Opens the fixed privacy page and logs the visit as an analytics
                            // event.
                            DeviceUtils.openUrl(getActivity(), "https://app.example/privacy");
                            Logger.dispatchMessage(new AnalyticsEvent("Privacy"));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_open_src_lic;
            }

            @Override
            public String getSummary() {
                return getResources().getString(R.string.settings_open_src_lic_desc);
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_extension_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_extension_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            startActivity(new Intent(getActivity(), LicensesActivity.class));
                        }
                    }
                };
            }
        });

        adapter.addItem(new SettingItem() {
            @Override
            public int getTitleRes() {
                return R.string.settings_build_version;
            }

            @Override
            public String getSummary() {
                // The version shown is a literal in this file and is not read from package info.
                return "1.6.2";
            }

            @Override
            public String getIconTag() {
                return getResources().getString(R.string.tag_theme_ic_info_outline_24dp);
            }

            @Override
            public int getIconRes() {
                return ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_ic_info_outline_24dp);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
            }
        });
        adapter.addItem(new SpaceItem());
        // disable view recycling for all settings item types
        RecyclerView.RecycledViewPool rp = new RecyclerView.RecycledViewPool();
        // View types 1 through 10 get a pool limit of 0, so detached rows are dropped instead of
        // reused, and a row scrolled back into view gets a newly created holder. A view type
        // outside that range keeps the pool's default limit.
        for (int i = 1; i < 11; i++) {
            rp.setMaxRecycledViews(i, 0);
        }
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator and a view cache size of 0, notifyDataSetChanged rebinds rows
        // without change animations, and scrolled-off rows are not kept in the cache either.
        recycler.setItemAnimator(null);
        recycler.setItemViewCacheSize(0);
        recycler.setRecycledViewPool(rp);
        recycler.setAdapter(adapter);
    }

    /**
     * Registers another billing listener on each resume. When a status arrives while the fragment
     * is attached, it updates hasNoAdsFeature and redraws this fragment only, leaving the other
     * settings fragments untouched.
     */
    @Override
    public void onResume() {
        super.onResume();

        getBillingManager().addStatusListener(new BillingStatusListener() {
            @Override
            public void onStatusChanged(boolean status) {
                if (!isAdded()) {
                    return;
                }

                hasNoAdsFeature = status;

                // The cast assumes the SettingsAdapter installed in onActivityCreated is already
                // on the recycler.
                SettingsAdapter adapter = (SettingsAdapter) recycler.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // Sends a screen event built from the current activity each time the fragment pauses.
        Logger.dispatchMessage(new ScreenEvent(getActivity()));
        super.onPause();
    }

    @Override
    public void scrollToTop() {
        // recycler is null until onCreateView binds it, so scrolling is skipped then.
        if (recycler != null) {
            recycler.smoothScrollToPosition(0);
        }
    }

    public void onSpotifyLogin(String userId) {
        // Redraws this fragment and the other settings fragments so the Spotify row re-reads its
        // stored token and user id.
        recycler.getAdapter().notifyDataSetChanged();
        refreshOtherFragments();
        Logger.logMessage("Spotify Login");
    }

    // Last.fm Credentials
    @Override
    public void onCredentialsEntered(final String login, final String pass) {

        // Shows an indeterminate progress dialog that cannot be cancelled, closed by an outside
        // touch or dismissed automatically. It stays up until showLoginResult closes it.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_integration_last_fm_login_progress_title)
                .content(R.string.settings_integration_last_fm_login_progress_message)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .theme(ThemeHelper.isDarkTheme(getActivity()) ? Theme.DARK : Theme.LIGHT)
                .show();

        // Runs the Last.fm authentication on the thread pool executor rather than the default
        // serial one, with the activity as its only context argument. login and pass are captured
        // from this call. onPostExecute runs on the main thread and passes the Boolean result to
        // showLoginResult.
        new AsyncTask<Context, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                showLoginResult(aBoolean);
            }

            @Override
            protected Boolean doInBackground(Context... contexts) {
                return authenticate(contexts);
            }

            protected Boolean authenticate(Context... params) {
                return LastFmApi.with(params[0]).auth(params[0], login, pass);
            }

            protected void showLoginResult(Boolean r) {
                // The toast and the dialog dismissal need the activity, so they are skipped after
                // detach. updateSettings still runs, since it does its own attach check and also
                // refreshes the other settings fragments.
                if (isAdded()) {
                    ToastUtils.showToast(getActivity().getApplicationContext(), r ?
                            R.string.settings_toast_last_fm_login_success : R.string.settings_toast_last_fm_login_error, false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                updateSettings(true);
                Logger.logMessage("LastFM Login");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
    }

    @Override
    public void onOptionSelected(int code, CharSequence res, Integer ids) {
        switch (code) {
            case 1:
                preferences.setInt("player_forward_jump", jumpValues[ids]);
                Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Seek Forward", jumpValues[ids]));
                break;
            case 2:
                preferences.setInt("player_backward_jump", jumpValues[ids]);
                Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Seek Backward", jumpValues[ids]));
                break;
            case 3:
                preferences.setInt("player_buffer_size", bufferSizeValues[ids]);
                Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Buffer Size", bufferSizeValues[ids]));
                break;
        }
        recycler.getAdapter().notifyDataSetChanged();
        refreshOtherFragments();
    }

    @Override
    public void onThemeColorChanged(int color) {
        // Saves the color, reapplies the theme to the window's decor view, and retints the
        // recycler's overscroll glow with the primary color resolved from the new theme.
        preferences.setInt("theme", color);
        ThemeHelper.applyTheme(getActivity(), getActivity().getWindow().getDecorView());
        SystemCompat.setEdgeGlowColor(recycler,
                ContextCompat.getColor(getActivity(),
                        ThemeHelper.getThemeAttr(getActivity(), R.attr.theme_primary)
                )
        );

        Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Theme Color", (Object) ThemeColorHelper.getThemeColorName(getActivity(), color)));

        if (themeListener != null) {
            // The host hears about the change 100 ms later through a handler on this thread's
            // looper. The listener is checked again when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (themeListener != null) {
                        themeListener.notifyThemeChanged();
                    }
                }
            }, 100);
        }

        // Rewrites the visible theme row's summary in place. The view holder is null when that row
        // is not laid out; the summary is then rebuilt from preferences the next time the row
        // binds.
        RecyclerView.ViewHolder vh = recycler.findViewHolderForItemId(10000000L);
        if (vh != null) {
            TextView txt = (TextView) vh.itemView.findViewById(R.id.settingsItemText2);
            txt.setText(getResources().getString(R.string.settings_theme_value_name, ThemeHelper.getThemeName(getActivity())));
        }
        refreshOtherFragments();
    }

    @Override
    public void onBackgroundColorChanged(int color) {
        // Same flow as the theme handler: save, reapply the theme, log the color name and notify
        // the host after a delay, without retinting the overscroll glow.
        preferences.setInt("theme_bg", color);
        ThemeHelper.applyTheme(getActivity(), getActivity().getWindow().getDecorView());

        Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Theme Bg", (Object) ThemeColorHelper.getBackgroundColorName(getActivity(), color)));

        if (themeListener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (themeListener != null) {
                        themeListener.notifyThemeChanged();
                    }
                }
            }, 100);
        }

        // Patches the background row's summary through its fixed id when that row is on screen.
        RecyclerView.ViewHolder vh = recycler.findViewHolderForItemId(10000001L);
        if (vh != null) {
            TextView txt = (TextView) vh.itemView.findViewById(R.id.settingsItemText2);
            txt.setText(getResources().getString(R.string.settings_background_value_name, ThemeHelper.getBackgroundName(getActivity())));
        }
        refreshOtherFragments();
    }

    @Override
    public void onStreamQualityChanged(int option) {
        // Stores the option from StreamQualityDialog and redraws so the row maps it to its label.
        // It then logs the option and refreshes the other settings fragments.
        preferences.setInt("player_stream_quality", option);
        recycler.getAdapter().notifyDataSetChanged();
        Logger.dispatchMessage(new TrackedEvent("Setting Changed").put("Stream Quality", option));
        refreshOtherFragments();
    }
}
