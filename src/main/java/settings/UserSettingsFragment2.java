/*
 * Settings screen fragment that fills a RecyclerView with row objects, each holding a back
 * reference to this fragment and reading or writing its Prefs, loading action and shared flags.
 * onAttach loads prefs, buffer tables and host interfaces. onCreateView sets up the toolbar and
 * registers fragment-result listeners for the dialogs the rows open, and onActivityCreated builds
 * the rows and sets the adapter. Dialog results and toggles write prefs, then refresh this list
 * and, through notifyOtherSettings, any other instance of this fragment in the same manager.
 * Billing and consent changes rebuild the list or patch its top.
 */
package settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.ResultListener;
import com.hv.galsarel.proto.SpotifyAuthHost;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import app.image.ImageLoader;
import app.settings.SettingsAdapter;
import app.ads.PopupWindowConfig;
import app.log.Logger;
import billing.store.BillingPrefsStore;
import dialog.QualityDialogFragment;
import dialog.VolumeKeyDialogFragment;
import app.dialogs.NumberPickerDialog;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.fragments.BaseFragment;
import app.cover.SafeCast;
import app.cover.ToastUtils;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType51;
import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType34;
import util.log.LogHelper;
import app.billing.PurchaseDetails;
import app.storage.EqualizerProfileItem;
import app.storage.ProfilesDao;
import app.theme.ThemeHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class UserSettingsFragment2 extends BaseFragment implements QualityDialogFragment.QualityListener, SettingsAdapter.BindGate {

    private final LogHelper.TagBuilder logger = LogHelper.create("UserSettings");

    private transient Toolbar            toolbar;
    /**
     * Host as NavigationListener; set in onAttach, cleared in onDetach, and preferred by the
     * toolbar's back button over the up intent.
     */
    private transient NavigationListener navigationListener;
    /**
     * Host as SpotifyAuthHost; SpotifyItem starts the login through it after a null check.
     */
    transient         SpotifyAuthHost    spotifyHelper;
    /**
     * Host as ResultListener; SpotifyItem asks it to refresh the player state after logout.
     */
    transient         ResultListener     lastFmHelper;
    /**
     * Filled in onAttach from resources and parallel by index to bufferSizeNames; dialog positions
     * index both arrays.
     */
    transient         int[]              bufferSizes;
    transient         String[]           bufferSizeNames;
    /**
     * Preference store shared by this fragment and every row. It is set in onAttach, so rows must
     * not read it before the fragment is attached.
     */
    transient         Prefs              prefs;

    /**
     * Read directly by rows such as LastFmItem and SpotifyItem to refresh the adapter; null until
     * onCreateView.
     */
    transient RecyclerViewHv recyclerView;
    /**
     * Toolbar action showing a loading layout; created in onCreateView and toggled by the
     * purchase, login and visibility callbacks.
     */
    transient MenuItem       loadingMenuItem;

    /**
     * The player header currently in the list, kept so updateBillingItems can remove it before
     * inserting a fresh one.
     */
    private transient MenuItem2      applicationHeader;
    /**
     * Billing state, created lazily by isPremium once an activity exists.
     */
    private transient BillingPrefsStore adsState;

    /**
     * Created once by buildItems and reused; later builds reset and refill it.
     */
    private SettingsAdapter adapter;

    /**
     * False while a consent form started from PersonalizationItem is pending; that row reads it to
     * enable its button.
     */
    boolean personalizationAccepted = true;

    /**
     * Equalizer profile ids mapped to names, filled asynchronously in onAttach; every access shown
     * here holds lock.
     */
    private final transient LinkedHashMap<Long, String> equalizerProfileNames = new LinkedHashMap<>();

    /**
     * Guards equalizerProfileNames, which is written from the query callback.
     */
    private final transient Object lock = new Object();

    /**
     * Premium section header with fixed id 10000006, kept as one instance so updateBillingItems
     * can remove and reinsert the same object.
     */
    private final transient MenuItemType34 premiumHeader = new MenuItemType34() {
        @Override
        public Long getItemId() {
            return 10000006L;
        }

        @Override
        public int getTitleRes() {
            return R.string.settings_premium_header;
        }
    };

    /**
     * Single premium row instance, kept for the same remove-and-reinsert reason.
     */
    private final transient MenuItemType51 premiumItem = new PremiumItem(this);

    public void onSettingsUpdated() {
    }

    /**
     * Creates the billing store on the first call that has an activity, then reports its purchase
     * state. Returns false while no activity has been available.
     */
    final boolean isPremium() {
        if (getActivity() != null && adsState == null) {
            adsState = new BillingPrefsStore(getActivity());
        }
        return adsState != null && adsState.isPurchased();
    }

    /**
     * Rebinds the existing rows without rebuilding them. notifyOtherSettings passes false for
     * sendUpdate, so refreshes do not bounce back and forth between instances.
     */
    public void refreshList(boolean sendUpdate) {
        // A detached fragment, missing view or missing adapter makes this a no-op.
        if (isAdded() && recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            if (sendUpdate) {
                notifyOtherSettings();
            }
        }
    }

    /**
     * Refreshes every other UserSettingsFragment2 held by the same parent fragment manager, so
     * they show the new values.
     */
    final void notifyOtherSettings() {
        if (isAdded()) {
            // Fragments are told apart by their toString text, so this instance is skipped and
            // each other instance gets refreshList(false).
            String selfTag = this.toString();
            for (Fragment fragment : getParentFragmentManager().getFragments()) {
                if (fragment instanceof UserSettingsFragment2 && !fragment.toString().equals(selfTag)) {
                    ((UserSettingsFragment2) fragment).refreshList(false);
                }
            }
        }
    }

    /**
     * Patches the top of the list when ad visibility changes, instead of rebuilding it. A null
     * argument skips the patch and only notifies the adapter. Otherwise the old player header,
     * premium header and premium row are removed. Then either all three are inserted again with
     * the premium block first, or only a player header of type MenuItemType34 is inserted.
     */
    private void updateBillingItems(Boolean cachedAdVisibleMode) {
        if (!isAdded()) {
            return;
        }
        SettingsAdapter adapter = (SettingsAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            if (cachedAdVisibleMode != null) {
                // Ads show only when the host supports billing, billing is available and the
                // passed flag is false. Example: a flag of true leaves only the header.
                boolean showAds = getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isBillingAvailable() && !cachedAdVisibleMode;

                if (applicationHeader != null) {
                    adapter.removeItem(applicationHeader);
                }

                adapter.removeItem(premiumHeader);
                adapter.removeItem(premiumItem);

                if (showAds) {
                    applicationHeader = new MenuItemType6() {
                        @Override
                        public int getTitleRes() {
                            return R.string.settings_player;
                        }
                    };
                    // Each insert goes to position 0, so inserting header, row, then premium
                    // header leaves premium header, premium row, player header at the top.
                    adapter.insertItem(applicationHeader, 0);
                    adapter.insertItem(premiumItem, 0);
                    adapter.insertItem(premiumHeader, 0);
                } else {
                    applicationHeader = new MenuItemType34() {
                        @Override
                        public int getTitleRes() {
                            return R.string.settings_player;
                        }
                    };
                    adapter.insertItem(applicationHeader, 0);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Runs even when the adapter is missing, as long as the fragment is attached.
        onAdapterUpdated();
    }

    public void onAdapterUpdated() {

    }

    /**
     * Clears and refills the adapter with every row in display order. The first call creates the
     * adapter, which onActivityCreated then sets on the list; later calls reset it and notify the
     * list themselves. Callers include onActivityCreated, onResume after a flagged rebuild, and
     * the consent callbacks.
     */
    @SuppressLint("NotifyDataSetChanged")
    final void buildItems() {
        boolean adapterExist = false;

        if (adapter == null) {
            adapter = new SettingsAdapter(getActivity(), this);
        } else {
            adapter.reset();
            adapterExist = true;
        }

        // Same test as showAds in updateBillingItems, but premium state comes from isPremium
        // rather than an ad-visibility flag.
        boolean addAdsBlock = getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isBillingAvailable() && !isPremium();
        if (addAdsBlock) {
            adapter.addItem(this.premiumHeader);
            adapter.addItem(this.premiumItem);
            // Assigned to applicationHeader inline so that updateBillingItems can later find and
            // remove this exact object.
            adapter.addItem(applicationHeader = new MenuItemType6() {
                @Override
                public int getTitleRes() {
                    return R.string.settings_player;
                }
            });
        } else {
            adapter.addItem(applicationHeader = new MenuItemType34() {
                @Override
                public int getTitleRes() {
                    return R.string.settings_player;
                }
            });
        }

        // Within a section, rows are separated by MenuItemType29. A MenuItemType6 starts each new
        // section with no divider before it.
        adapter.addItem(new StreamQualityItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new BufferSizeItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new BufferSizeMobileItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new FavQueueItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AutoPlayItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new KeepScreenOnItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new ShowCoversItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new MetadataProfileItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new CellularDataItem(this));
        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_alarms;
            }
        });
        adapter.addItem(new AlarmSoundBackupItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AlarmSystemVolumeItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AlarmChannelItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new SnoozeTimeItem(this));
        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_radio_stations_header;
            }
        });
        adapter.addItem(new OrganizeFavItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AddStationItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new RequestStationItem(this));
        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_application;
            }
        });
        adapter.addItem(new StartupScreenItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new StoriesFavItem(this));
        adapter.addItem(new MenuItemType6() {
            @Override
            public int getTitleRes() {
                return R.string.settings_header_integrations;
            }
        });
        adapter.addItem(new SpotifyItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new LastFmItem(this));
        adapter.addItem(new MenuItemType10());

        // Offer personalization only while consent needs refreshing and ads are not personalized yet
        boolean showPersonalize = getGalsarelApp() != null &&
                getGalsarelApp().getPrivacyManager().isCmpWindowNeeded()
                && !getGalsarelApp().getPrivacyManager().isPersonalizationAllowed();

        // Non-premium users get the personalization row; showPersonalize decides whether it offers
        // consent or a purchase.
        if (!isPremium()) {
            adapter.addItem(new PersonalizationItem(this, showPersonalize));
            adapter.addItem(new MenuItemType29());
        }
        adapter.addItem(new TermsItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new PrivacyPolicyItem(this));
        // Adding this MenuItemType29 inside the branch keeps premium lists from getting two in a
        // row after the policy row.
        if (!isPremium()) {
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new PrivacyItem(this));
        }
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AdvancedSettingsItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new AboutItem(this));

        // On the first build the adapter is not yet attached to the list, so notifying is needed
        // only on rebuilds.
        if (adapterExist) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBeforeToolbarSetup() {
        // Scrolls back to the first row before the toolbar is set up; skipped before the view
        // exists.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Quality dialog callback: stores the chosen value under the key StreamQualityItem reads,
     * refreshes this list and its siblings, then logs.
     */
    @Override
    public void onQualitySelected(int qualityResult) {
        prefs.putInt("player_stream_quality", qualityResult);
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyOtherSettings();
        if (getActivity() != null) {
            Logger.dispatchEvent(new AppInfoProperty(getActivity()));
            Logger.dispatchMessage(new AnalyticsEvent("Stream Quality"));
        }
    }

    @Override
    public void onItemLoaded(@Nullable final PurchaseDetails purchase, @Nullable final PopupWindowConfig plansAndPrice) {
        super.onItemLoaded(purchase, plansAndPrice);
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        this.onAttachHook();
        // Hides the loading action shown by onPurchaseStarted.
        loadingMenuItem.setVisible(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows are built before the adapter is attached, so the first build needs no notify.
        buildItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, rebuilds and notifyDataSetChanged replace rows without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 is LastFmItem's login request. The list refreshes for any result code, since the
        // login may or may not have stored a user.
        if (requestCode == 122) {
            refreshList(true);
            return;
        }
        // 1116 is AddStationItem's request. Only a successful add opens the dashboard, and the
        // extra tells it to select favorites and scroll to the end.
        if (resultCode == Activity.RESULT_OK && requestCode == 1116) {
            Intent intent = new Intent(getActivity(), DashBoardActivity.class);
            intent.putExtra("selectFavAndScrollToEnd", true);
            startActivity(intent);
        }
    }

    /**
     * The row of bufferSizes for a stored size. binarySearch needs bufferSizes sorted ascending. A
     * size that is not listed selects the entry below it, or the first entry when it is below every
     * entry.
     */
    int bufferSizeIndex(int size) {
        int selectedIndex = Arrays.binarySearch(bufferSizes, size);
        // binarySearch returns minus the insertion point minus one when the size is absent.
        // Example with sizes 64, 128, 256: 200 gives -3, then 3 - 2 = 1, so 128; 10 gives -1, then
        // -1, clamped to 0; 500 gives -4, so row 2.
        return selectedIndex < 0 ? Math.max(0, -selectedIndex - 2) : selectedIndex;
    }

    /**
     * Caches the host interfaces, buffer tables and prefs that rows rely on, then starts an
     * asynchronous load of equalizer profile names.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each host interface is resolved from the attaching context; code that uses these fields
        // checks them for null first.
        this.navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
        this.spotifyHelper = SafeCast.castOrNull(context, SpotifyAuthHost.class);
        this.lastFmHelper = SafeCast.castOrNull(context, ResultListener.class);
        // Both arrays must have matching lengths, because a dialog position indexes bufferSizes
        // while the shown names come from the names array.
        this.bufferSizes = getResources().getIntArray(R.array.settings_buffer_size_int);
        this.bufferSizeNames = getResources().getStringArray(R.array.settings_buffer_size_names);
        this.prefs = Prefs.getInstance(context);

        ContentTable profilesDao = new ProfilesDao();
        profilesDao.setContext(context);
        profilesDao.selectAsyncThread(null, null, null, cursor -> {
            // The map is cleared first so that a repeated attach does not keep stale profiles.
            synchronized (lock) {
                this.equalizerProfileNames.clear();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        EqualizerProfileItem item = BaseEntry.fromCursor(cursor, EqualizerProfileItem.class);
                        if (item != null && item._id != null && item.bands != null) {
                            synchronized (lock) {
                                this.equalizerProfileNames.put(item._id, item.name);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The UI update is posted through the list view, and only the row with item id
            // 10000009 is rebound, if it is currently on screen.
            if (this.recyclerView != null) {
                this.recyclerView.post(() -> {
                    final RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForItemId(10000009L);
                    if (holder != null && this.recyclerView.getAdapter() != null) {
                        this.recyclerView.getAdapter().notifyItemChanged(holder.getBindingAdapterPosition());
                    }
                });
            }
        });
    }

    /**
     * Inflates the layout, sets up the toolbar and loading action, and registers one result
     * listener per dialog the rows open, each tied to this fragment as lifecycle owner.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        this.toolbar = findToolbar(rootView);
        this.recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        this.recyclerView.setup();

        // Top padding of 8 dp: density times 8, so 16 pixels at density 2.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                (int) (getResources().getDisplayMetrics().density * 8f),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );
        rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(inflater.getContext()));
        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // A host NavigationListener takes over. Otherwise the parent activity declared for this
        // activity is started with an open transition, and this activity finishes even when there
        // is no parent.
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(v);
                return;
            }
            if (getActivity() != null) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (upIntent != null) {
                    startActivity(upIntent);
                    getActivity().overridePendingTransition(com.hv.galsarel.base.R.anim.activity_open_enter, com.hv.galsarel.base.R.anim.activity_open_exit);
                }
                getActivity().finish();
            }
        });
        // Hidden until a loading or login step shows it. onPurchaseFinished, onVisibilityChanged,
        // onResume and onSpotifyLoggedIn hide it again.
        loadingMenuItem = toolbar.getMenu().add("Loading");
        loadingMenuItem.setVisible(false);
        loadingMenuItem.setActionView(com.hv.galsarel.base.R.layout.layout_toolbar_loading_new);
        loadingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

        ThemeHelper.applyToolbarStyle(toolbar);

        onAdapterUpdated();

        // Reset confirmation: request_id 1 clears all stored flags, patches the billing rows,
        // clears the data manager and image memory cache, reapplies the night mode and theme, and
        // refreshes siblings and the toolbar.
        getParentFragmentManager().setFragmentResultListener("message_dialog_2", UserSettingsFragment2.this, (requestKey, data) -> {
            if (requestKey.equals("message_dialog_2")) {
                if (data.getInt("request_id", 0) == 1) {
                    prefs.clearAllFlags();

                    // isPremium is passed as the ad-visibility flag, so a premium user gets only
                    // the player header.
                    updateBillingItems(this.isPremium());
                    getPlayerManager().postDashboardAction("reset_settings");
                    if (getActivity() != null) {
                        ((GalsarelApp) getActivity().getApplication()).getDataManager().clearAll();
                        ImageLoader.clearMemoryCache();
                        ThemeHelper.applyNightMode(getActivity());
                        ThemeHelper.applyThemeToView(getActivity(), getActivity().getWindow().getDecorView());
                    }
                    notifyOtherSettings();
                    refreshToolbarTheme();
                }
            }
        });

        // One listener serves all list choice dialogs. Each row uses a distinct result key, every
        // key present is applied, and the list refreshes afterwards even when none matched.
        getParentFragmentManager().setFragmentResultListener("app_list_dialog", UserSettingsFragment2.this, (requestKey, data) -> {
            if (data.containsKey("buffer_wifi")) {
                // The dialog returns a row position, which is turned back into a size. Example:
                // position 1 stores bufferSizes[1].
                prefs.setPlayerBufferSize(bufferSizes[data.getInt("buffer_wifi")]);
                if (getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Buffer Size WiFi"));
                }
            }
            if (data.containsKey("buffer_mobile")) {
                prefs.setPlayerBufferSizeMobile(bufferSizes[data.getInt("buffer_mobile")]);
                if (getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Buffer Size Mobile"));
                }
            }
            if (data.containsKey("open_player")) {
                prefs.putInt("player_auto_open", data.getInt("open_player"));
                if (getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Player Auto Open"));
                }
            }
            if (data.containsKey("meta_profile")) {
                // Only profiles 1..4 are known, anything else falls back to the default (0)
                int newProfile = data.getInt("meta_profile");
                // Example: 4 is stored as 4, while 7 or -1 are stored as 0.
                if (newProfile == 1) {
                    newProfile = 1;
                } else if (newProfile == 2) {
                    newProfile = 2;
                } else if (newProfile == 3) {
                    newProfile = 3;
                } else if (newProfile == 4) {
                    newProfile = 4;
                } else {
                    newProfile = 0;
                }

                prefs.setMediaDisplayImpl(newProfile);
                // Asks the running player service to refresh its session after the profile
                // changes.
                PlayerService.runOnService(PlayerService::refreshSession);
            }
            if (data.containsKey("startup_screen")) {
                prefs.putInt("startup_tab", data.getInt("startup_screen"));

                if (isAdded() && getActivity() != null) {
                    // Reads back the stored tab, so anything but 1 is logged as Home, matching
                    // StartupScreenItem's summary.
                    int startupTab = prefs.getInt("startup_tab", 0);
                    if (startupTab != 1) {
                        Logger.logEvent("Startup Screen", "Home");
                    } else {
                        Logger.logEvent("Startup Screen", "Favorites");
                    }

                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Startup Screen"));
                }
            }
            if (data.containsKey("stories_fav")) {
                prefs.putInt("stories_in_fav", data.getInt("stories_fav"));
                if (isAdded() && getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Stories Fav"));
                }
            }
            refreshList(true);
        });

        // Theme results: theme_color changes the colour theme in place, while theme_bg changes the
        // background and may recreate the activity.
        getParentFragmentManager().setFragmentResultListener("app_theme_dialog2", this, (requestKey, data) -> {
            if (data.containsKey("theme_color")) {
                prefs.setTheme(data.getInt("theme_color"));
                Activity activity = getActivity();
                if (isAdded() && activity != null) {

                    ThemeHelper.applyActivityTheme(activity);
                    int color = ThemeHelper.getToolbarBgColor(activity);
                    activity.getWindow().setStatusBarColor(color);

                    ThemeHelper.applyThemeToView(activity, activity.getWindow().getDecorView());
                    ThemeHelper.applyViewTheme(toolbar, activity);
                    ThemeHelper.applyToolbarStyleWithContext(toolbar, activity);
                    rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(activity));
                    toolbar.setBackgroundColor(ThemeHelper.getToolbarBgColor(activity));

                    new Handler().postDelayed(() -> recyclerView.swapAdapter(recyclerView.getAdapter(), false), 300L);

                    // Sets the second text of the row with id 10000000 directly, if that row is
                    // currently bound.
                    RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForItemId(10000000L);
                    if (holder != null) {
                        ((TextView) holder.itemView.findViewById(com.hv.galsarel.base.R.id.settingsItemText2)).setText(ThemeHelper.getThemeName(getActivity()));
                    }

                    notifyOtherSettings();
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Theme"));
                }
            }
            if (data.containsKey("theme_bg")) {
                int newBgValue = data.getInt("theme_bg");
                // Switching to one of these backgrounds needs the activity to be recreated
                boolean shouldRestart = newBgValue != prefs.getThemeBgResolved() && (newBgValue == 4 || newBgValue == 7
                        || newBgValue == 6 || newBgValue == 8);

                // shouldRestart is computed before this write because it compares against the old
                // resolved background. Example: going from 1 to 4 restarts, while picking the
                // current value or 2 does not.
                prefs.setThemeBg(newBgValue);
                if (isAdded() && getActivity() != null) {
                    ThemeHelper.applyNightMode(getActivity());
                    RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForItemId(10000001L);
                    if (holder != null) {
                        ((TextView) holder.itemView.findViewById(com.hv.galsarel.base.R.id.settingsItemText2)).setText(ThemeHelper.getThemeBgName(getActivity()));
                    }

                    notifyOtherSettings();
                    if (getActivity() != null) {
                        Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                        Logger.dispatchMessage(new AnalyticsEvent("Background"));
                    }
                    refreshToolbarTheme();

                    if (shouldRestart) {
                        // Recreation comes last, after the prefs write, row patch, sibling refresh
                        // and logging.
                        getActivity().recreate();
                    }
                }
            }
        });

        // Result of SnoozeTimeItem's picker; the list refreshes even when no snooze_time came
        // back.
        NumberPickerDialog.showFragmentFromFragment(UserSettingsFragment2.this, "repeat_number_picker_snooze", (requestKey, data) -> {
            if (data.containsKey("snooze_time")) {
                prefs.setAlarmSnoozeTime(data.getInt("snooze_time"));
                if (getActivity() != null) {
                    Logger.dispatchEvent(new AppInfoProperty(getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Snooze Time"));
                }
            }
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
                notifyOtherSettings();
            }
        });

        // Queue behaviour result: only 0 and 1 are stored and other values leave the pref
        // unchanged, but the queue manager is told and the list refreshed either way.
        VolumeKeyDialogFragment.showFragmentFromFragment(UserSettingsFragment2.this, "qpd_request", (requestKey, data) -> {
            if (data.containsKey("qpd_result")) {
                int result = data.getInt("qpd_result", 0);
                switch (result) {
                    case 0:
                        prefs.setQueueBehaviour(0);
                        break;
                    case 1:
                        prefs.setQueueBehaviour(1);
                        break;
                }

                getQueueManager().onPrefsChanged();
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    notifyOtherSettings();
                }
            }
        });

        // PrivacyItem's confirmation result: only an explicit false under key_resign reopens the
        // consent form, since a missing value reads as true.
        VolumeKeyDialogFragment.showFragmentFromFragment(UserSettingsFragment2.this, "request_dialog_resign", (requestKey, data) -> {
            if (data.containsKey("key_resign") && !data.getBoolean("key_resign", true)) {
                if (isAdded() && getActivity() != null && getGalsarelApp() != null) {
                    final GalsarelApp app = getGalsarelApp();
                    app.getPrivacyManager().attachActivity(getActivity());
                    // Unlike the other consent paths, closing the form never finishes the activity
                    // here.
                    app.getPrivacyManager().initialize(() -> getGalsarelApp().getPrivacyManager().showConsentForm(getActivity(), () -> {
                        personalizationAccepted = true;
                        buildItems();
                        if (!app.getPrivacyManager().isPersonalizationAllowed()) {
                            ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                        }
                    }), () -> ToastUtils.showToast(getGalsarelApp(), R.string.user_choices_error_cmp_init, false), "UserPrivacy.onClick");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters dialog result handling by request key before the view goes away.
        VolumeKeyDialogFragment.popBackStackFromFragment(UserSettingsFragment2.this, "message_settings");
        VolumeKeyDialogFragment.popBackStackFromFragment(UserSettingsFragment2.this, "qpd_request");
        NumberPickerDialog.popBackStackFromFragment(UserSettingsFragment2.this, "repeat_number_picker_snooze");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Drops two host references; the code that uses them checks for null.
        this.navigationListener = null;
        this.spotifyHelper = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logMessage("Flush Settings");
        super.onPause();
    }

    /**
     * When set, the next onResume rebuilds the rows once.
     */
    private boolean needsRebuild = false;

    @Override
    public void onResume() {
        super.onResume();
        if (needsRebuild) {
            // Cleared before building, so each request triggers at most one rebuild.
            needsRebuild = false;
            buildItems();
        }
        // A loading action left visible, for example by a login started before pausing, is hidden
        // on return.
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean canBind() {
        return isAdded();
    }

    @Override
    public void onVisibilityChanged(boolean isAdVisible) {
        super.onVisibilityChanged(isAdVisible);
        loadingMenuItem.setVisible(false);
        // An isAdVisible of true drops the premium block, the same as for a premium user.
        updateBillingItems(isAdVisible);
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();
        // Stays visible until onPurchaseFinished or another hide call.
        loadingMenuItem.setVisible(true);
    }

    /**
     * Public, null-checked hide of the loading action.
     */
    public void hideLoadingItem() {
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(false);
        }
    }

    @Override
    public void onAttachHook() {
        super.onAttachHook();
    }

    /**
     * Called after a Spotify login with a token that is neither stored nor read here. The list and
     * its siblings refresh, and the loading action is hidden.
     */
    public void onSpotifyLoggedIn(String token) {
        refreshList(true);
        Logger.logMessage("Spotify Login");
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(false);
        }
        if (recyclerView != null && recyclerView.getAdapter() instanceof SettingsAdapter) {
            int position = ((SettingsAdapter) recyclerView.getAdapter()).indexOfId(10000008L);
            if (position > -1 && recyclerView.getLayoutManager() != null) {
                // Scrolls to five rows past the Spotify row; for example, the row at 40 scrolls to
                // 45. Skipped when the row is not in the adapter.
                recyclerView.getLayoutManager().scrollToPosition(position + 5);
            }
        }
    }
}
