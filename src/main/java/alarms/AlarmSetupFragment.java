/*
 * Screen that creates or edits one alarm. The factory methods put an AlarmItem or a Station into
 * the arguments. onViewReady takes the alarm from saved state, else from those arguments, else
 * makes a default, and it registers a result listener for each dialog request key the rows use.
 * The rows (AlarmStationItem, AlarmNameItem and the others) read and write the shared alarm field
 * and refresh themselves by item id through notifyItemsChanged. The toolbar's save action computes
 * the next trigger, inserts or updates the row through alarmDao and schedules it; delete and
 * preview act on the same alarm.
 */
package alarms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.AlarmPlayerService;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType7;
import app.cover.AlarmScheduler;
import app.cover.DateFormats;
import app.cover.ToastUtils;
import app.dialogs.InfoDialog;
import events.AlarmEvent;
import app.fragments.BaseSettingsFragment;
import app.fragments.FragmentName;
import app.log.Logger;
import app.settings.SettingsAdapter;
import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.storage.Station;
import app.theme.ThemeHelper;
import dialog.VolumeKeyDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This fragment is the Alarm Setup UI logic
 */
@FragmentName(simpleFragmentName = "Alarm Setup")
public class AlarmSetupFragment extends BaseSettingsFragment {

    /**
     * The alarm being edited. Every row dereferences it without a null check, and onViewReady
     * always leaves it non-null, so rows must not run before that.
     */
    AlarmItem alarm;
    /**
     * Station chosen for the alarm, if any. In this package only AlarmStationItem's summary reads
     * it, as its last fallback before the select prompt.
     */
    Station station;
    /**
     * Built in onAttach and used by AlarmStartTimeItem's summary to format alarm.time.
     */
    transient DateFormats.DateTextFormatter timeFormatter;

    /**
     * Built in onAttach; the save action skips the database write while it is null.
     */
    private transient AlarmsTable alarmDao;

    /**
     * The alarm gets the given name and volume 75. It goes into the arguments only when hour and
     * minute are both zero or more. Otherwise the arguments stay empty, and onViewReady creates a
     * default alarm without this name.
     */
    @NonNull
    public static AlarmSetupFragment newInstanceAt(int hour, int minute, @Nullable String displayName) {
        AlarmSetupFragment fragment = new AlarmSetupFragment();
        Bundle args = new Bundle();
        AlarmItem alarm = new AlarmItem();
        alarm.display_name = displayName;
        alarm.play_volume = 75;
        if (hour > -1 && minute > -1) {
            Calendar calTime = getEpochCalendar();
            calTime.set(Calendar.HOUR_OF_DAY, hour);
            calTime.set(Calendar.MINUTE, minute);
            calTime.set(Calendar.SECOND, 0);
            alarm.time = calTime.getTimeInMillis();
            alarm.saveToBundle(args);
        }
        fragment.setArguments(args);
        return fragment;
    }

    // region Alarm Bundle methods

    @NonNull
    public static AlarmSetupFragment newInstance(@Nullable AlarmItem alarm) {
        // A null alarm leaves the arguments empty, so onViewReady falls back to
        // createDefaultAlarm.
        AlarmSetupFragment fragment = new AlarmSetupFragment();
        Bundle args = new Bundle();

        // Add alarm to bundle
        if (alarm != null) {
            alarm.saveToBundle(args);
        }

        fragment.setArguments(args);
        return fragment;
    }

    // endregion

    // region Station Bundle methods

    private boolean stationPreset = false;

    /**
     * Only the station goes into the arguments. onViewReady then finds no AlarmItem, builds a
     * default alarm from the station and sets stationPreset. That flag makes back and reload
     * remove an AlarmsFragment directly beneath this screen.
     */
    public static AlarmSetupFragment newInstanceForStation(@Nullable Station station) {
        AlarmSetupFragment fragment = new AlarmSetupFragment();
        Bundle args = new Bundle();

        // Add station to bundle
        if (station != null) {
            station.saveToBundle(args);
        }

        fragment.setArguments(args);
        return fragment;
    }

    // endregion

    static Calendar getEpochCalendar() {
        // Starts from the current moment and overwrites only year, month and day with 0. Hour,
        // minute, second and millisecond stay those of now until callers set them, and the default
        // lenient Calendar accepts day 0 rather than rejecting it.
        Calendar calTime = Calendar.getInstance();
        calTime.set(Calendar.YEAR, 0);
        calTime.set(Calendar.MONTH, 0);
        calTime.set(Calendar.DAY_OF_MONTH, 0);

        return calTime;
    }

