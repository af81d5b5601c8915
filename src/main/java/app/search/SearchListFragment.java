/*
 * Shows a search screen whose results come from a SearchViewModel and are shown in a list. A query
 * reaches performSearch in several ways: the keyboard search action, a swipe refresh, a tap on a
 * history or suggestion item, an error retry, the clear button, back handling, or, in instant
 * mode, a delayed text watcher. performSearch decides whether the view model may reload and then
 * records the query in lastQuery. Each result emission stops the spinners and replaces the adapter
 * items. The search-mode preference is read in onCreate, checked again in onResume, and reapplied
 * when a local broadcast arrives between onStart and onStop. The arguments decide whether the
 * screen acts as a main tab or as an overlay with a close arrow.
 */
package app.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.VariousHelper;
import app.ads3.SearchViewModel;
import app.ads3.SearchViewModelFactory;
import app.feed.items.LegacyTitleItem;
import app.feed.items.SearchErrorItem;
import app.feed.items.SearchHistoryItem;
import app.feed.model.SearchSuggestionItem;
import app.base.ThemedDialogBuilder;
import app.fragments.FragmentName;
import app.fragments2.BasicModernListFragment;
import app.image.ImageLoader;
import app.input.SearchTextWatcher;
import app.storage.SearchHistoryTable;
import app.theme.ThemeHelper;
import util.log.LogHelper;

import org.jetbrains.annotations.NotNull;

@FragmentName(simpleFragmentName = "Search")
public class SearchListFragment extends BasicModernListFragment {

    private final LogHelper.TagBuilder log = LogHelper.create("SearchFragment");

    // ── Views ───────────────────────────────────────────────────────────────

    private transient EditText searchEditText;
    private transient MenuItem removeAdsMenuItem;
    private transient View inputBox;
    private transient SwipeRefreshLayout swipeRefresh;
    private transient View clearButton;
    private transient View progressView;
    private transient View searchIconView;
    private SearchViewModel viewModel;

    // ── State ────────────────────────────────────────────────────────────────

    private transient BroadcastReceiver configReceiver;
    private transient SearchTextWatcher searchWatcher;

    /**
     * Holds the query last passed to performSearch. While it is null or empty, any source may
     * reload, so the first search always reloads.
     */
    private String lastQuery;

    /**
     * Holds "instant" until onCreate reads the preference. reloadSearchMode acts only on "action"
     * and "instant"; for any other value it leaves the current watcher in place.
     */
    private transient String searchMode = "instant";

    /**
     * Starts out true, so isAdsEnabled reports true until bindView overwrites it from the
     * arguments. When there are no arguments at all, bindView sets it to false.
     */
    private boolean isMainFragmentFlag = true;

    /**
     * Starts a purchase only when the host activity handles billing, passing "search_icon" and the
     * click time. It returns false, so the click is not reported as consumed.
     */
    private final transient MenuItem.OnMenuItemClickListener removeAdsClickListener = item -> {
        long time = System.currentTimeMillis();
        if (getActivity() instanceof ActivityBilling) {
            ((ActivityBilling) getActivity()).startPurchase("search_icon", time, null);
        }
        return false;
    };

