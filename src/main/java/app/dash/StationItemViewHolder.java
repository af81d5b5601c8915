/*
 * Binds one Station into a StationItemView row. It tags the row, sets up the action button,
 * configures the view through a chain of setters ending in bind(), tints the action icon by login
 * state, and sends taps and long-presses to the FavActionListener. The action button instead calls
 * the ItemResultListener given at construction, when there is one.
 */
package app.dash;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.Station;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.views.StationItemView;

public class StationItemViewHolder extends RecyclerView.ViewHolder {
    private final StationItemView stationView;
    private final ItemResultListener listener;

    public StationItemViewHolder(@NonNull View itemView, @Nullable ItemResultListener listener) {
        super(itemView);
        // The item view must be a StationItemView; any other view throws ClassCastException here.
        stationView = (StationItemView) itemView;
        this.listener = listener;
    }

    public void bind(
            final Station station,
            int itemPosition,
            StationFilter filter,
            FavConfig favConfig,
            FavActionListener itemOptionsListener,
            boolean showActionsMode) {
        // Tagging the row lets code that only holds the view find the bound station.
        stationView.setTag(R.id.recycler_item_object, station);
        stationView.getActionFrame().setVisibility(showActionsMode ? View.VISIBLE : View.GONE);
        stationView.getActionFrame().setContentDescription(
                stationView.getResources().getString(
                        com.hv.galsarel.translations.R.string.favorites_accessibility_more, station.name)
        );
        // The handler is set again on each bind so it captures the current station, and it tags
        // the clicked view before the listener is told.
        stationView.setActionClickListener(itemView -> {
            itemView.setTag(R.id.recycler_item_object, station);
            if (listener != null) {
                listener.onResult(station);
            }
        });
        // Mode is always 1 for these rows. The subtitle comes from subname, and the play icon
        // shows only for the station that is playing.
        stationView.setStation(station)
                .setSubtitle(station.subname)
                .setMode(1)
                .setShowPlayIcon(station.isPlaying)
                .bind();

        // The action view may be null and is then left as it is; otherwise it must be an
        // ImageView. Logged-in users get the darker of the two greys.
        ImageView actionIcon = (ImageView) stationView.getActionView();
        if (actionIcon != null) {
            ImageViewCompat.setImageTintList(actionIcon,
                    ColorStateList.valueOf(favConfig.isLoggedIn() ? 0xFF555555 : 0xFF999999));
        }
        stationView.setOnClickListener(v -> {
            if (itemOptionsListener != null) {
                itemOptionsListener.onPlayClick(v, station);
            }
        });
        // Without a listener the long press returns false, so the event is not consumed.
        stationView.setOnLongClickListener(v -> {
            if (itemOptionsListener != null) {
                itemOptionsListener.onOptionsClick(v, station);
                return true;
            }
            return false;
        });
    }
}
