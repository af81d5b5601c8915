/*
 * Turns a cursor of recent plays into a list with two kinds of rows, told apart by the cursor's
 * "isSection" column: station rows and date headers. A station row is bound through a
 * StationItemViewDefault. Tapping it starts playback, or toggles its selection while the
 * fragment's action mode is open. A long press starts that mode. A header row shows "today" or a
 * long formatted date. The adapter reads and changes state held by the fragment, mainly actionMode
 * and the list view's checked positions.
 */
package app.fragments2;

import app.adapter.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R.id;
import com.hv.galsarel.base.R.layout;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.StationItemViewDefault;
import com.hv.galsarel.translations.R.string;

import app.cover.DateFormats;
import com.hv.galsarel.data.RecentItem;
import app.storage.Station;

class RecentAdapter extends CursorListAdapter {
    final RecentStationsFragment fragment;
    /**
     * Top padding in pixels for every header except the one at position 0.
     */
    final int sectionPadding;
    final DateFormats.DateTextFormatter dateFormatter;
    RecentAdapter(RecentStationsFragment fragment, Context context, int resource, Cursor cursor, String[] from, int[] to, int flags, int sectionPadding, DateFormats.DateTextFormatter dateFormatter) {
        super(context, resource, cursor, from, to, flags);
        this.fragment = fragment;
        this.sectionPadding = sectionPadding;
        this.dateFormatter = dateFormatter;
    }

    /**
     * getItemViewType returns the isSection column directly, so that column must hold 0 or 1 to
     * stay inside this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        Cursor current = getCursor();
        // This moves the shared cursor, but getView moves it again before reading, so binding is
        // not affected.
        current.moveToPosition(position);

        int texIndex = current.getColumnIndex("isSection");
        return current.getInt(texIndex);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Cursor current = getCursor();
        current.moveToPosition(position);
        // If the row can't be read as a RecentItem, the recycled view is returned unchanged.
        RecentItem item = BaseEntry.fromCursor (current, RecentItem.class);

        if(item == null){
            return view;
        }

        // isSection 0 marks a station row; any other value is drawn as a date header.
        if (item.isSection == 0) {
            RecentStationsFragment.ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(layout.item_recent, parent, false);
                holder = new RecentStationsFragment.ViewHolder().bind(view);
                view.setTag(holder);
            } else {
                // A recycled RelativeLayout is not reused for a station row and a fresh row is
                // inflated. Any other recycled view reuses the ViewHolder stored in its tag.
                if (view instanceof RelativeLayout) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(layout.item_recent, parent, false);
                    holder = new RecentStationsFragment.ViewHolder().bind(view);
                    view.setTag(holder);
                } else {
                    holder = (RecentStationsFragment.ViewHolder) view.getTag();
                }
            }

            Station station = Station.fromRecentItem(item);


            boolean playing = false;
            if (fragment.getActivity() instanceof DashBoardActivity) {
                playing = ((DashBoardActivity) fragment.getActivity()).isCurrentStation(station);
            }
            final boolean selected = fragment.getListView2().isItemChecked(position);
            // The play icon shows only for the station the activity reports as current, and never
            // in action mode. For example, the playing station gets a badge of 1 normally and 0
            // while rows are being selected.
            int badge = playing ? 1 : 0;
            if(fragment.actionMode != null){
                badge = 0;
            }

            StationItemViewDefault stationView = holder.stationView;
            stationView.getMainView().setVisibility(View.VISIBLE);
            stationView.setTag(id.recycler_item_object, item);
            // The click listener reads the position back from this tag when a row is toggled in
            // action mode.
            stationView.setTag(id.recycler_item_pos, position);
            stationView.setOnBottomContextMenu(fragment.contextMenuListener);
            stationView.setActionsVisible(fragment.actionMode == null)
                .setFavorite(fragment.isFavorite(item))
                .setStation(station)
                .setActionListener(new RecentItemListener(this));
            stationView.setName(item.station_name)
                .setSubtitle(item.subname)
                .setLogoUrl(item.station_logo)
                .setHighlighted(selected)
                .setShowPlayIcon(badge != 0)
                .bind();

            stationView.setOnClickListener(v -> {
                if (fragment.actionMode == null) {

                    // The entry is read again from the fragment at click time instead of using the
                    // item captured when the row was bound.
                    RecentItem entry = fragment.getItemAt(position, RecentItem.class);
                    if (entry != null) {
                        Station clickedStation = Station.fromRecentItem(entry);
                        // The callback checks that the fragment is still attached and moves to the
                        // UI thread first. playbackController can be null when the host does not
                        // implement ItemSelectListener.
                        fragment.stationStore.assertStationIfEmpty(clickedStation, storedStation -> {
                            if (fragment.isAdded() && fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(() -> {
                                    if (fragment.playbackController != null) {
                                        fragment.playbackController.onItemSelected(storedStation, "recent_stations");
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // In action mode a tap flips the checked state of the stored position, and the
                    // redraw updates the row's highlight.
                    final int currentPosition = (int) v.getTag(id.recycler_item_pos);
                    fragment.getListView2().setItemChecked(currentPosition, !fragment.getListView2().isItemChecked(currentPosition));
                    notifyDataSetChanged();

                    int checkedCount = fragment.getListView2().getCheckedItemCount();
                    // Unchecking the last row ends the mode; while rows stay checked, the title
                    // shows the new count.
                    if (checkedCount == 0 && fragment.actionMode != null) {
                        fragment.actionMode.finish();
                    }
                    if (checkedCount>0){
                        fragment.updateActionTitle ();
                    }
                }
            });
            stationView.setOnLongClickListener(v -> {
                // While a mode is open the long press is not consumed. The list is switched to
                // multiple choice before the row is checked, because AbsListView ignores
                // setItemChecked in CHOICE_MODE_NONE.
                if (fragment.actionMode != null) return false;
                fragment.getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                fragment.getListView2().setItemChecked(position, true);
                if (fragment.getToolbar() != null) {
                    // Without a toolbar no mode starts, but the row stays checked.
                    fragment.getToolbar().startActionMode(fragment.actionModeCallback);
                }
                return true;
            });
        } else {
            TextView dateHeaderTextView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(layout.item_list_section_header, parent, false);
            } else if (!(view instanceof RelativeLayout)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(layout.item_list_section_header, parent, false);
            }
            dateHeaderTextView = view.findViewById(id.item_header);
            // Only the first row gets no top padding. A header at position 0 gets 0, and one at
            // position 5 gets sectionPadding.
            dateHeaderTextView.setPadding(dateHeaderTextView.getPaddingLeft(), position != 0 ? sectionPadding : 0, dateHeaderTextView.getPaddingRight(), 0);

            // play_date is passed to DateUtils.isToday, which takes epoch milliseconds.
            if (DateUtils.isToday(item.play_date)) {
                dateHeaderTextView.setText(string.date_today);
            } else {
                dateHeaderTextView.setText(dateFormatter.formatDateTimeLong(item.play_date));
            }
        }

        if (view instanceof CheckableLinearLayout) {
            ((CheckableLinearLayout) view).setInterceptTouchEvent(false);
        }

        // Outside action mode the background's state set is cleared, so a reused row does not keep
        // a pressed or checked look.
        if(fragment.actionMode == null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.setState(new int[]{});
            }
        }

        return view;
    }
}