    /**
     * The search opened over the current screen (not the main tab) with the query filled in.
     */
    public static SearchListFragment newInstance(@Nullable String query) {
        // Setting asMainFragment to false sends bindView down the overlay branch. bindView also
        // copies the query into the field, and a null query leaves the field empty.
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putBoolean("asMainFragment", false);
        args.putString("search_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A picker is no main tab: it gets the back arrow and no tab menu.
     */
    public void setUseAsPicker(boolean picker) {
        // Reuses any existing arguments, so a query set by newInstance survives. It only has an
        // effect when called before bindView reads the flag.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putBoolean("asMainFragment", !picker);
        setArguments(args);
    }

    // ── Public overrides ─────────────────────────────────────────────────────

    @Override
    public int getLayoutId() {
        if (getArguments() != null && getArguments().getBoolean("asMainFragment", isMainFragmentFlag)) {
            return R.layout.fragment_search_list_modern;
        }
        return R.layout.fragment_search_list_modern;
    }

    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    public String getFavSource() {
        return "search";
    }

    @Override
    public boolean isAdsEnabled() {
        return isMainFragmentFlag;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.ic_close_black_24dp;
    }

    @Override
    public boolean isToolbarHidden() {
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.activity_open_enter;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.activity_close_exit;
    }

    @Override
    public void refreshAdapter() {
        if (isAdded() && getAdapter() != null) {
            getAdapter().refreshPlayback();
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a context, searchMode keeps its "instant" default.
        if (getContext() != null) {
            Prefs prefs = Prefs.getInstance(getContext());
            searchMode = prefs.getSearchType();
        }
    }

    @Override
    public void onBeforeToolbarSetup() {
        onSearchRefresh(true);
    }

    public void onSearchRefresh(boolean updateDelay) {
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered for removeAdsMenuItem. When no item was created, null is
        // passed.
        if (getActivity() != null) ImageLoader.get(getActivity()).removeNoAdsIconListener(removeAdsMenuItem, "search-destroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad-free status may have changed while the screen was away, for example after a purchase,
        // so the remove-ads item is re-shown or hidden here.
        updateMenuVisibility();

        if (getContext() != null) {
            Prefs prefs = Prefs.getInstance(getContext());
            String loadSearchMode = prefs.getSearchType();
            // Reloads only when the preference differs from the cached mode, so an ordinary resume
            // does not detach and recreate the instant watcher.
            if (!TextUtils.equals(searchMode, loadSearchMode)) {
                searchMode = loadSearchMode;
                reloadSearchMode();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same key as newInstance. The value is the trimmed text, or null when the view
        // was never bound.
        outState.putString("search_query", getQueryText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if (getActivity() != null) {
                // The assignment inside the call keeps the receiver so that onStop can unregister
                // it. Any exception during registration is swallowed.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reloadSearchMode();
                    }
                }, new IntentFilter("com.hv.galsarel.BROADCAST_CONFIG_SEARCH_REFRESH"));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        try {
            if (getActivity() != null) {
                if (configReceiver != null) {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configReceiver);
                    // Clearing the field makes a second onStop, or one without a matching onStart,
                    // do nothing.
                    configReceiver = null;
                }
            }
        } catch (Exception ignored) {
        }

        super.onStop();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (removeAdsMenuItem != null) removeAdsMenuItem.setVisible(!isAdFree());
    }

    public void onSearchStart() {
    }

    public boolean isMainFragment() {
        return isMainFragmentFlag;
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();

        if (removeAdsMenuItem != null) {
            // Replaces the icon with a loading layout while the purchase runs. onPurchaseFinished
            // restores the icon by setting a null action view.
            removeAdsMenuItem.setActionView(R.layout.layout_toolbar_loading_new);
        }
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Registers the no-ads icon listener again with the "search-update" tag.
        onAttachHook();

        if (removeAdsMenuItem != null) {
            removeAdsMenuItem.setActionView(null);
        }
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();

        // Needs bindView to have run first, because swipeRefresh is only assigned there.
        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));

        addCastButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A successful result for request code 1115 asks the dashboard to refresh its "search"
            // data.
            if (requestCode == 1115 && getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).refreshData("search");
            }
        }
    }

    @Override
    public void runPendingAction() {
        super.runPendingAction();

        // Only the main tab gets a cast button. If the cast context is not ready yet, the runnable
        // is posted with zero delay so it runs later, and it checks again that the fragment is
        // still attached.
        if (isMainFragment()) {
            Runnable runnable = () -> {
                if (isAdded() && getActivity() != null) {
                    addCastButton();
                }
            };
            if (getCastContext() == null) {
                postDelayedAction(runnable, 0);
            } else {
                runnable.run();
            }
        }
    }

    // ── Bind view ────────────────────────────────────────────────────────────

