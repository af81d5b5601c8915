/*
 * Binds each alarm row from the alarms cursor into an item view holding two stacked layouts:
 * layout1 styled with the station colors for an enabled alarm, and layout2 on the surface color
 * for a disabled one. The layout for the current state is shown at full alpha, and the other is
 * made transparent and re-inserted at child index 1. The owning fragment supplies theme state, the
 * editor, the item menu and logo loading. Flipping the switch saves the new state through the
 * table, schedules the alarm after the write returns, and plays a circular reveal whose end
 * listener calls notifyChange on the same table.
 */
package alarms;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.CursorRecyclerAdapter;
import com.hv.galsarel.proto.ItemHolder;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.CircleThemeView;
import com.hv.galsarel.services.AlarmPlayerService;

import events.AlarmEvent;
import app.cover.AlarmScheduler;
import app.cover.ColorUtils;
import app.cover.DateFormats;
import app.log.Logger;
import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.theme.ThemeHelper;

class AlarmsAdapter extends CursorRecyclerAdapter {

    final DateFormats.DateTextFormatter formatter;
    final AlarmsTable alarmsTable;
    final AlarmsFragment fragment;

    /**
     * from and to go to the base adapter unchanged; the fragment passes only the time column
     * mapped to the first time view, and bindViewHolder fills every other view itself.
     */
    AlarmsAdapter(AlarmsFragment fragment, int layoutForItem, Cursor c, String[] from, int[] to, DateFormats.DateTextFormatter formatter,
                  AlarmsTable alarmsTable) {
        super(layoutForItem, c, from, to);

        this.fragment = fragment;
        this.formatter = formatter;
        this.alarmsTable = alarmsTable;
    }

