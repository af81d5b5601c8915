/*
 * A settings screen that creates or edits one reminder schedule, built as a list of rows whose
 * item ids 1 to 9 are the keys passed to notifyItemsChanged. Each row class keeps a reference to
 * this fragment and reads or writes its shared state: schedule, startDate (the chosen day) and the
 * repeat fields. onAttach must run first, because it creates the stores and loads the remind
 * arrays and the formatter that the rows use. onViewReady then restores state and registers the
 * dialog result listeners. The toolbar's save checks station, day and start, moves the chosen
 * times onto the chosen day, writes through SchedulersTable and pops the screen once the store
 * calls back.
 */
package app.reminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.translations.R;

import app.cover.DateFormats;
import com.hv.galsarel.proto.data.BaseEntry;
import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType29;
import events.ScheduleEvent;
import app.log.Logger;
import app.dialogs.InfoDialog;
import app.dialogs.NumberPickerDialog;
import app.theme.ThemeHelper;
import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.storage.StationRepository;
import app.fragments.BaseSettingsFragment;
import app.fragments.FragmentName;
import dialog.VolumeKeyDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@FragmentName(simpleFragmentName = "Reminders Setup")
public class ReminderSetupFragment extends BaseSettingsFragment {

    /**
     * Created in onAttach with the application context. Used here for saving, deleting and
     * counting schedules.
     */
    private transient SchedulersTable scheduleStore;
    /**
     * Used only to look up a station name when a schedule has a uri but no name.
     */
    private transient StationRepository stationStore;

    transient DateFormats.DateTextFormatter timeFormatter;

    /**
     * Parallel arrays from resources: remindLabels[i] is shown for the lead time remindValues[i].
     * The values must be ascending for the binary searches in RemindBeforeItem.
     */
    transient String[] remindLabels;
    transient int[] remindValues;


    /**
     * Holds one character per day, with '1' meaning selected. setRepeat and the repeat summary
     * count these flags only in mode 4.
     */
    String repeatDays = "0000000";
    /**
     * 0 means no count has been set. Save passes it to the store only when creating a schedule.
     */
    int repeatCount = 0;
    /**
     * Local midnight of the chosen day, kept apart from schedule.start. On save, the start's date
     * part is replaced by this day.
     */
    Long startDate = null;
    /**
     * Set once a save starts, or before a reload, so onSaveInstanceState stops storing the edits.
     */
    private boolean stateSaveSkipped = false;

    /**
     * The mutable schedule shared by every row. A null _id means it is being created, a non-null
     * one that it is being edited.
     */
    SchedulerItem schedule = new SchedulerItem();
    int repeatMode = 0;

    /**
     * Edit versus create depends on _id. It decides whether the delete button, the enabled
     * remind-before row and the repeat rows appear, and which save call is used.
     */
    final boolean isExistingSchedule() {
        return schedule._id != null;
    }

    /**
     * Passing null builds a screen for a new schedule. Otherwise the given object itself is
     * edited, and its start seeds the chosen day.
     */
    public static ReminderSetupFragment newInstance(@Nullable SchedulerItem schedule) {
        ReminderSetupFragment fragment = new ReminderSetupFragment();
        if (schedule != null) {
            fragment.schedule = schedule;
            fragment.startDate = schedule.start;
        }
        return fragment;
    }

    private void refreshScheduleCount() {
        // Counts all schedules asynchronously and logs the count as a "Reminders" event.
        scheduleStore.getCountAllAsync(count -> Logger.logEvent("Reminders", count));
    }