    /**
     * Removes the alarms list below this screen when the alarm was started from a station
     */
    private void popStationFragment() {
        // Called from both isBackHandled and allowsReload. It does nothing unless stationPreset is
        // set and the fragment just beneath is an AlarmsFragment.
        if (stationPreset && getActivity() instanceof DashBoardActivity) {
            Fragment stationFragment = ((DashBoardActivity) getActivity()).getPreviousFragment();
            if (stationFragment instanceof AlarmsFragment) {
                ((DashBoardActivity) getActivity()).removeFragment(stationFragment);
            }
        }
    }

    //region Setters methods

    private void setRepeat(int repeat, String repeatDay) {
        // Called from the repeat dialog listener. 5 is AlarmRepeatItem's id, so only that row's
        // summary is redrawn.
        alarm.repeat_days = repeatDay;
        alarm.repeat = repeat;
        notifyItemsChanged(5L);
    }

    /**
     * Creates a default alarm if none exists yet, so this can run before onViewReady. It writes
     * the station name into both name fields and the uri, then refreshes row 1, the station row.
     */
    public void setStation(Station station) {
        if (station != null) {
            this.station = (Station) station.clone();
            // Not yet selected
            if (alarm == null) {
                alarm = createDefaultAlarm();
            }
            alarm.station_name = alarm.station_name_local = station.name;
            alarm.uri = station.uri;
            notifyItemsChanged(1L);
        }
    }

    /**
     * Defaults: repeat 0, play time -1 (the unlimited entry in AlarmPlayTimeItem), enabled 1, the
     * time from getEpochCalendar (so the current hour and minute), and volume 75.
     */
    private AlarmItem createDefaultAlarm() {
        AlarmItem defaultAlarm = new AlarmItem();
        defaultAlarm.repeat = 0;
        defaultAlarm.time_play = -1L;
        defaultAlarm.enabled = 1;
        defaultAlarm.time = getEpochCalendar().getTimeInMillis();
        defaultAlarm.play_volume = 75;
        return defaultAlarm;
    }

    //endregion

    @Override
    public int getAnimationType() {
        return 2;
    }

    //region Items Options initialization

    private MenuItemType7 createVolumeItem() {
        return new AlarmVolumeItem(this);
    }

    /**
     * List order is screen order. Station is at index 0, name at 2, start time at 4, play time at
     * 6 and repeat at 8, with MenuItemType29 entries at the odd indexes between them. When
     * included, the id-60 entry and the volume row take indexes 9 and 10. onResume inserts at
     * index 9 and relies on this layout.
     */
    @Override
    public ArrayList<MenuItem2> getItems() {

        ArrayList<MenuItem2> items = new ArrayList<>();

        items.add(new AlarmStationItem(this));

        items.add(new MenuItemType29());

        items.add(new AlarmNameItem(this));

        items.add(new MenuItemType29());

        // A picker already registered under "time_picker" gets the same positive-button handling
        // AlarmStartTimeItem attaches. A pick from it then still updates alarm.time and refreshes
        // row 3.
        MaterialTimePicker mTimePicker = (MaterialTimePicker) getParentFragmentManager().findFragmentByTag("time_picker");
        if (mTimePicker != null) {
            mTimePicker.addOnPositiveButtonClickListener(view -> {
                if (isAdded()) {
                    Calendar calTime = getEpochCalendar();
                    calTime.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                    calTime.set(Calendar.MINUTE, mTimePicker.getMinute());
                    calTime.set(Calendar.SECOND, 0);
                    alarm.time = calTime.getTimeInMillis();
                    notifyItemsChanged(3L);
                }
            });
        }
        items.add(new AlarmStartTimeItem(this));

        items.add(new MenuItemType29());

        items.add(new AlarmPlayTimeItem(this));

        items.add(new MenuItemType29());

        items.add(new AlarmRepeatItem(this));

        // The id-60 MenuItemType29 and the volume row (id 6) are left out while the system-volume
        // preference is on. onResume adds or removes the same pair when the preference differs
        // later.
        if (!Prefs.get(requireContext()).getBoolean("player_alarm_use_system_volume", false)) {
            items.add(new MenuItemType29() {
                @Override
                public Long getItemId() {
                    return 60L;
                }
            });
            items.add(createVolumeItem());
        }

        items.add(new MenuItemType29());

        items.add(new AlarmVolumeIncrementItem(this));

        items.add(new MenuItemType29());

        items.add(new AlarmScreenOnItem(this));
        return items;

    }

