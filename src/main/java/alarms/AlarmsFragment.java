/*
 * Shows the alarms from a cursor loader sorted by time, binds them with AlarmsAdapter, and handles
 * adding, editing and deleting alarms. On a landscape tablet or a big tablet it uses the v2 layout
 * and a FAB for adding. Otherwise the toolbar gets an add item and an alarm-settings item, and the
 * settings item is shown only while the config view model reports needsAction. Deleting takes two
 * steps: the item menu stores pendingAlarm and opens a confirmation dialog, and the result
 * listener registered in onCreateView deletes the alarm, schedules a disabled copy and stops its
 * playback. appContext is captured in onCreateView so getSafeContext still has a context while the
 * fragment is detached.
 */
package alarms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.content.CursorLoader;

import com.hv.galsarel.activities.settings.SettingsAlarmsActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.AppViewModelFactory;
import com.hv.galsarel.proto.ConfigAssistantViewModel;
import com.hv.galsarel.proto.CursorRecyclerAdapter;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.views.CircleThemeView;
import com.hv.galsarel.services.AlarmPlayerService;

import dialog.VolumeKeyDialogFragment;
import app.dialogs.InfoDialog;
import events.AlarmEvent;
import app.fragments.BaseRecyclerFragment;
import app.fragments.FragmentName;
import app.cover.AlarmScheduler;
import app.cover.DateFormats;
import app.cover.SafeCast;
import app.cover.VariousHelper;
import app.image.ImageLoader;
import app.log.Logger;
import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.theme.ThemeHelper;

import java.util.ArrayList;

@FragmentName(simpleFragmentName = "Alarms")
public class AlarmsFragment extends BaseRecyclerFragment {

    /**
     * Set in onAttach only when the host context implements NavigationListener, and cleared in
     * onDetach; the navigation click checks it for null.
     */
    private transient NavigationListener navigationCallbacks;

    /**
     * Set by the delete menu item, then read and cleared by the dialog result callback; only one
     * pending deletion is held at a time.
     */
    private transient AlarmItem pendingAlarm;

    /**
     * When true, the loader is not started on create.
     */
    private boolean placeholderHidden = false;
    Context appContext;
    private int accentColor;
    /**
     * Read by the adapter during every bind, and refreshed by loadThemeColors.
     */
    boolean isDarkTheme = false;

    private ConfigAssistantViewModel viewModel;

    /**
     * loadThemeColors reads index 5, theme_bg, for accentColor, so the order of these entries
     * matters.
     */
    private final int[] themeAttrs = {
            R.attr.theme_text_alarm_time,
            R.attr.theme_text,
            R.attr.theme_text_grayed,
            R.attr.theme_text_second,
            R.attr.theme_primary,
            R.attr.theme_bg};

    public void setPlaceholderHidden(boolean placeholderHidden) {
        this.placeholderHidden = placeholderHidden;
    }

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public int getLoaderId() {
        return 8;
    }

    @Override
    public CursorLoader createLoader() {
        // Sorting by "time ASC" gives the adapter its rows in time order.
        return new CursorLoader(getSafeContext(), DataContentProvider.getContentUri(DataContentProvider.ALARMS), new String[0], null, null, "time ASC");
    }

    @Override
    public int getLayoutRes() {
        if (canScheduleAlarms()) {
            return R.layout.fragment_base_recyclerview_v2;
        }
        return super.getLayoutRes();
    }

    @Override
    public View createEmptyView(View progressView) {
        // The placeholder action opens the editor with null, which is the same path the add
        // buttons use.
        return createPlaceholderView(com.hv.galsarel.translations.R.string.placeholder_alarms_title, com.hv.galsarel.translations.R.string.placeholder_alarms_body, com.hv.galsarel.translations.R.string.placeholder_action_alarm_add, v -> openAlarmEditor(null));
    }

    @Override
    public boolean shouldStartLoaderOnCreate() {
        return !placeholderHidden && super.shouldStartLoaderOnCreate();
    }

    @Override
    public CursorRecyclerAdapter createAdapter() {
        // loadThemeColors runs before the adapter exists, so isDarkTheme is current for the first
        // bind.
        final AlarmsTable alarmsTable = new AlarmsTable();
        alarmsTable.setContext(getSafeContext());

        loadThemeColors();

        final DateFormats.DateTextFormatter formatter = DateFormats.DateTextFormatter.create(getSafeContext());

        return new AlarmsAdapter(this, R.layout.item_alarms, null, new String[]{"time"}, new int[]{R.id.alarms_time1}, formatter, alarmsTable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // castOrNull leaves the field null when the host does not implement NavigationListener.
        navigationCallbacks = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext is set before super.onCreateView, so getSafeContext already has a fallback
        // during the base class setup.
        appContext = inflater.getContext();

        final View v = super.onCreateView(inflater, container, savedInstanceState);

        getRecyclerView().setContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.alarms_list_accessibility));
        // The top padding gains 8dp and the bottom padding is replaced by 8dp. For example, at
        // density 2.0 both amounts are 16 pixels.
        getRecyclerView().setPadding(getRecyclerView().getPaddingLeft(),
                getRecyclerView().getPaddingTop() + (int) (getResources().getDisplayMetrics().density * 8),
                getRecyclerView().getPaddingRight(),
                (int) (getResources().getDisplayMetrics().density * 8));

