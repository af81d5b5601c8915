/*
 * Lists scheduled reminders from a CursorLoader sorted by start time, with date header rows mixed
 * in, and opens ReminderSetupFragment to create or edit one. A long press starts a multi-select
 * action mode on the toolbar. Its delete item asks for confirmation through InfoDialog, and the
 * confirmed result, read by the callback registered in onCreateView, runs DeleteSelectedTask to
 * cancel alarms and delete rows off the main thread. The actionMode field is shared state: it is
 * non-null only between onCreateActionMode and onDestroyActionMode, and the click listeners, row
 * binding and lifecycle hooks all branch on it. Checked positions are saved across recreation and
 * reapplied after layout, and the first non-empty load scrolls near the entry closest to now.
 */
package app.reminder;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.ToolbarCallback;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.views.CircleThemeView;

import app.cover.AlarmScheduler;
import app.cover.ActionBarTintCallback;
import app.cover.DateFormats;
import app.cover.SafeCast;
import app.cover.VariousHelper;

import app.image.ImageLoader;

import app.adapter.CursorListAdapter;
import analytics.AnalyticsEvent;
import app.dialogs.InfoDialog;
import app.fragments.BaseListFragment2;
import app.fragments.FragmentName;
import app.log.Logger;
import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.theme.ThemeHelper;

import dialog.VolumeKeyDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

@FragmentName(simpleFragmentName = "Reminders")
public class RemindersFragment extends BaseListFragment2 {

    /**
     * Request key shared by the confirmation dialog built in the delete menu item and the result
     * callback registered in onCreateView, so the dialog's answer reaches that callback.
     */
    private static final String DIALOG_KEY_DEL = "message_schedulers";

    /**
     * Result key the dialog writes into its result bundle; the callback deletes only when this key
     * is present and its boolean is true.
     */
    private static final String DIALOG_RESULT_DEL = "del_selected";

    /**
     * Created fresh in each onAttach and given that context; DeleteSelectedTask and
     * refreshItemCount both go through it.
     */
    transient SchedulersTable reminderRepository;
    private transient NavigationListener navigationListener;
    transient ToolbarCallback toolbarController;
    private transient ActionBarTintCallback actionModeCallback;
    /**
     * Non-null exactly while the selection action mode is running; onCreateActionMode sets it and
     * onDestroyActionMode clears it.
     */
    transient ActionMode actionMode = null;
    /**
     * Checked positions read back from the saved state, held until a posted runnable can apply
     * them to the laid-out list; null when nothing is waiting.
     */
    private transient ArrayList<Integer> pendingSelections = null;
    private int textColor;
    private int textSecondaryColor;
    private int textGrayedColor;
    private int primaryColor;
    private ArrayList<Integer> themeColors;

    /**
     * True until the first load that returns rows, so the jump to the nearest reminder happens
     * once per fragment instance and not on every later reload.
     */
    private boolean scrollPending = true;
    /**
     * Passed to ThemeHelper.getThemeResourceIds; the returned list is read by position, so
     * positions 4, 5, 6 and 13 must keep lining up with the attributes the colour fields expect.
     */
    private final int[] themeAttrs = new int[]{
            0,
            0,
            0,
            0,
            R.attr.theme_text,
            R.attr.theme_text_second,
            R.attr.theme_text_grayed,
            R.attr.theme_ic_error_24dp,
            0,
            0,
            R.attr.theme_primary,
            0,
            0,
            R.attr.theme_play_icon_bg,
    };

    private boolean isDarkTheme = false;

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public int getListTopPadding() {
        return 0;
    }

