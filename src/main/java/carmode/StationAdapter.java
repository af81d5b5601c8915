/*
 * Shows a list of stations in a RecyclerView and keeps its own copy of that list. A new list, or a
 * change in which station plays, goes through DiffUtil against the current copy. Before that
 * comparison, each station's isPlaying flag is set from an optional PlayingChecker, so rows are
 * rebound when their shown fields or playing state differ. Row clicks reach the
 * StationClickListener through each view holder.
 */
package carmode;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import java.util.ArrayList;

import app.storage.Station;

public class StationAdapter extends RecyclerView.Adapter<StationViewHolder> {

    private final ArrayList<Station> stations = new ArrayList<>();

    @Nullable
    private StationClickListener clickListener;
    @Nullable
    private PlayingChecker playingChecker;

    /**
     * Sets isPlaying on the given objects themselves. With no checker, every station is marked as
     * not playing; a null list is skipped.
     */
    private void markPlaying(@Nullable ArrayList<Station> items) {
        if (items != null) {
            for (Station station : items) {
                station.isPlaying = playingChecker != null && playingChecker.isPlaying(station);
            }
        }
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_mode_station, parent, false));
    }

    @Override
    public void onBindViewHolder( @NonNull StationViewHolder holder, int position) {
        holder.bind(stations.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void setStations(ArrayList<Station> stations) {
        // The flags are set on the caller's objects before diffing, so the new list already
        // carries them when it is compared.
        markPlaying(stations);

        // The diff must be computed before the clear below, because the callback holds
        // this.stations itself and would otherwise see an empty old list. Updates are dispatched
        // only after the contents match the new list.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new StationDiffCallback(this.stations, stations));
        // A null list empties the adapter.
        if (stations == null) {
            this.stations.clear();
        } else {
            this.stations.clear();
            this.stations.addAll(stations);
        }
        diff.dispatchUpdatesTo(this);
    }

    public void refreshPlaying() {
        // markPlaying runs on clones rather than on the objects already shown. The diff then
        // compares each old entry's isPlaying with its clone's, so a station that starts or stops
        // playing is seen as changed.
        ArrayList<Station> nextList = new ArrayList<>();
        for (Station station : stations) {
            nextList.add((Station) station.clone());
        }
        markPlaying(nextList);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new StationDiffCallback(this.stations, nextList));

        this.stations.clear();
        this.stations.addAll(nextList);
        diff.dispatchUpdatesTo(this);
    }

    private static class StationDiffCallback extends DiffUtil.Callback {

        private final ArrayList<Station> oldList;
        private final ArrayList<Station> newList;

        /**
         * Either list may be null; it then counts as empty.
         */
        StationDiffCallback(@Nullable ArrayList<Station> oldList, @Nullable ArrayList<Station> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        // size of the old list
        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        // size of the new list
        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        // compares the displayed fields of both stations
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // TextUtils.equals treats two nulls as equal, so a station with no subname in both
            // lists counts as unchanged.
            if (newList != null && oldList != null) {
                Station newItem = newList.get(newItemPosition);
                Station oldItem = oldList.get(oldItemPosition);
                return (
                        TextUtils.equals(newItem.uri, oldItem.uri) &&
                        newItem.isPlaying == oldItem.isPlaying &&
                        TextUtils.equals(newItem.name, oldItem.name) &&
                        TextUtils.equals(newItem.subname, oldItem.subname) &&
                        TextUtils.equals(newItem.logo_medium, oldItem.logo_medium)
                );
            }
            return false;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }

    }

    public void setClickListener(@Nullable StationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPlayingChecker(@Nullable PlayingChecker playingChecker) {
        this.playingChecker = playingChecker;
    }

    public interface StationClickListener {
        void onStationClick(Station station);
    }

    public interface PlayingChecker {
        boolean isPlaying(Station station);
    }
}