    @Override
    public void bindViewHolder(ItemHolder itemHolder, Cursor cursor) {
        // A null result from fromCursor returns early, leaving every view of this holder as the
        // last bind set it.
        final AlarmItem item = BaseEntry.fromCursor(cursor, AlarmItem.class);
        if (item == null) {
            return;
        }

        final Context context = itemHolder.itemView.getContext();

        // enabled is stored as an int, and only the value 1 counts as active.
        final boolean isActive = item.enabled == 1;

        final int surfaceColor = ThemeHelper.getSurface5Color(context);
        // In dark theme layout1 uses the same surface color as layout2; otherwise it parses the
        // station's color strings, passing theme primary and text-on-primary as the fallbacks.
        final int layout1BgColor = fragment.isDarkTheme ? surfaceColor : ColorUtils.parseColorOr(item.station_color_background, ThemeHelper.getThemeAttrColor(itemHolder.itemView.getContext(), R.attr.theme_primary));
        final int layout1TextColor = fragment.isDarkTheme ? ThemeHelper.getThemeAttrColor(context, R.attr.theme_text) : ColorUtils.parseColorOr(item.station_color_title, ThemeHelper.getThemeAttrColor(itemHolder.itemView.getContext(), R.attr.theme_text_on_primary));
        final int layout2TextColor = ThemeHelper.getThemeAttrColor(context, R.attr.theme_text);
        final int toolbarBgColor = ThemeHelper.getToolbarBgColor(itemHolder.itemView.getContext());
        final boolean hasDesc = !TextUtils.isEmpty(item.display_name);
        final View layout1 = itemHolder.itemView.findViewById(R.id.item_layout1);
        final View layout2 = itemHolder.itemView.findViewById(R.id.item_layout2);
        // The alpha decides which layout is visible. Removing the hidden one and adding it back at
        // index 1 gives it a fixed position among the item's children on every bind, whichever
        // layout was hidden before.
        if (isActive) {
            layout1.setAlpha(1F);
            layout2.setAlpha(0F);
            ((ViewGroup) itemHolder.itemView).removeView(layout2);
            ((ViewGroup) itemHolder.itemView).addView(layout2, 1);
        } else {
            layout2.setAlpha(1F);
            layout1.setAlpha(0F);
            ((ViewGroup) itemHolder.itemView).removeView(layout1);
            ((ViewGroup) itemHolder.itemView).addView(layout1, 1);
        }

        // The item is kept as a view tag so the row click reads whatever item was bound most
        // recently, not a value captured when the listener was made.
        itemHolder.itemView.setTag(R.id.recycler_item_object, item);
        itemHolder.itemView.setOnClickListener(v -> {
            final AlarmItem it = (AlarmItem) v.getTag(R.id.recycler_item_object);
            if (it != null) {
                fragment.openAlarmEditor(it);
            }
        });

        final ViewGroup moreAction1 = itemHolder.itemView.findViewById(R.id.moreAction1);
        // The tapped button is tagged with the item before the menu is built, because addItemMenu
        // reads the AlarmItem from its anchor's tag; both more buttons share this listener.
        final View.OnClickListener moreActionOnClick = v -> {
            v.setTag(R.id.recycler_item_object, item);

            final PopupMenu popup = new PopupMenu(v.getContext(), v, 0, androidx.appcompat.R.attr.actionOverflowMenuStyle, 0);
            fragment.addItemMenu(popup.getMenu(), v);
            popup.show();
        };
        moreAction1.setOnClickListener(moreActionOnClick);
        final ViewGroup moreAction2 = itemHolder.itemView.findViewById(R.id.moreAction2);
        moreAction2.setOnClickListener(moreActionOnClick);

        final ColorStateList accentColor = ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary));
        // The enabled layout's overflow icon uses its text color at 75% alpha, and the disabled
        // layout's icon uses theme primary.
        ImageViewCompat.setImageTintList((ImageView) moreAction1.getChildAt(0), ColorStateList.valueOf(ColorUtils.scaleAlpha(layout1TextColor, 0.75f)));
        ImageViewCompat.setImageTintList((ImageView) moreAction2.getChildAt(0), accentColor);

        final CircleThemeView iconBack1 = itemHolder.itemView.findViewById(R.id.play_icon_bg1);
        final CircleThemeView iconBack2 = itemHolder.itemView.findViewById(R.id.play_icon_bg2);

        final ImageView logo1Play = itemHolder.itemView.findViewById(R.id.item_current_play_icon1);
        final ImageView logo2Play = itemHolder.itemView.findViewById(R.id.item_current_play_icon2);

        final ImageView logo1Img = itemHolder.itemView.findViewById(R.id.item_logo1);
        final ImageView logo2Img = itemHolder.itemView.findViewById(R.id.item_logo2);

        final View layout1BgView = itemHolder.itemView.findViewById(R.id.item_color_bg1);
        final View layout2BgView = itemHolder.itemView.findViewById(R.id.item_color_bg2);
        final Drawable layout1BgDrawable = ThemeHelper.getTintedDrawable(context, R.drawable.layout_outline_clip_black, layout1BgColor);
        final Drawable layout2BgDrawable = ThemeHelper.getTintedDrawable(context, R.drawable.layout_outline_clip_black, surfaceColor);

        layout1BgView.setBackground(layout1BgDrawable);
        layout2BgView.setBackground(layout2BgDrawable);

        String alarmTimeHour;
        alarmTimeHour = formatter.formatTimeOnly(item.time);
        final SpannableString spannableAlarmTimeHour;
        // The time is used as is in 24-hour mode or when it has no space. Otherwise, for example
        // "7:30 pm" splits at the last space into "7:30" and " PM", and the 0.3 size span covers
        // indexes 4 to 7.
        if (DateFormat.is24HourFormat(fragment.appContext) || !alarmTimeHour.contains(" ")) {
            spannableAlarmTimeHour = SpannableString.valueOf(alarmTimeHour);
        } else {
            // Shrink the AM/PM suffix of 12-hour times
            int separatorIndex = alarmTimeHour.lastIndexOf(" ");
            // If the only space is at index 0, the string is split on spaces instead, so pre is
            // empty and split[1] is the text after that leading space.
            final String[] split = separatorIndex > 0 ? new String[]{alarmTimeHour.substring(0, separatorIndex), alarmTimeHour.substring(separatorIndex + 1)} : alarmTimeHour.split(" ");
            final String pre = split[0];
            final String post = " " + split[1].toUpperCase();
            spannableAlarmTimeHour = new SpannableString(pre + post);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking on the
            // smaller size.
            spannableAlarmTimeHour.setSpan(new RelativeSizeSpan(0.3f), pre.length(), (pre + post).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        final TextView time1 = itemHolder.itemView.findViewById(R.id.alarms_time1);
        final TextView time2 = itemHolder.itemView.findViewById(R.id.alarms_time2);
        time1.setText(spannableAlarmTimeHour);
        time1.setTextColor(layout1TextColor);

        // time2 gets the same spanned text but keeps its layout's own text color.
        time2.setText(spannableAlarmTimeHour);
        // Both buttons take the spanned time as the format argument, so screen readers hear which
        // alarm the menu belongs to.
        moreAction1.setContentDescription(fragment.getResources().getString(com.hv.galsarel.translations.R.string.alarm_more_accessibility, spannableAlarmTimeHour));
        moreAction2.setContentDescription(fragment.getResources().getString(com.hv.galsarel.translations.R.string.alarm_more_accessibility, spannableAlarmTimeHour));

        final TextView stationName1 = itemHolder.itemView.findViewById(R.id.alarm_station_name1);
        stationName1.setText(item.station_name);
        stationName1.setTextColor(layout1TextColor);
        // The station name drops to 12sp when a display name line is shown below it, and stays at
        // 14sp when there is none.
        stationName1.setTextSize(TypedValue.COMPLEX_UNIT_SP, hasDesc ? 12F : 14F);

        final TextView stationName2 = itemHolder.itemView.findViewById(R.id.alarm_station_name2);
        stationName2.setText(item.station_name);
        stationName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, hasDesc ? 12F : 14F);

        final TextView desc1 = itemHolder.itemView.findViewById(R.id.alarm_desc1);
        desc1.setText(item.display_name);
        desc1.setTextColor(layout1TextColor);
        desc1.setVisibility(hasDesc ? View.VISIBLE : View.GONE);

        final TextView desc2 = itemHolder.itemView.findViewById(R.id.alarm_desc2);
        desc2.setText(item.display_name);
        desc2.setVisibility(hasDesc ? View.VISIBLE : View.GONE);

        // Only these seven day views are colored here. Each index reads the same position of the
        // mode string, so getDaysFromMode must return at least seven characters or charAt throws.
        final TextView[] dayTextViewList = new TextView[7];
        dayTextViewList[0] = itemHolder.itemView.findViewById(R.id.day01);
        dayTextViewList[1] = itemHolder.itemView.findViewById(R.id.day11);
        dayTextViewList[2] = itemHolder.itemView.findViewById(R.id.day21);
        dayTextViewList[3] = itemHolder.itemView.findViewById(R.id.day31);
        dayTextViewList[4] = itemHolder.itemView.findViewById(R.id.day41);
        dayTextViewList[5] = itemHolder.itemView.findViewById(R.id.day51);
        dayTextViewList[6] = itemHolder.itemView.findViewById(R.id.day61);

        final int grayedOut1 = ColorUtils.scaleAlpha(layout1TextColor, 0.25F);
        final int grayedOut2 = ColorUtils.scaleAlpha(layout2TextColor, 0.5f);
        final String dayRepeatModes = item.getDaysFromMode();
        // A '1' gives the full layout1 text color and any other character gives 25% alpha. For
        // example, "1111100" dims the last two views.
        dayTextViewList[0].setTextColor(dayRepeatModes.charAt(0) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[1].setTextColor(dayRepeatModes.charAt(1) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[2].setTextColor(dayRepeatModes.charAt(2) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[3].setTextColor(dayRepeatModes.charAt(3) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[4].setTextColor(dayRepeatModes.charAt(4) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[5].setTextColor(dayRepeatModes.charAt(5) == '1' ? layout1TextColor : grayedOut1);
        dayTextViewList[6].setTextColor(dayRepeatModes.charAt(6) == '1' ? layout1TextColor : grayedOut1);

        final CheckableLinearLayout switchEnabled = itemHolder.itemView.findViewById(R.id.alarm_enabled);
        // The change listener disables the switch, and each bind turns it back on, so the switch
        // stays locked from a tap until the row is bound again.
        switchEnabled.setEnabled(true);
        switchEnabled.setChecked(isActive, true);
        switchEnabled.setContentDescription(fragment.getResources().getString(isActive ? com.hv.galsarel.translations.R.string.alarms_enabled : com.hv.galsarel.translations.R.string.alarms_disabled));
        switchEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchEnabled.setEnabled(false);

            // The listener changes the bound item object in place before saving it, so the next
            // trigger is computed with the new enabled value and the copy field mirrors it.
            item.enabled = isChecked ? 1 : 0;
            item.start_timestamp = AlarmScheduler.computeNextTrigger(item);
            item.start_timestamp_copy = item.start_timestamp;

            item.no_notify = 1;

            // Only the four named columns are written. Scheduling waits for the write's callback,
            // runs only while the fragment is added and has a context, and uses the context
            // captured at bind time.
            alarmsTable.updateAlarmAsync(item, new String[]{"enabled", "start_timestamp", "start_timestamp_copy", "no_notify"}, result -> {
                if (fragment.isAdded()) {
                    if (fragment.getSafeContext() != null) {
                        AlarmScheduler.scheduleAlarm(context, item);
                    }
                }
            });

            // Turning an alarm off also calls disableAlarm at once, without waiting for the table
            // write.
            if (!item.isEnabled()) {
                AlarmPlayerService.disableAlarm(item, fragment.getSafeContext());
            }

            // Any running property animations on both layouts are cancelled before the reveal
            // takes over their visibility.
            layout1.animate().cancel();
            layout2.animate().cancel();

            // Circular reveal from the top right corner of the layout being shown
            float dX = isChecked ? layout2.getWidth() : layout1.getWidth();
            float dY = isChecked ? layout2.getHeight() : layout1.getHeight();
            // The reveal radius is the layout's diagonal, so the circle reaches the far corner.
            // For example, a 300 by 100 layout gives hypot(300, 100) = 316.
            int finalRadius = (int) Math.hypot(dX, dY);

            int cX = isChecked ? layout2.getRight() : layout1.getRight();
            int cY = isChecked ? 0 : 0;

            Animator animator;
            // Switching on reveals layout1 and switching off reveals layout2. Each starts from
            // radius 0 at the top right, after its alpha is set back to 1 so the reveal is
            // visible.
            if (isChecked) {
                layout1.setAlpha(1F);
                animator = ViewAnimationUtils.createCircularReveal(layout1, cX, cY, 0, finalRadius);
            } else {
                layout2.setAlpha(1F);
                animator = ViewAnimationUtils.createCircularReveal(layout2, cX, cY, 0, finalRadius);
            }
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            // The end listener calls notifyChange on the table.
            animator.addListener(new RevealEndListener(this, alarmsTable));
            animator.start();

            Logger.dispatchMessage(new AlarmEvent(item, "Change Status"));
        });

        // The same logo loads into both layouts. main is true only for layout1, which gives it
        // full alpha, while layout2's logo gets 0.3.
        fragment.loadAlarmLogo(logo1Img, logo1Play, iconBack1, true, item.station_logo);
        fragment.loadAlarmLogo(logo2Img, logo2Play, iconBack2, false, item.station_logo);

        // Each play icon gets its own drawable, and mutate keeps the two different tints from
        // sharing drawable state.
        Drawable backDrawable1 = ContextCompat.getDrawable(context, R.drawable.player_default_logo_alarm);
        if (backDrawable1 != null) {
            logo1Play.setImageDrawable(ThemeHelper.tintDrawable(backDrawable1.mutate(), layout1TextColor));
        }

        Drawable backDrawable2 = ContextCompat.getDrawable(context, R.drawable.player_default_logo_alarm);
        if (backDrawable2 != null) {
            logo2Play.setImageDrawable(ThemeHelper.tintDrawable(backDrawable2.mutate(), ColorUtils.scaleAlpha(layout2TextColor, 0.25F)));
        }

        // Both icon circles use the toolbar background color, whatever the alarm state.
        iconBack1.setCircleColor(toolbarBgColor);
        iconBack2.setCircleColor(toolbarBgColor);
    }
}