    /**
     * Applies a repeat choice and derives repeatCount from it. Mode 0 and unknown modes give 0.
     * Modes 1, 2 and 3 give fixed counts of 7, 5 and 2. Mode 4 gives the passed count, or the
     * number of selected days if that count is 0 or less. Example: mode 4 with "1010100" and count
     * 0 gives 3.
     */
    @SuppressLint("SetTextI18n")
    private void setRepeat(int repeat_mode, String repeat_days, int repeat_count) {
        repeatDays = repeat_days;
        repeatMode = repeat_mode;

        switch (repeat_mode) {
            case 0:
            default:
                repeatCount = 0;
                break;
            case 1:
                repeatCount = 7;
                break;
            case 2:
                repeatCount = 5;
                break;
            case 3:
                repeatCount = 2;
                break;
            case 4:
                int checked = 0;
                for (int i = 0; i < repeatDays.length(); i++) {
                    if (repeatDays.charAt(i) == '1') {
                        checked++;
                    }
                }
                // With no '1' in the days, mode 4 drops back to mode 0, and repeatCount keeps
                // whatever value it had before.
                if (checked > 0) {
                    repeatCount = repeat_count > 0 ? repeat_count : checked;
                } else {
                    // no day selected, fall back to a single run
                    repeatMode = 0;
                }
                break;
        }

        // Refreshes the repeat row (8) and the repeat count row (9), which both display these
        // fields.
        notifyItemsChanged(8L);
        notifyItemsChanged(9L);
    }

    @Override
    public int getAnimationType() {
        return 2;
    }