    @Override
    public CursorListAdapter createAdapter() {

        // Created once per adapter and captured by getView for both the entry time and the header
        // date text.
        final DateFormats.DateTextFormatter dateFormatter = DateFormats.DateTextFormatter.create(getActivity());

        // Colours are resolved here and again in applyToolbarTheme. The fourth one read is
        // position 13, the play icon background attribute, and it is stored in primaryColor.
        themeColors = ThemeHelper.getThemeResourceIds(getActivity(), themeAttrs);
        textColor = ContextCompat.getColor(getActivity(), themeColors.get(4));
        textSecondaryColor = ContextCompat.getColor(getActivity(), themeColors.get(5));
        textGrayedColor = ContextCompat.getColor(getActivity(), themeColors.get(6));
        primaryColor = ContextCompat.getColor(getActivity(), themeColors.get(13));
        isDarkTheme = ThemeHelper.isDarkMode(getActivity());

        // The from/to column mapping is passed to the base adapter, but getView below binds every
        // view itself.
        return new CursorListAdapter(getActivity(), R.layout.item_schedulers, null, new String[]{"station_name"}, new int[]{R.id.item_title}, 0) {

            @Override
            public long getItemId(int position) {
                // Ids are list positions, so an id says nothing about which reminder the row
                // holds.
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types match the two values of the isSection column: 0 for a reminder
                // row, 1 for a date header.
                return 2;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public int getItemViewType(int position) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(position);
                // The isSection value is returned directly as the view type, so it must be 0 or 1
                // to stay within getViewTypeCount.
                return cursor.getInt(cursor.getColumnIndex("isSection"));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public View getView(int position, View itemView, ViewGroup parent) {

                Cursor cursor = getCursor();

                cursor.moveToPosition(position);
                SchedulerItem item = BaseEntry.fromCursor(cursor, SchedulerItem.class);
                // A row that cannot be read as a SchedulerItem gets back whatever view was
                // offered, which may be null.
                if (item == null) {
                    return itemView;
                }
                item.rewriteRealId();

                // Reminder rows use item_schedulers; every other isSection value falls to the
                // header branch.
                if (item.isSection == 0) {

                    ViewHolder holder;
                    if (itemView == null) {
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedulers, parent, false);
                        holder = new ViewHolder().bindViews(itemView);
                        itemView.setTag(holder);
                    } else if (itemView instanceof RelativeLayout) {
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedulers, parent, false);
                        holder = new ViewHolder().bindViews(itemView);
                        itemView.setTag(holder);
                    } else {
                        holder = (ViewHolder) itemView.getTag();
                    }

                    ImageView logoView = holder.logoView;
                    ImageView playIconView = holder.playIconView;
                    // Status 0 counts as active; any other status draws the row grayed, with the
                    // logo faded to 30% alpha.
                    boolean isActive = item.status == 0;
                    // The last cursor row hides its divider but keeps its space (INVISIBLE), so
                    // the row height does not change.
                    boolean isBottom = position >= (cursor.getCount() - 1);

                    holder.statusView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(isBottom ? View.INVISIBLE : View.VISIBLE);

                    TextView itemTitleView = holder.titleView;
                    TextView itemSubtitleView = holder.subtitleView;
                    TextView durationView = holder.subtitleSecondView;
                    CircleThemeView playIconBgView = holder.playIconBgView;

                    itemTitleView.setText(item.station_name);
                    itemTitleView.setTextColor(isActive ? textColor : textGrayedColor);

                    itemSubtitleView.setText(item.display_name);
                    itemSubtitleView.setVisibility(item.hasDisplayName() ? View.VISIBLE : View.GONE);
                    itemSubtitleView.setTextColor(isActive ? textColor : textGrayedColor);

                    durationView.setTextColor(isActive ? textSecondaryColor : textGrayedColor);

                    playIconBgView.setCircleColor(primaryColor);
                    playIconBgView.setVisibility(View.VISIBLE);

                    // The transparent placeholder clears a logo left by a recycled row before the
                    // new one loads.
                    logoView.setImageResource(R.drawable.transparent_bg);
                    playIconView.setVisibility(View.VISIBLE);
                    // The play icon and its circle are shown first; the loader's callback hides
                    // both, so they stay visible only until the callback runs.
                    ImageLoader.get(logoView.getContext()).loadLogo(logoView, item.station_logo, isActive,
                            R.dimen.default_list_item_icon_size, () -> {
                                playIconBgView.setVisibility(View.INVISIBLE);
                                playIconView.setVisibility(View.INVISIBLE);
                            });
                    logoView.setAlpha(isActive ? 1F : 0.3F);

                    durationView.setText(dateFormatter.formatDateTimeLong(item.start));

                    playIconView.setImageDrawable(ThemeHelper.getDefaultLogo(getActivity(), isDarkTheme));
                } else {
                    if (itemView == null) {
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_section_header, parent, false);
                    } else if (!(itemView instanceof RelativeLayout)) {
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_section_header, parent, false);
                    }
                    TextView nameTextView = itemView.findViewById(R.id.item_header);
                    nameTextView.setPadding(nameTextView.getPaddingLeft(), 0, nameTextView.getPaddingRight(), 0);
                    String date = dateFormatter.formatMonthDay(item.start);
                    // Only the first character is upper-cased in the default locale; a formatted
                    // value such as "march 5" is shown as "March 5".
                    nameTextView.setText(date.substring(0, 1).toUpperCase(Locale.getDefault()) + date.substring(1));
                }