        if (canScheduleAlarms()) {
            if (getToolbar() != null) {
                getToolbar().setTitle(com.hv.galsarel.translations.R.string.alarms_title_plural);
            }

            getFab().setContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.alarms_add_accessibility));
            getFab().setImageResource(R.drawable.ic_add_white_24dp);
            ImageViewCompat.setImageTintList(getFab(), ColorStateList.valueOf(Color.WHITE));
            getFab().setOnClickListener(v1 -> openAlarmEditor(null));
        } else if (getToolbar() != null) {
            getToolbar().setTitle(com.hv.galsarel.translations.R.string.alarms_title_plural);
            Menu menu = getToolbar().getMenu();
            // Item id 889 is the one setProblemMenuVisible looks up. Its handler returns false
            // after launching the alarm settings screen, if an activity is attached.
            menu.add(Menu.NONE, 889, 0, com.hv.galsarel.translations.R.string.settings_alarm_problem_title)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getSafeContext(), R.drawable.baseline_warning_amber_24))
                    .setOnMenuItemClickListener(item -> {
                        if (getActivity() != null) {
                            SettingsAlarmsActivity.launch(getActivity());
                        }
                        return false;
                    }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Passing null defers to the view model state. On a first creation viewModel is still
            // null here, so the item stays visible until the observer below reports a state.
            setProblemMenuVisible(null);

            getToolbar().getMenu().add(Menu.NONE, 888, 1, com.hv.galsarel.translations.R.string.alarms_add)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getSafeContext(), R.drawable.ic_add_white_24dp))
                    .setOnMenuItemClickListener(menuItem -> {
                        openAlarmEditor(null);
                        return false;
                    }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (canScheduleAlarms()) {
            // The large-screen layout tints the navigation icon with the theme's compat text
            // color; the other layout uses the primary tint.
            getToolbar().setNavigationIcon(ThemeHelper.getTintedDrawable(getSafeContext(), getNavigationIconRes(), ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_text_compat)));
        } else {
            getToolbar().setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getSafeContext(), getNavigationIconRes()));
        }

        getToolbar().setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        getToolbar().setNavigationOnClickListener(v1 -> {
            if (navigationCallbacks != null) {
                navigationCallbacks.onNavigationIconClick(v1);
            }
        });

        ThemeHelper.applyToolbarStyle(getToolbar());

        // Deletes the alarm confirmed in the dialog and cancels its schedule
        VolumeKeyDialogFragment.showFragmentFromFragment(AlarmsFragment.this, "request_message_alarm_list", (requestKey, bundle) -> {
            // The key checked here matches the setResultKey given to the confirmation dialog in
            // addItemMenu, and only a true value deletes.
            if (bundle.containsKey("del_selected_alarm") && bundle.getBoolean("del_selected_alarm", false)) {
                // The application context is used so the async callbacks below do not hold the
                // fragment's own context.
                Context context = getSafeContext() != null ? getSafeContext().getApplicationContext() : null;
                if (context != null) {
                    final AlarmsTable alarmsTable = new AlarmsTable();
                    alarmsTable.setContext(context);
                    final Context finalContext = context;
                    // The callback reads the pendingAlarm field when it runs, not when the delete
                    // started, which is why it checks for null again.
                    alarmsTable.deleteAsync(pendingAlarm, aLong -> {
                        alarmsTable.getCountAllAsync(count -> Logger.logEvent("Alarms", count));

                        if (pendingAlarm != null) {
                            // Scheduling a clone with enabled set to 0 leaves pendingAlarm itself
                            // unchanged for the event logged next. The field is cleared only after
                            // that log.
                            final AlarmItem alarm = (AlarmItem) pendingAlarm.clone();
                            alarm.enabled = 0;
                            AlarmScheduler.scheduleAlarm(finalContext, alarm);

                            Logger.dispatchMessage(new AlarmEvent(pendingAlarm, "Delete"));
                            pendingAlarm = null;

                            AlarmPlayerService.disableAlarm(alarm, finalContext);
                        }
                    });
                }
            }
        });

        // The view model is created with two false flags, and each state it emits sets whether the
        // settings item is visible.
        viewModel = new ViewModelProvider(this, new AppViewModelFactory(getGalsarelApp(), new ConfigAssistantViewModel.ConfigAssistantInput(false, false))).get(ConfigAssistantViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), state -> setProblemMenuVisible(state.needsAction));

        return v;
    }

    private boolean canScheduleAlarms() {
        // This is true on a tablet in landscape, or on a big tablet in either orientation, and it
        // chooses both the layout and the toolbar setup.
        return (VariousHelper.isTablet(getSafeContext()) && VariousHelper.isLandscape(getActivity()))
                || VariousHelper.isBigTablet(getSafeContext());
    }

    void openAlarmEditor(@Nullable AlarmItem alarm) {
        // A null alarm opens the editor for a new alarm.
        addFragment(AlarmSetupFragment.newInstance(alarm));
    }

    public void addItemMenu(Menu menu, View anchor) {
        // The item comes from the tag the adapter's more-button listener set just before calling
        // this method.
        final AlarmItem item = (AlarmItem) anchor.getTag(R.id.recycler_item_object);
        menu
                .add(com.hv.galsarel.translations.R.string.label_edit)
                .setOnMenuItemClickListener(menuItem -> {
                    openAlarmEditor(item);
                    return false;
                });
        menu
                .add(com.hv.galsarel.translations.R.string.label_delete)
                .setOnMenuItemClickListener(menuItem -> {
                    // pendingAlarm must be set before the dialog shows, because the result
                    // listener deletes whatever the field holds when the user confirms.
                    pendingAlarm = item;
                    new InfoDialog.InfoDialogBuilder()
                            .setStyle(R.style.AppCentered_MaterialAlertDialog)
                            .setIcon(R.drawable.ic_outline_delete)
                            .setTitle(com.hv.galsarel.translations.R.string.alarms_delete_alarm_item_title)
                            .setMessage(com.hv.galsarel.translations.R.string.alarms_delete_alarm_item_msg)
                            .setOkButton(com.hv.galsarel.translations.R.string.label_delete)
                            .setResultKey("del_selected_alarm")
                            .setRequestKey("request_message_alarm_list")
                            .show(getParentFragmentManager(), "confirm");
                    return false;
                });
    }

    final void loadAlarmLogo(ImageView logoImg, ImageView logoImgPlay, CircleThemeView bg, boolean main, @Nullable String logoUrl) {
        // When the image loader invokes the callback, the play icon and its circle are hidden.
        // Without a URL, the logo gets a transparent image and the placeholder icon stays visible.
        if (logoUrl != null) {
            ImageLoader.get(logoImg.getContext()).loadLogo(logoImg, logoUrl, main, R.dimen.default_list_item_icon_size_medium,
                    () -> {
                        logoImgPlay.setVisibility(View.INVISIBLE);
                        bg.setVisibility(View.INVISIBLE);
                    });
        } else {
            logoImg.setImageResource(R.drawable.transparent_bg);
        }

        // The logo in the disabled layout is dimmed to 30% alpha.
        logoImg.setAlpha(main ? 1F : 0.3F);
    }

    @Override
    public void onDestroyView() {
        // Uses the same request key the result listener was registered under in onCreateView.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_message_alarm_list");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        navigationCallbacks = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume the view model refreshes, so the settings item can change after the user
        // comes back to this screen.
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

    @Override
    public void applyToolbarTheme() {
        // Theme colors are reloaded before the base class applies the toolbar theme, so
        // isDarkTheme is current for later binds.
        loadThemeColors();

        super.applyToolbarTheme();
    }

    public Context getSafeContext() {
        // This falls back to the context captured in onCreateView, and returns null if the
        // fragment is detached before that ever ran.
        Context context = getContext();
        if (context == null) {
            return appContext;
        } else {
            return context;
        }
    }

    private void loadThemeColors() {
        final ArrayList<Integer> values = ThemeHelper.getThemeResourceIds(getSafeContext(), themeAttrs);
        // values holds the resource ids for themeAttrs in order, so index 5 resolves the theme_bg
        // color.
        accentColor = ContextCompat.getColor(getSafeContext(), values.get(5));
        isDarkTheme = ThemeHelper.isDarkMode(getSafeContext());
    }

    private void setProblemMenuVisible(Boolean visible) {
        if (getToolbar() != null) {
            MenuItem item = getToolbar().getMenu().findItem(889);
            if (item != null) {
                // A non-null value is applied directly. Null uses the view model's last state, and
                // if there is no view model or state yet, the item's visibility is left as it is.
                if (visible != null) {
                    item.setVisible(visible);
                } else {
                    if (viewModel != null && viewModel.getState().getValue() != null) {
                        item.setVisible(viewModel.getState().getValue().needsAction);
                    }
                }
            }
        }
    }
}