    /**
     * Builds the rows in display order. The row classes hold no state of their own, so rebuilding
     * them is cheap; all data lives in the fragment.
     */
    @Override
    public ArrayList<MenuItem2> getItems() {
        ArrayList<MenuItem2> items = new ArrayList<>();

        ReminderSetupFragment fragment = this;

        items.add(new StationItem(this));
        items.add(new MenuItemType29());
        items.add(new NameItem(this));
        items.add(new MenuItemType29());
        // dates before today are rejected
        MaterialPickerOnPositiveButtonClickListener<Long> dateListener = selection -> {
            // Both sides are cut to midnight, so any moment of today passes and only earlier days
            // fail.
            // The picker selection is midnight UTC, so its calendar day is read in UTC and placed
            // at local midnight.
            Calendar utcSelected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcSelected.setTimeInMillis(selection);
            Calendar selected = Calendar.getInstance();
            // clear() wipes every field first, so nothing from the current time of day mixes into
            // the date that is set.
            selected.clear();
            selected.set(utcSelected.get(Calendar.YEAR), utcSelected.get(Calendar.MONTH), utcSelected.get(Calendar.DAY_OF_MONTH));
            DateFormats.clearTimeOfDay(selected);

            Calendar today = Calendar.getInstance();
            DateFormats.clearTimeOfDay(today);

            if (selected.getTimeInMillis() < today.getTimeInMillis()) {
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_wrong_date_value,
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The stored day is local midnight; the start and end rows build their times on top of
            // it. Row 3 is the date row.
            fragment.startDate = selected.getTimeInMillis();
            fragment.notifyItemsChanged(3L);
        };

        // pickers restored after recreation need their listeners attached again
        MaterialDatePicker<Long> datePicker = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag("date_picker");
        if (datePicker != null) {
            datePicker.addOnPositiveButtonClickListener(dateListener);
        }
        items.add(new DateItem(this, dateListener));

        items.add(new MenuItemType29());
        // Mirrors StartTimeItem's listener for a start picker restored under the tag
        // "time1_picker". The picked time is placed on the chosen day, refused if already past,
        // and otherwise stored and row 4 refreshed.
        MaterialTimePicker time1Picker = (MaterialTimePicker) getParentFragmentManager().findFragmentByTag("time1_picker");
        if (time1Picker != null) {
            time1Picker.addOnPositiveButtonClickListener(v -> {
                Calendar selected = Calendar.getInstance();
                selected.setTime(new Date(fragment.startDate));
                DateFormats.clearTimeOfDay(selected);
                selected.set(Calendar.HOUR_OF_DAY, time1Picker.getHour());
                selected.set(Calendar.MINUTE, time1Picker.getMinute());
                selected.set(Calendar.SECOND, 0);

                if (selected.getTimeInMillis() < System.currentTimeMillis()) {
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(),
                                R.string.reminders_toast_wrong_time_value_past,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                fragment.schedule.start = selected.getTimeInMillis();
                fragment.notifyItemsChanged(4L);
            });
        }
        items.add(new StartTimeItem(this));
        items.add(new MenuItemType29());

        // Mirrors StopTimeItem's listener for "time2_picker". An end that is not after the start
        // moves to the next day, then row 5 is refreshed.
        MaterialTimePicker time2Picker = (MaterialTimePicker) getParentFragmentManager().findFragmentByTag("time2_picker");
        if (time2Picker != null) {
            time2Picker.addOnPositiveButtonClickListener(v -> {
                Calendar selected = Calendar.getInstance();
                selected.setTime(new Date(fragment.startDate));
                DateFormats.clearTimeOfDay(selected);
                selected.set(Calendar.HOUR_OF_DAY, time2Picker.getHour());
                selected.set(Calendar.MINUTE, time2Picker.getMinute());
                selected.set(Calendar.SECOND, 0);
                if (selected.getTimeInMillis() <= fragment.schedule.start) {
                    selected.add(Calendar.DATE, 1);
                }
                fragment.schedule.stop = selected.getTimeInMillis();
                fragment.notifyItemsChanged(5L);
            });
        }
        items.add(new StopTimeItem(this));
        items.add(new MenuItemType29());
        items.add(new AutoPlayItem(this));
        items.add(new MenuItemType29());
        items.add(new RemindBeforeItem(this));
        // Saving an existing schedule passes no repeat settings, so the repeat rows are offered
        // only when creating one.
        if (!isExistingSchedule()) {
            items.add(new MenuItemType29());
            items.add(new RepeatItem(this));
            items.add(new MenuItemType29());
            items.add(new RepeatCountItem(this));
        }

        return items;
    }

    @Override
    public int getTitleResId() {
        return R.string.reminders_remind_settings;
    }

    /**
     * Restores edits from savedInstanceState and fills startDate from schedule.start when no day
     * is known. It then applies the repeat state once so the derived count and its rows are
     * current, and registers every dialog result listener the rows rely on.
     */
    @Override
    public void onViewReady(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        ReminderSetupFragment fragment = this;

        if (savedInstanceState != null) {
            // The schedule was written to the bundle by onSaveInstanceState. If none can be read,
            // the one from newInstance, or the default, is kept.
            SchedulerItem restored = BaseEntry.fromBundle(savedInstanceState, SchedulerItem.class);
            if (restored != null) {
                schedule = restored;
            }

            repeatCount = savedInstanceState.getInt("mRepeatCount", 0);
            repeatDays = savedInstanceState.getString("mRepeatDays", "0000000");
            // 0 stands for "no day": onSaveInstanceState omits the key when startDate is null, and
            // getLong then returns the default 0.
            startDate = savedInstanceState.getLong("recStartDate", 0);
            if (startDate == 0) {
                startDate = null;
            }
            repeatMode = SchedulersTable.RepeatModeFromInt(savedInstanceState.getInt("mRepeatMode", 0));
        }

        // A schedule opened for editing, with no day restored, takes its day from its start time.
        if (startDate == null) {
            startDate = schedule.start;
        }

        // This runs even without saved state, so repeatCount is derived from the mode before the
        // rows are shown.
        setRepeat(repeatMode, repeatDays, repeatCount);

        // Receives the answer of the toolbar's delete confirmation, sent with request
        // "message_dialog_schedule" and result "del_selected".
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "message_dialog_schedule", (requestKey, result) -> {

            if (result.containsKey("del_selected")) {
                if (result.getBoolean("del_selected", false)) {
                    Logger.dispatchMessage(new ScheduleEvent(fragment.schedule, "Delete"));

                    // The Handler is created on the thread running onViewReady, so popFragment is
                    // posted back to that thread whatever thread the store calls back on.
                    Handler handler = new Handler();
                    fragment.scheduleStore.deleteSingleSchedule(fragment.schedule, () -> {
                        // The screen may have been left while the delete ran; a fragment that is
                        // no longer added neither pops nor recounts.
                        if (fragment.isAdded()) {
                            handler.post(() -> {
                                if (fragment.isAdded() && fragment.getActivity() instanceof DashBoardActivity) {
                                    ((DashBoardActivity) fragment.getActivity()).popFragment();
                                }
                            });
                            fragment.refreshScheduleCount();
                        }
                    });
                }
            }
        });

        // The chosen index is mapped through remindValues, so it must lie within that array; then
        // the remind-before row (7) is refreshed.
        getParentFragmentManager().setFragmentResultListener("app_list_dialog", this, (requestKey, result) -> {
            if (result.containsKey("remind_before")) {
                int value = result.getInt("remind_before");
                fragment.schedule.remind_before = (long) fragment.remindValues[value];
                fragment.notifyItemsChanged(7L);
            }
        });

        // A new repeat choice passes count 0, so setRepeat derives the count afresh and discards
        // any count picked earlier.
        getParentFragmentManager().setFragmentResultListener("app_repeat_dialog", this, (requestKey, result) -> {
            if (result.containsKey("repeat")) {
                int repeat_value = result.getInt("repeat");
                String repeat_days = result.getString("repeat_days");
                fragment.setRepeat(repeat_value, repeat_days, 0);
            }
        });

        // The count picked in RepeatCountItem's dialog is set directly, without going through
        // setRepeat.
        NumberPickerDialog.showFragmentFromFragment(this, "repeat_number_picker_schedule", (requestKey, result) -> {
            if (result.containsKey("repeat_count_dialog")) {
                fragment.repeatCount = result.getInt("repeat_count_dialog");
                fragment.notifyItemsChanged(9L);
            }
        });

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "edit_dialog_schedule", (requestKey, result) -> {
            if (result.containsKey("edit_dialog_value")) {
                fragment.schedule.display_name = result.getString("edit_dialog_value");
                fragment.notifyItemsChanged(2L);
            }
        });

        // Fetches a missing station name by uri. The result is applied only if a station is found
        // and the fragment is still added, then the station row (1) is refreshed.
        if (stationStore != null && schedule != null) {
            if (schedule.station_name == null && schedule.uri != null) {
                stationStore.selectStationAsync(schedule.uri, station -> {
                    if (station != null) {
                        if (fragment.isAdded()) {
                            fragment.schedule.station_name = station.name;
                            fragment.notifyItemsChanged(1L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a save action and, when editing, a delete action with order 0, so delete comes before
     * save (order 1).
     */
    @Override
    public void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);

        ReminderSetupFragment fragment = this;

        MenuItem saveBtn = toolbar.getMenu().add(Menu.NONE, 889, 1, R.string.label_save);
        saveBtn.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), com.hv.galsarel.base.R.drawable.ic_check_white_24dp));

        saveBtn.setOnMenuItemClickListener(item -> {
            // Checks run in this order: station, day, start time. Each failure shows a toast and
            // leaves the screen open with nothing saved.
            if (fragment.schedule.uri == null) {
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_no_station_selected,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }

            if (fragment.startDate == null) {
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_no_date_selected,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }

            if (fragment.schedule.start == null) {
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_no_start_time_selected,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }

            // move the chosen times onto the chosen day
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(fragment.schedule.start);

            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(fragment.startDate);

            // Only year, month and day are taken from startDate, so the picked hour and minute
            // survive. A start of 08:30 on any date, with day D chosen, becomes 08:30 on day D.
            startTime.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
            startTime.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
            startTime.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));
            fragment.schedule.start = startTime.getTimeInMillis();

            // This is checked again here because the day, or the clock, may have changed since the
            // time was picked.
            if (fragment.schedule.start < System.currentTimeMillis()) {
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_wrong_time_value_past,
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }

            if (fragment.schedule.stop != null) {
                Calendar endTime = Calendar.getInstance();
                endTime.setTimeInMillis(fragment.schedule.stop);
                endTime.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
                endTime.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
                endTime.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));

                // An end at or before the start means the span runs overnight. A start of 22:00
                // and an end of 06:00 on the same day give 06:00 on the next day.
                if (endTime.getTimeInMillis() <= fragment.schedule.start) {
                    endTime.add(Calendar.DATE, 1);
                }

                fragment.schedule.stop = endTime.getTimeInMillis();

                if (fragment.schedule.stop <= fragment.schedule.start) {
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(),
                                R.string.reminders_toast_wrong_time_value_past,
                                Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            }

            // Set before the asynchronous save, so onSaveInstanceState no longer stores edits that
            // are being written and left behind.
            fragment.stateSaveSkipped = true;
            Handler handler = new Handler();
            Runnable backAction = () -> {
                if (fragment.isAdded() && fragment.getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) fragment.getActivity()).popFragment();
                }
            };

            // Runs when the store has finished. The pop is posted to the handler made on this
            // click's thread, and is skipped if the screen is already gone.
            SchedulersTable.SaveCallback saveCallback = () -> {
                if (fragment.isAdded()) {
                    handler.postDelayed(backAction, 1);
                }
            };

            // An existing schedule is updated on its own. A new one is written together with the
            // repeat mode, days and count.
            if (fragment.isExistingSchedule()) {
                fragment.scheduleStore.saveSingleScheduleSetting(fragment.schedule, saveCallback);
                Logger.dispatchMessage(new ScheduleEvent(fragment.schedule, "Update"));
            } else {
                fragment.scheduleStore.saveScheduleSettings(fragment.schedule, fragment.repeatMode, fragment.repeatDays, fragment.repeatCount, saveCallback);
                Logger.dispatchMessage(new ScheduleEvent(fragment.schedule, "Added"));
            }

            return false;
        });
        saveBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (isExistingSchedule()) {
            MenuItem deleteBtn = toolbar.getMenu().add(Menu.NONE, 888, 0, R.string.label_delete);
            deleteBtn.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), com.hv.galsarel.base.R.drawable.ic_delete_white_24dp));
            deleteBtn.setOnMenuItemClickListener(item -> {
                // The answer arrives in the "message_dialog_schedule" listener registered in
                // onViewReady.
                new InfoDialog.InfoDialogBuilder()
                        .setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog)
                        .setIcon(com.hv.galsarel.base.R.drawable.ic_outline_delete)
                        .setTitle(R.string.reminders_delete_scheduled_title)
                        .setMessage(R.string.reminders_delete_scheduled_msg)
                        .setOkButton(R.string.fav_edit_context_delete)
                        .setResultKey("del_selected")
                        .setRequestKey("message_dialog_schedule")
                        .show(fragment.getParentFragmentManager(), "confirm_delete");
                return false;
            });
            deleteBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Before a reload, the flag stops onSaveInstanceState from storing the current edits.
     */
    @Override
    public boolean allowsReload() {
        stateSaveSkipped = true;
        return super.allowsReload();
    }

    /**
     * Runs before the view exists, so the stores, the remind arrays and the formatter are ready
     * before getItems and onViewReady use them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        scheduleStore = new SchedulersTable();
        scheduleStore.setContext(context.getApplicationContext());

        stationStore = new StationRepository();
        stationStore.setContext(context.getApplicationContext());

        remindLabels = getResources().getStringArray(R.array.reminders_remind_labels);
        remindValues = getResources().getIntArray(R.array.reminders_remind_values);

        timeFormatter = new DateFormats.DateTextFormatter(getActivity());
    }

    /**
     * Removes the result listeners and dialog registrations set up in onViewReady before the view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        getParentFragmentManager().clearFragmentResultListener("app_list_dialog");
        getParentFragmentManager().clearFragmentResultListener("app_repeat_dialog");

        NumberPickerDialog.popBackStackFromFragment(this, "repeat_number_picker_schedule");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "message_dialog_schedule");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "edit_dialog_schedule");

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // After a save or a reload, nothing of the edit is written, so a restore falls back to the
        // fragment's own schedule and default repeat values.
        if (!stateSaveSkipped) {
            if (schedule != null) {
                schedule.saveToBundle(outState);
            }
            // A repeatCount of 0 is left out because the restore default is already 0.
            if (repeatCount > 0) {
                outState.putInt("mRepeatCount", repeatCount);
            }

            outState.putInt("mRepeatMode", repeatMode);
            outState.putString("mRepeatDays", repeatDays);

            // A null day is left out; the restore reads the missing key as 0 and turns it back
            // into null.
            if (startDate != null) {
                outState.putLong("recStartDate", startDate);
            }
        }

        super.onSaveInstanceState(outState);
    }
}