    //endregion

    @Override
    public int getTitleResId() {
        return R.string.alarms_title;
    }

    // region onCreateView or onResume methods

    @Override
    public void onViewReady(@NonNull View view, @Nullable Bundle savedState) {
        super.onViewReady(view, savedState);

        // Restore alarm
        if (savedState != null) {
            alarm = BaseEntry.fromBundle(savedState, AlarmItem.class);
        }

        // Get alarm from args
        if (getArguments() != null && alarm == null) {
            alarm = BaseEntry.fromBundle(getArguments(), AlarmItem.class);

            // No AlarmItem in the arguments; a Station there means the screen came from
            // newInstanceForStation.
            if (alarm == null) {
                Station station = BaseEntry.fromBundle(getArguments(), Station.class);
                if (station != null) {
                    this.station = station;
                    alarm = createDefaultAlarm();
                    alarm.station_name = alarm.station_name_local = station.name;
                    alarm.uri = station.uri;
                    stationPreset = true;
                }
            }
        }

        // Create new alarm
        if (alarm == null) {
            alarm = createDefaultAlarm();
        }

        AlarmSetupFragment fragment = this;
        // when dialog items are selected, the following methods will be invoked

        // region Name dialog

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_edit_alarm", (requestKey, result) -> {
            if (fragment.isAdded()) {
                String name = result.getString("alarm_edit_dialog_value");
                // Empty or whitespace-only input is stored as null, so AlarmNameItem's summary
                // shows the hint again.
                fragment.alarm.display_name = name != null && name.trim().length() != 0 ? name : null;
                fragment.notifyItemsChanged(2L);
            }
        });

        // endregion

        // region Message dialog

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_message_alarm", (requestKey, result) -> {

            // The delete confirmation and the post-save info dialog share this request key. Only a
            // result whose "alarm_message_delete" is true starts a delete.
            if (result.containsKey("alarm_message_delete")) {
                if (result.getBoolean("alarm_message_delete", false) && fragment.getActivity() != null) {
                    Context appctx = fragment.getActivity().getApplicationContext();
                    Handler mainHandler = new Handler();
                    AlarmsTable alarmsTable = new AlarmsTable();
                    alarmsTable.setContext(appctx);
                    // Once the row is deleted, the scheduler receives a clone with enabled set to
                    // 0 and a Delete event is sent. Popping is posted to a Handler made on the
                    // listener's thread and is guarded by isAdded, because the fragment may be
                    // gone by then.
                    alarmsTable.deleteAsync(fragment.alarm, rows -> {
                        alarmsTable.getCountAllAsync(count -> Logger.logEvent("Alarms", count));
                        AlarmItem disabled = (AlarmItem) fragment.alarm.clone();
                        disabled.enabled = 0;
                        AlarmScheduler.scheduleAlarm(appctx, disabled);
                        Logger.dispatchMessage(new AlarmEvent(fragment.alarm, "Delete"));
                        mainHandler.post(() -> {
                            if (fragment.isAdded()) {
                                ((DashBoardActivity) fragment.getActivity()).popFragment();
                            }
                        });
                    });
                }
            }
        });

        // endregion

        // region List dialog

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_list_alarm", (requestKey, result) -> {
            if (result.containsKey("alarm_list_time")) {
                if (fragment.isAdded()) {
                    // Index 0 stands for unlimited and stores -1. Any other index is looked up in
                    // the duration values and converted from minutes, so a value of 30 stores
                    // 1800000 ms.
                    int which = result.getInt("alarm_list_time");
                    if (which == 0) {
                        fragment.alarm.time_play = -1L;
                    } else {
                        fragment.alarm.time_play = 60000L * fragment.getResources().getIntArray(R.array.alarms_play_duration_values)[which];
                    }
                    fragment.notifyItemsChanged(4L);
                }
            }
            // Both list dialogs use request key "request_list_alarm"; the result key tells the
            // play-time and volume-increment answers apart.
            if (result.containsKey("alarm_list_volume")) {
                if (fragment.isAdded()) {
                    int which = result.getInt("alarm_list_volume");
                    fragment.alarm.play_volume_increment = fragment.getResources().getIntArray(R.array.alarms_play_volume_increment_values)[which];
                    fragment.notifyItemsChanged(7L);
                }
            }
        });

        // endregion

        //region Repeat dialog

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_repeat_alarm", (requestKey, result) -> {
            if (result.containsKey("alarm_repeat_days")) {
                // The int under "alarm_repeat_days" is the repeat mode; the day string arrives
                // under the separate "alarm_repeat_days_days" key.
                fragment.setRepeat(result.getInt("alarm_repeat_days"), result.getString("alarm_repeat_days_days"));
            }
        });

        //endregion

        //region Volume dialog

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_volume_alarm", (requestKey, result) -> {
            if (result.containsKey("alarm_volume")) {
                if (fragment.isAdded()) {
                    // 75, the default volume used elsewhere in this class, is taken if the key
                    // holds no int.
                    fragment.alarm.play_volume = result.getInt("alarm_volume", 75);
                    fragment.notifyItemsChanged(6L);
                }
            }
        });

        //endregion

    }

    //endregion

    @Override
    public boolean isBackHandled() {
        // Every back press that reaches this screen runs popStationFragment before the base class
        // decides.
        popStationFragment();
        return super.isBackHandled();
    }

    // region Toolbar button injection

    @Override
    public void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);

        AlarmSetupFragment fragment = this;
        // Add menu item for alarm deletion
        if (alarm._id != null) {
            toolbar.getMenu().add(Menu.NONE, 888, 0, R.string.label_delete)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), com.hv.galsarel.base.R.drawable.ic_outline_delete))
                    .setOnMenuItemClickListener(item -> {
                        new InfoDialog.InfoDialogBuilder()
                                .setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog)
                                .setIcon(com.hv.galsarel.base.R.drawable.ic_outline_delete)
                                .setTitle(R.string.alarms_delete_alarm_item_title)
                                .setMessage(R.string.alarms_delete_alarm_item_msg)
                                .setOkButton(R.string.label_delete)
                                .setResultKey("alarm_message_delete")
                                .setRequestKey("request_message_alarm")
                                .show(fragment.getParentFragmentManager(), "confirm_delete");
                        return false;
                    }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Saves the alarm; a station has to be selected first

        Runnable saveRunnable = () -> {
            // Save is refused with a toast until a station uri is set; preview uses the same
            // check.
            if (fragment.alarm.uri == null) {
                ToastUtils.showToast(toolbar.getContext().getApplicationContext(), R.string.alarms_toast_no_station_selected, false);
                return;
            }

            Handler mainHandler = new Handler();
            // Runs after the database write. It pops this screen if the dashboard is still active,
            // then shows the alarm warning once and marks it shown in Prefs.
            Runnable updateFragment = () -> {
                FragmentActivity activity = fragment.getActivity();
                if (fragment.isAdded() && activity instanceof DashBoardActivity) {
                    DashBoardActivity dashboard = (DashBoardActivity) activity;
                    if (dashboard.isActive()) {
                        dashboard.popFragment();
                        Prefs prefs = Prefs.get(activity);
                        if (!prefs.isAlarmWarnShown()) {
                            new InfoDialog.InfoDialogBuilder()
                                    .setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog)
                                    .setIcon(com.hv.galsarel.base.R.drawable.ic_outline_info)
                                    .setTitle(R.string.alarm_warning_title)
                                    .setMessage(R.string.alarm_warning_message)
                                    .setOkButton(R.string.label_ok)
                                    .setRequestKey("request_message_alarm")
                                    .setResultKey("info")
                                    .show(fragment.getParentFragmentManager(), "info_msg");
                            prefs.markAlarmWarnShown();
                        }
                    }
                }
            };

            // Every save re-enables the alarm and recomputes its next trigger, and
            // start_timestamp_copy mirrors that value.
            fragment.alarm.enabled = 1;
            fragment.alarm.start_timestamp = AlarmScheduler.computeNextTrigger(fragment.alarm);
            fragment.alarm.start_timestamp_copy = fragment.alarm.start_timestamp;
            FragmentActivity activity = fragment.getActivity();
            // If the fragment beneath is an AlarmsFragment and this one is in an active state, it
            // is shown through a transaction before the write starts.
            if (activity instanceof DashBoardActivity) {
                Fragment top = ((DashBoardActivity) activity).getPreviousFragment();
                if (top instanceof AlarmsFragment && fragment.isStateActive()) {
                    activity.getSupportFragmentManager().beginTransaction().show(top).commit();
                }
            }
            // Nothing is written or scheduled while the fragment is detached or alarmDao is null.
            // A null _id inserts and takes the new id in the callback before scheduling; otherwise
            // the existing row is updated and rescheduled.
            if (fragment.isAdded() && fragment.alarmDao != null) {
                if (fragment.alarm._id == null) {
                    fragment.alarmDao.insertAsync(fragment.alarm, id -> {
                        fragment.alarm._id = id;
                        AlarmScheduler.scheduleAlarm(toolbar.getContext(), fragment.alarm);
                        mainHandler.post(updateFragment);
                        fragment.alarmDao.getCountAllAsync(count -> Logger.logEvent("Alarms", count));
                    });
                    Logger.dispatchMessage(new AlarmEvent(fragment.alarm, "Added"));
                } else {
                    fragment.alarmDao.updateAlarmAsync(fragment.alarm, updatedRows -> {
                        AlarmScheduler.scheduleAlarm(toolbar.getContext(), fragment.alarm);
                        mainHandler.post(updateFragment);
                        fragment.alarmDao.getCountAllAsync(count -> Logger.logEvent("Alarms", count));
                    });
                    Logger.dispatchMessage(new AlarmEvent(fragment.alarm, "Update"));
                }
            }
        };

        // With the save-as-FAB preference on, this toolbar save item is still added but hidden.
        boolean configFlag = Prefs.get(toolbar.getContext()).isSaveAsFab();
        toolbar.getMenu().add(Menu.NONE, 889, 1, R.string.label_save)
                .setVisible(!configFlag)
                .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), com.hv.galsarel.base.R.drawable.ic_check_white_24dp))
                .setOnMenuItemClickListener(item -> {
                    saveRunnable.run();
                    return false;
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.getMenu().add(R.string.alarms_preview)
                .setOnMenuItemClickListener(item -> {
                    if (fragment.getActivity() != null) {
                        // Preview uses a clone whose _id is set to 0 and starts the player in
                        // preview mode; it needs a station uri, as saving does.
                        AlarmItem previewAlarm = (AlarmItem) fragment.alarm.clone();
                        if (previewAlarm.uri != null) {
                            previewAlarm._id = 0L;
                            new AlarmPlayerService.AlarmStarter()
                                    .setPreview(true)
                                    .setAlarm(previewAlarm)
                                    .start(fragment.getActivity());
                        } else {
                            ToastUtils.showToast(fragment.getActivity(), R.string.alarms_toast_no_station_selected, false);
                        }
                    }
                    return false;
                });
    }

    // endregion

    @Override
    public boolean allowsReload() {
        // A reload also runs popStationFragment first.
        popStationFragment();
        return super.allowsReload();
    }

    @Override
    public void markTransitionDone() {
        super.markTransitionDone();
        // After the transition, an AlarmsFragment directly beneath has its views refreshed.
        if (getActivity() instanceof DashBoardActivity) {
            Fragment stationFragment = ((DashBoardActivity) getActivity()).getPreviousFragment();
            if (stationFragment instanceof AlarmsFragment) {
                ((AlarmsFragment) stationFragment).refreshViews();
            }
        }
    }

    // onAttach, onResume, onDetach, onSaveInstanceState

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // alarmDao gets the application context, while timeFormatter uses the attach context.
        alarmDao = new AlarmsTable();
        alarmDao.setContext(context.getApplicationContext());
        timeFormatter = new DateFormats.DateTextFormatter(context);

    }

    @Override
    public void onDestroyView() {
        // clear all dialog fragment popup handlers
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_edit_alarm");
        // These keys match the five registered in onViewReady one for one.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_message_alarm");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_list_alarm");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_repeat_alarm");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_volume_alarm");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();

        // Check use_system_volume in order to add or delete the Volume option
        SettingsAdapter adapter = getAdapter();
        if (adapter != null && getActivity() != null) {
            Prefs prefs = Prefs.get(getActivity());
            if (prefs.getBoolean("player_alarm_use_system_volume", false)) {
                adapter.removeItemById(6L);
                adapter.removeItemById(60L);
                adapter.notifyDataSetChanged();
            } else if (!adapter.hasItemId(6L)) {
                // Both inserts use index 9. The volume row goes in first, then the id-60
                // MenuItemType29 pushes it to 10, restoring the order built by getItems.
                adapter.insertItem(createVolumeItem(), 9);
                adapter.insertItem(new MenuItemType29() {
                    @Override
                    public Long getItemId() {
                        return 60L;
                    }
                }, 9);
                adapter.notifyDataSetChanged();
            }
        }
        refreshToolbarTheme();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the alarm is written; onViewReady reads it back before looking at the arguments.
        if (alarm != null) {
            alarm.saveToBundle(outState);
        }
        super.onSaveInstanceState(outState);
    }

    // endregion
}