    @Override
    public void bindView(View v, Bundle savedInstanceState) {
        // Reads the role from the arguments. Missing arguments give false, which selects the
        // overlay branch below.
        isMainFragmentFlag = getArguments() != null && getArguments().getBoolean("asMainFragment", isMainFragmentFlag);

        clearButton = v.findViewById(R.id.clearSearchBtn);
        progressView = v.findViewById(R.id.searchProgress);
        searchIconView = v.findViewById(R.id.searchIcon);
        searchEditText = v.findViewById(R.id.searchEditInline);
        recyclerView = v.findViewById(R.id.searchRecycler);
        swipeRefresh = v.findViewById(R.id.swipeContainer);
        toolbar = v.findViewById(R.id.toolbar);
        inputBox = v.findViewById(R.id.inputBox);

        ThemeHelper.hideViewOnScroll(recyclerView, v.findViewById(R.id.toolbar_shadow));

        inputBox.setBackgroundColor(ThemeHelper.getThemeAttrColor(v.getContext(), R.attr.theme_search_border));

        // On the main tab in landscape, the app bar starts collapsed without animation.
        if (isMainFragmentFlag && VariousHelper.isLandscape(getActivity())) {
            AppBarLayout appBar = rootView.findViewById(R.id.appBar);
            appBar.setExpanded(false, false);
        }

        searchEditText.setHint(com.hv.galsarel.translations.R.string.search_hint);
        if (getArguments() != null && getArguments().getString("search_query") != null) {
            searchEditText.setText(getArguments().getString("search_query"));
        }
        // On the IME search action, focus moves to swipeRefresh, so the field loses focus and its
        // focus listener hides the keyboard. The search runs with source "keyboard", and returning
        // true consumes the action.
        searchEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                swipeRefresh.requestFocus();
                performSearch(searchEditText.getText().toString(), true, "keyboard");
                VariousHelper.hideSoftKeyboard(searchEditText);
                return true;
            }
            return false;
        });

        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
        // A swipe is a "swipe" source, so it reloads only when lastQuery is empty.
        swipeRefresh.setOnRefreshListener(() -> {
            performSearch(searchEditText.getText().toString(), true, "swipe");
        });

        toolbar.setTitle(com.hv.galsarel.translations.R.string.music_title);

        // In the overlay, the close icon is tinted with the text color and used as the navigation
        // icon, and tapping it asks the dashboard to close search.
        if (!isMainFragmentFlag) {
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), ThemeHelper.getThemeAttrColor(toolbar.getContext(), R.attr.theme_text_compat)));
            toolbar.setNavigationOnClickListener(navigationView -> {
                if (getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) getActivity()).closeSearch();
                }
            });
            toolbar.setNavigationContentDescription(com.hv.galsarel.translations.R.string.label_back);

            rootView.setBackgroundColor(ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_item_bg));
            rootView.setTag(getResources().getString(com.hv.galsarel.translations.R.string.tag_theme_item_bg));
        } else {
            // On the main tab, menu item 1028 opens the search overlay through the dashboard with
            // source "toolbar_search". Both paths return false.
            toolbar.getMenu().add(Menu.NONE, 1028, 1, com.hv.galsarel.translations.R.string.search_title)
                    .setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_search_main_toolbar, ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_toolbar_text)))
                    .setOnMenuItemClickListener(item -> {
                        if (getActivity() instanceof DashBoardActivity) {
                            ((DashBoardActivity) getActivity()).openSearch("toolbar_search");
                            return false;
                        }
                        return false;
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Item 1026 is added only when the billing activity offers removing ads, and it starts
        // hidden when the user is already ad-free. Its icon listener is added here and removed in
        // onDestroy.
        if (getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isNoAdsAvailable()) {
            (removeAdsMenuItem = toolbar.getMenu()
                    .add(Menu.NONE, 1026, 1, com.hv.galsarel.translations.R.string.favorites_toolbar_remove_ads)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), R.drawable.no_ads_icon_24dp))
                    .setVisible(!isAdFree())
                    .setOnMenuItemClickListener(removeAdsClickListener))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            ImageLoader.get(toolbar.getContext()).addNoAdsIconListener(removeAdsMenuItem, "search");
        }

        updateMenuVisibility();
        if (isMainFragmentFlag) addDashboardMenu(toolbar, true);

        // Posted so it runs after the view is laid out. Clearing focus keeps the keyboard closed
        // on open, and reloadSearchMode attaches the instant watcher only after the prefilled text
        // is set, so the prefill does not start a search.
        searchEditText.post(() -> {
            searchEditText.clearFocus();
            reloadSearchMode();
        });

        searchEditText.setOnFocusChangeListener((focusView, hasFocus) -> {
            if (!hasFocus) {
                VariousHelper.hideSoftKeyboard(searchEditText);
            }
        });

        // This watcher only toggles the clear button. It stays attached when runWithoutWatcher
        // detaches the instant watcher.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isAdded() && searchEditText != null) {
                    String txt = searchEditText.getText().toString();
                    int len = txt.length();
                    // INVISIBLE rather than GONE keeps the button's space, so the input does not
                    // shift as text appears and disappears.
                    clearButton.setVisibility(len > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        // The instant watcher is detached here, so setText("") does not schedule a second search.
        // The explicit "clear_button" search is allowed to reload only when lastQuery is empty.
        clearButton.setOnClickListener(clicked -> runWithoutWatcher(() -> {
            searchEditText.setText("");
            searchEditText.requestFocus();
            performSearch("", false, "clear_button");
            VariousHelper.showSoftKeyboard(searchEditText);
        }));

        // The provider scopes the view model to this fragment. The factory receives the trimmed
        // text present at bind time, which is the prefilled query or an empty string.
        viewModel = new ViewModelProvider(this, new SearchViewModelFactory(getActivity(), getQueryText(), 1))
                .get(SearchViewModel.class);
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. Each
        // emission hides both the swipe spinner and the inline progress before replacing the
        // items.
        viewModel.getResults().observe(getViewLifecycleOwner(), items -> {
            swipeRefresh.setRefreshing(false);
            setProgressVisible(false);

            getAdapter().updateItems(items, null);
            updateStateView();
        });
    }

    @Override
    public void onAttachHook() {
        super.onAttachHook();

        if (getActivity() == null) return;
        if (removeAdsMenuItem != null) ImageLoader.get(getActivity()).addNoAdsIconListener(removeAdsMenuItem, "search-update");
    }

    @Override
    public String getSourceTag() {
        return "search";
    }

    @NonNull
    @NotNull
    @Override
    public String getEventSource() {
        return "search_item";
    }


    @Override
    public void onTouch(MotionEvent ev) {
        // Moves focus off the search field, so its focus listener hides the keyboard on any list
        // touch.
        swipeRefresh.requestFocus();
    }

    // ── Search callbacks ─────────────────────────────────────────────────────

    public void performSearch(String query, boolean checkForMinSize, String src) {
        if (!isAdded()) return;
        // Cancelling the watcher stops a pending delayed search from firing after this explicit
        // one.
        if (searchWatcher != null) searchWatcher.cancel();

        // Rules apply in order. Example: mode "instant", lastQuery "rock", src "keyboard" starts
        // true, stays true, then the instant rule makes it false. Mode "action", lastQuery "rock",
        // src "swipe" gives false. Any mode with lastQuery null and src "swipe" gives true.
        boolean allowReload = !"swipe".equals(src) &&
                !"clear_button".equals(src) &&
                !"reset_top".equals(src) &&
                !"back".equals(src);
        if (TextUtils.isEmpty(lastQuery)) {
            allowReload = true;
        }
        // In instant mode a follow-up query is never a reload; only the progress indicator changes
        if ("instant".equals(searchMode) && !TextUtils.isEmpty(lastQuery)) {
            // The progress indicator is shown unless the view model reports it shows only a
            // placeholder.
            setProgressVisible(!viewModel.showsPlaceholderOnly());
            allowReload = false;
        }
        // The third argument is true only for keyboard-submitted searches.
        viewModel.search(query, allowReload, "keyboard".equals(src), "reload");
        // Recorded after the call, so the checks above compare against the previous query.
        // Clearing stores "", which lets the next search reload again.
        lastQuery = query;
    }

    private void setProgressVisible(boolean visible) {
        // Progress and search icon swap, so exactly one of them is visible.
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        searchIconView.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStatusEvent(SearchHistoryItem i) {
        super.onStatusEvent(i);
        // The text is set with the instant watcher detached, so only the explicit "item_history"
        // search runs.
        runWithoutWatcher(() -> {
            swipeRefresh.requestFocus();
            searchEditText.setText(i.query);
            performSearch(i.query, true, "item_history");
        });
    }

    @Override
    public void onSearchEvent(SearchErrorItem i) {
        super.onSearchEvent(i);
        // Retries with the trimmed text currently in the field.
        performSearch(getQueryText(), true, "error_retry");
    }

    @Override
    public void onNavigationEvent(SearchSuggestionItem i) {
        super.onNavigationEvent(i);
        runWithoutWatcher(() -> {
            swipeRefresh.requestFocus();
            searchEditText.setText(i.getName());
            performSearch(i.getName(), true, "item_tag");
        });
    }

    @Override
    public void handleExploreClick(LegacyTitleItem titleItem) {
        super.handleExploreClick(titleItem);
        // A title item with action 1 asks for confirmation before deleting search history.
        if (titleItem.action == 1 && getActivity() != null) {
            new ThemedDialogBuilder(getActivity())
                    .title(com.hv.galsarel.translations.R.string.search_history_clear_dialog_title)
                    .content(com.hv.galsarel.translations.R.string.search_history_clear_dialog_body)
                    .positiveText(com.hv.galsarel.translations.R.string.label_delete)
                    .negativeText(com.hv.galsarel.translations.R.string.label_cancel)
                    .onPositive((dialog, which) -> {
                        if (getActivity() != null) {
                            // The view model reloads once right away and again after the
                            // asynchronous delete completes, the second time only if the fragment
                            // is still attached.
                            viewModel.reload();
                            ContentTable table = new SearchHistoryTable();
                            table.setContext(getActivity());
                            table.deleteAsync(null, null, result -> {
                                if (isAdded()) {
                                    swipeRefresh.requestFocus();
                                    viewModel.reload();
                                }
                            });
                        }
                    })
                    .build()
                    .show();
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    @Nullable
    private String getQueryText() {
        // Trimmed, so leading and trailing spaces never reach onSaveInstanceState or the view
        // model factory. Returns null before the view is bound.
        return searchEditText != null ? searchEditText.getText().toString().trim() : null;
    }

    @Override
    public boolean allowsReload() {
        // Non-empty text is cleared and searched as "" with source "back", and true is returned.
        // Otherwise the base class decides.
        if (searchEditText != null && searchEditText.getText().length() != 0) {
            runWithoutWatcher(() -> {
                searchEditText.setText("");
                performSearch("", false, "back");
            });
            return true;
        }
        return super.allowsReload();
    }

    // Runs the action with the instant-search watcher detached, so programmatic text changes don't trigger a search
    private void runWithoutWatcher(@NonNull Runnable action) {
        // Re-adds the same watcher after the action. It needs searchEditText to be bound whenever
        // a watcher exists.
        if (searchWatcher != null) searchEditText.removeTextChangedListener(searchWatcher);
        action.run();
        if (searchWatcher != null) searchEditText.addTextChangedListener(searchWatcher);
    }

    private void updateMenuVisibility() {
        if (removeAdsMenuItem != null) removeAdsMenuItem.setVisible(!isAdFree());
    }

    private void reloadSearchMode() {
        if (getContext() == null) return;

        Prefs prefs = Prefs.getInstance(getContext());

        // Refreshes the cached mode. "action" drops the watcher, so only explicit triggers search.
        // "instant" removes any old watcher before adding a new one with the configured delay, so
        // two watchers never both fire.
        searchMode = prefs.getSearchType();
        switch (searchMode) {
            case "action":
                if (searchWatcher != null && searchEditText != null) searchEditText.removeTextChangedListener(searchWatcher);
                searchWatcher = null;
                break;
            case "instant":
                if (searchWatcher != null && searchEditText != null) searchEditText.removeTextChangedListener(searchWatcher);
                if (searchEditText != null) {
                    searchEditText.addTextChangedListener(
                            searchWatcher = new SearchTextWatcher(prefs.getSearchDelay(), new SearchTextWatcher.Callback() {
                                @Override
                                public void onCleared() {
                                }

                                @Override
                                public void onDelayed() {
                                    // Uses the untrimmed text with source "text_changed", which
                                    // counts as a source that may reload.
                                    if (isAdded() && searchEditText != null) {
                                        final String query = searchEditText.getText().toString();
                                        performSearch(query, true, "text_changed");
                                    }
                                }
                            }, searchEditText)
                    );
                }
                break;
        }
    }
}