                // Outside action mode the background drawable is reset to an empty state, so a
                // recycled row does not keep the checked or pressed look it had during selection.
                if (actionMode == null) {
                    Drawable drawable = itemView.getBackground();
                    if (drawable != null) {
                        drawable.setState(new int[]{});
                    }
                }

                return itemView;
            }
        };
    }

    // Selects the row just above the entry whose start time is closest to now
    public void scrollToNearestSession() {
        // Does nothing until an adapter with a loaded cursor exists.
        Cursor cursor = null;
        if (getAdapter() != null) {
            cursor = getAdapter().getCursor();
        }
        if (cursor == null) {
            return;
        }

        // nearestSpace stays -1 until the first row with a start time is seen, and that row
        // becomes the first candidate.
        long nearestPosition = 0;
        long nearestSpace = -1;
        long now = System.currentTimeMillis();
        if (cursor.moveToFirst()) {
            do {
                SchedulerItem schedulerItem = BaseEntry.fromCursor(cursor, SchedulerItem.class);
                if (schedulerItem != null && schedulerItem.start != null) {
                    if (nearestSpace == -1) {
                        // Distance from now in milliseconds, in either direction, so past and
                        // future entries compete equally.
                        nearestSpace = Math.abs(schedulerItem.start - now);
                        nearestPosition = cursor.getPosition();
                    } else {
                        long currentSpace = Math.abs(schedulerItem.start - now);
                        // Strict less-than keeps the earlier row on a tie. Example: starts 5 h, 1
                        // h and 1 h away at positions 2, 3 and 4 give nearestPosition 3.
                        if (currentSpace < nearestSpace) {
                            nearestSpace = currentSpace;
                            nearestPosition = cursor.getPosition();
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        // The row one above the nearest is selected, so it stays in sight as context; with
        // nearestPosition 3 the list selects position 2. When the nearest is position 0, or no row
        // has a start time, the list is left where it is.
        if (nearestPosition > 0) {
            getListView2().setSelection((int) nearestPosition - 1);
        }
    }

    @Override
    public CursorLoader createLoader() {
        // Rows come from the schedulers list URI ordered by start ascending, which the
        // nearest-entry scan and the header placement rely on.
        return new CursorLoader(getActivity(), DataContentProvider.getContentUri(DataContentProvider.SCHEDULERS_LIST), new String[0], null, null, "start ASC");
    }

    @Override
    public int getLoaderId() {
        return 10;
    }

    /**
     * A null item opens the setup screen for a new reminder; the empty placeholder, the FAB and
     * the toolbar add item all pass null.
     */
    private void openReminder(@Nullable SchedulerItem schedulerItem) {
        addFragment(ReminderSetupFragment.newInstance(schedulerItem));
    }

    @Override
    public int getLayoutRes() {
        // Large screens (see isLargeScreen) get the v2 list layout, which the FAB setup in
        // onCreateView also branches on.
        if (isLargeScreen()) {
            return R.layout.fragment_base_list_v2;
        }
        return super.getLayoutRes();
    }

    @Override
    public View createEmptyView(View parent) {
        return createPlaceholder(com.hv.galsarel.translations.R.string.placeholder_schedulers_title, com.hv.galsarel.translations.R.string.placeholder_schedulers_body, com.hv.galsarel.translations.R.string.placeholder_action_schedulers_add, view -> openReminder(null));
    }

    @Override
    public void onTabChanged(int activeTab) {
        super.onTabChanged(activeTab);
        // Switching tabs ends any running selection, and onDestroyActionMode then clears the
        // checks.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast yields null when the host does not implement the interface, so every use below
        // checks for null.
        toolbarController = SafeCast.castOrNull(context, ToolbarCallback.class);
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
        reminderRepository = new SchedulersTable();
        reminderRepository.setContext(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, parent, savedInstanceState);

        // The callback is built once per view creation and reused by the long-press and restore
        // paths.
        actionModeCallback = new ActionModeCallback(getActivity().getWindow().getDecorView());

        getListView2().setOnItemClickListener((adapterView, view, position, id) -> {

            // A plain tap opens the reminder, but only for rows with a uri.
            if (actionMode == null) {

                SchedulerItem item = getItemAt(position, SchedulerItem.class);
                item.rewriteRealId();

                if (item.uri != null) {
                    openReminder(item);
                }

            } else {

                //Check if we have any checked items still, if not, finish action mode
                SparseBooleanArray checked = getListView2().getCheckedItemPositions();
                if (checked != null) {
                    boolean anyChecked = false;
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            anyChecked = true;
                            break;
                        }
                    }
                    if (!anyChecked) {
                        actionMode.finish();
                    }
                }

                updateActionModeTitle();
            }
        });
        // Returning false while in action mode lets the press fall through to normal click
        // handling, which toggles the row.
        getListView2().setOnItemLongClickListener((adapterView, view, position, id) -> {
            if (actionMode != null) {
                return false;
            }

            // Choice mode is switched before the check, since setItemChecked is ignored while the
            // list is in CHOICE_MODE_NONE.
            getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            getListView2().setItemChecked(position, true);

            // Starting the mode runs onCreateActionMode, which sets actionMode and the title from
            // the one checked row.
            getToolbar().startActionMode(actionModeCallback);

            return true;
        });

        getListView2().setPadding(getListView2().getPaddingLeft(),
                getListView2().getPaddingTop(),
                getListView2().getPaddingRight(),
                getListView2().getPaddingBottom()
        );

        // On small screens the FAB gets this icon but no click listener here; creating a reminder
        // goes through the toolbar add item instead.
        getFab().setImageResource(R.drawable.ic_remind_add_white_24dp);
        if (isLargeScreen()) {
            getToolbar().setTitle(com.hv.galsarel.translations.R.string.reminders_title);
            getFab().setImageResource(R.drawable.ic_alarm_add_white_24dp);
            ImageViewCompat.setImageTintList(getFab(), ColorStateList.valueOf(Color.WHITE));
            getFab().setOnClickListener(view -> openReminder(null));
        } else {
            getToolbar().setTitle(com.hv.galsarel.translations.R.string.reminders_title);
            // Menu item id 888 opens the setup screen for a new reminder.
            getToolbar().getMenu()
                    .add(Menu.NONE, 888, 0, com.hv.galsarel.translations.R.string.reminders_add)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getActivity(), R.drawable.ic_add_white_24dp))
                    .setOnMenuItemClickListener(item -> {
                        openReminder(null);
                        return false;
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        if (isLargeScreen()) {
            getToolbar().setNavigationIcon(ThemeHelper.getTintedDrawable(getActivity(), getNavigationIconRes(),
                    ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_text_compat)));
        } else {
            getToolbar().setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getActivity(), getNavigationIconRes()));
        }
        getToolbar().setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        // Back navigation is handed to the host activity, and only when it implements
        // NavigationListener.
        getToolbar().setNavigationOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(v);
            }
        });
        ThemeHelper.applyToolbarStyle(getToolbar());

        //Restore multi choice mode and checked items
        if (savedInstanceState != null && savedInstanceState.getBoolean("in_action_mode")) {
            // Posted to the toolbar so the action mode and the checks are restored only after the
            // views exist.
            getToolbar().post(() -> {

                getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                getToolbar().startActionMode(actionModeCallback);

                pendingSelections = savedInstanceState.getIntegerArrayList("selections");
                // Saved positions are applied only when the list already has child rows; otherwise
                // they are dropped and the mode starts with nothing checked.
                if (getListView2().getChildCount() > 0) {
                    // Row 0 is checked and then unchecked, which leaves it unchecked, before the
                    // saved positions are applied on a later post.
                    getListView2().setItemChecked(0, true);
                    getListView2().setItemChecked(0, false);

                    getListView2().post(() -> {

                        if (pendingSelections != null) {
                            for (int index : pendingSelections) {
                                getListView2().setItemChecked(index, true);
                            }
                            pendingSelections = null;
                        }

                    });
                } else {
                    pendingSelections = null;
                }
            });
        }

        // Receives the confirmation dialog's result for DIALOG_KEY_DEL; onDestroyView pops it with
        // the same key.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, DIALOG_KEY_DEL, (requestKey, result) -> {
            if (result.containsKey(DIALOG_RESULT_DEL)) {
                if (result.getBoolean(DIALOG_RESULT_DEL, false)) {
                    SparseBooleanArray checked = getListView2().getCheckedItemPositions();
                    // Checked positions are read at the moment the answer arrives, not when the
                    // dialog opened.
                    if (checked != null && checked.size() > 0) {

                        ArrayList<SchedulerItem> itemsToDelete = new ArrayList<>();
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                // keyAt gives the list position, and valueAt filters out positions
                                // that were unchecked but are still kept in the array.
                                SchedulerItem item = getItemAt(checked.keyAt(i), SchedulerItem.class);
                                item.rewriteRealId();
                                itemsToDelete.add(item);
                            }
                        }
                        // The collected items move to a background task; the list itself updates
                        // when the loader delivers a new cursor.
                        new DeleteSelectedTask(itemsToDelete).execute();

                    }
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        VolumeKeyDialogFragment.popBackStackFromFragment(this, DIALOG_KEY_DEL);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        toolbarController = null;
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores whether selection was running and which positions were checked; onCreateView
        // reads both keys back.
        outState.putBoolean("in_action_mode", actionMode != null);
        ArrayList<Integer> selections = new ArrayList<>();
        if (getListView2() != null) {
            SparseBooleanArray checked = getListView2().getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    // Same test as valueAt(i): only positions still checked are saved.
                    if (checked.get(checked.keyAt(i))) {
                        selections.add(checked.keyAt(i));
                    }
                }
            }
        }
        outState.putIntegerArrayList("selections", selections);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The first non-empty load turns scrollPending off and scrolls; empty loads leave it on
        // for a later attempt.
        if (data != null && data.getCount() != 0 && scrollPending) {
            scrollPending = false;

            scrollToNearestSession();
        }
    }

    @Override
    public void applyToolbarTheme() {
        // Re-reads the same colours as createAdapter so rows bound after a theme change use the
        // new values.
        themeColors = ThemeHelper.getThemeResourceIds(getActivity(), themeAttrs);
        textColor = ContextCompat.getColor(getActivity(), themeColors.get(4));
        textSecondaryColor = ContextCompat.getColor(getActivity(), themeColors.get(5));
        textGrayedColor = ContextCompat.getColor(getActivity(), themeColors.get(6));
        primaryColor = ContextCompat.getColor(getActivity(), themeColors.get(13));
        isDarkTheme = ThemeHelper.isDarkMode(getActivity());
        super.applyToolbarTheme();
    }

    @Override
    public void onDetachHook() {
        super.onDetachHook();
        // Any running selection is finished when the detach hook runs.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    final void clearItemStates() {
        // Does nothing once the fragment is no longer added.
        if (!isAdded()) {
            return;
        }
        // Only child views currently on screen are reset; rows scrolled off are reset by getView
        // when bound again.
        if (getListView2().getChildCount() > 0) {
            for (int i = 0; i < getListView2().getChildCount(); i++) {
                Drawable drawable = getListView2().getChildAt(i).getBackground();
                if (drawable != null) {
                    drawable.setState(new int[]{});
                }
            }
        }
    }

    final void updateActionModeTitle() {
        if (actionMode != null) {
            int size = getListView2().getCheckedItemCount();
            // Zero checked rows shows the "none selected" text; otherwise the count goes in as a
            // string, so 3 checked rows becomes "3" in the count text.
            actionMode.setTitle(size == 0 ? getResources().getString(com.hv.galsarel.translations.R.string.action_mode_toolbar_selected_none) : getResources().getString(com.hv.galsarel.translations.R.string.action_mode_toolbar_selected_count, size + ""));
        }
    }

    final void refreshItemCount() {
        // The count is fetched asynchronously and only logged; nothing in the list depends on it.
        reminderRepository.getCountAllAsync((count) -> Logger.logEvent("Reminders", count));
    }

    final boolean isLargeScreen() {
        FragmentActivity fa = getActivity();
        // True for a tablet in landscape or for any big tablet; it picks the layout, the FAB and
        // the toolbar setup, the navigation icon tint and the FAB fades.
        return (VariousHelper.isTablet(fa) && VariousHelper.isLandscape(fa)) || VariousHelper.isBigTablet(fa);
    }

    /**
     * Caches the child views of an item_schedulers row so recycled rows skip repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView subtitleSecondView;
        public ImageView logoView;
        public ImageView statusView;
        public ImageView playIconView;
        public CircleThemeView playIconBgView;
        public View dividerView;

        public ViewHolder bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            subtitleSecondView = itemView.findViewById(R.id.item_subtitle_second);
            logoView = itemView.findViewById(R.id.item_logo);
            statusView = itemView.findViewById(R.id.item_status);
            playIconView = itemView.findViewById(R.id.item_current_play_icon);
            playIconBgView = itemView.findViewById(R.id.play_icon_bg);
            dividerView = itemView.findViewById(R.id.divider);
            return this;
        }

    }

    /**
     * Drives the toolbar selection mode: it publishes the ActionMode through the fragment's field,
     * adds the delete item and fades the FAB on large screens.
     */
    class ActionModeCallback extends ActionBarTintCallback {

        private ObjectAnimator alphaOffAnim;

        ActionModeCallback(View decorView) {
            super(decorView);
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            actionMode = mode;
            // The delete item handles its own clicks, which is why onActionItemClicked returns
            // false.
            MenuItem infoItem = menu.add(com.hv.galsarel.translations.R.string.label_delete).setOnMenuItemClickListener(item -> {

                SparseBooleanArray checked = getListView2().getCheckedItemPositions();
                if (checked != null && checked.size() > 0) {
                    for (int i = 0; i < checked.size(); i++) {
                        // The loop only tests that at least one row is still checked; the dialog
                        // opens once and the handler returns.
                        if (checked.valueAt(i)) {
                            new InfoDialog.InfoDialogBuilder()
                                    .setStyle(R.style.AppCentered_MaterialAlertDialog)
                                    .setIcon(R.drawable.ic_outline_delete)
                                    .setTitle(com.hv.galsarel.translations.R.string.reminders_delete_items_title)
                                    .setMessage(com.hv.galsarel.translations.R.string.reminders_delete_items_msg)
                                    .setOkButton(com.hv.galsarel.translations.R.string.label_delete)
                                    .setResultKey(DIALOG_RESULT_DEL)
                                    .setRequestKey(DIALOG_KEY_DEL)
                                    .show(getParentFragmentManager(), "confirm_del");
                            return true;
                        }
                    }

                    // If every stored position is unchecked, or none are stored, the mode ends
                    // without asking.
                    mode.finish();
                    return true;
                } else {

                    mode.finish();
                    return true;

                }
            });
            infoItem.setIcon(ThemeHelper.getTintedDrawable(getActivity(), R.drawable.ic_outline_delete,
                    ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_text_compat)));
            infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // The title is set here because the row checked by the long press is already in place.
            updateActionModeTitle();

            if (toolbarController != null) {
                toolbarController.onToolbarCreated(getToolbar());
            }

            if (isLargeScreen()) {
                // The FAB fades out over 250 ms, and AddButtonHider hides it once the fade ends.
                alphaOffAnim = ObjectAnimator.ofFloat(getFab(), "alpha", 1f, 0f)
                        .setDuration(250);
                alphaOffAnim.setInterpolator(new DecelerateInterpolator());
                alphaOffAnim.addListener(new AddButtonHider());
                alphaOffAnim.start();
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        /**
         * Only the end of the fade is handled: it sets the FAB to GONE so it no longer takes
         * clicks or space.
         */
        class AddButtonHider implements Animator.AnimatorListener {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getFab().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so rows bound during the teardown below take the non-action-mode path
            // in getView.
            actionMode = null;
            if (toolbarController != null) {
                toolbarController.onToolbarUpdated(getToolbar());
            }
            SparseBooleanArray checked = getListView2().getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    // Each stored position is unchecked before clearChoices, so the check state of
                    // visible rows is updated too.
                    getListView2().setItemChecked(checked.keyAt(i), false);
                }
            }
            getListView2().clearChoices();
            // Choice mode goes back to none on a later post, after the unchecking has been
            // applied.
            getListView2().post(() -> getListView2().setChoiceMode(AbsListView.CHOICE_MODE_NONE));

            clearItemStates();

            if (isLargeScreen()) {

                // The fade-out listener left the button GONE, so visibility is restored before
                // fading back in. A fade-out still running is cancelled first, so its end listener
                // runs now and not after the button is made visible.
                getFab().clearAnimation();
                if (alphaOffAnim != null) {
                    alphaOffAnim.cancel();
                }
                getFab().setVisibility(View.VISIBLE);
                final ObjectAnimator alphaOnAnim = ObjectAnimator.ofFloat(getFab(), "alpha", 0f, 1f)
                        .setDuration(250);
                alphaOnAnim.setInterpolator(new DecelerateInterpolator());
                alphaOnAnim.start();

            }
        }
    }

    /**
     * Runs the confirmed deletion: it cancels alarms and deletes rows in the background, then ends
     * the selection on the main thread.
     */
    class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {

        final ArrayList items;
        final Context context;

        DeleteSelectedTask(ArrayList items) {
            this.items = items;
            // The application context is taken when the task is built; requireContext throws if
            // the fragment is not attached at that moment.
            this.context = requireContext().getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (Object schedulerItem : items) {
                // Alarms are cancelled by each item's _id before the rows are deleted.
                AlarmScheduler.cancelAlarms(context, ((SchedulerItem) schedulerItem)._id);
            }
            reminderRepository.batchDelete(items);
            // The list is emptied after the batch delete and is not used again.
            items.clear();

            // refreshItemCount only starts the asynchronous count and logging, so calling it from
            // the background thread does not wait for the count.
            refreshItemCount();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after the deletion; it ends the mode if the user has not
            // already left it.
            if (actionMode != null) {
                actionMode.finish();
            }

            clearItemStates();

            Logger.dispatchMessage(new AnalyticsEvent("Reminders").putProperty("Type", "Delete Group"));
        }

    }

}
