/*
 * Holds the views of one station row and fills them from a Station on each bind. The click handler
 * is set once in the constructor and reads the fields stored by the latest bind, so a recycled row
 * reports its current station.
 */
package carmode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import app.image.ImageLoader;
import app.storage.Station;

public class StationViewHolder extends RecyclerView.ViewHolder {

    private final ImageLoader imageLoader;
    private final ImageView logo;
    private final TextView name;
    private final TextView subname;
    private final View playingStatus;

    @Nullable
    private StationAdapter.StationClickListener clickListener;
    @Nullable
    private Station station;

    public StationViewHolder( @NonNull View itemView) {
        super(itemView);

        logo = itemView.findViewById(R.id.logo);
        name = itemView.findViewById(R.id.name);
        subname = itemView.findViewById(R.id.subname);
        playingStatus = itemView.findViewById(R.id.isPlayingStatus);

        imageLoader = ImageLoader.get(itemView.getContext());

        itemView.setOnClickListener(v -> {
            if (clickListener != null && station != null) {
                clickListener.onStationClick(station);
            }
        });
    }

    public void bind(Station station, StationAdapter.StationClickListener clickListener) {
        this.clickListener = clickListener;
        this.station = station;

        name.setText(station.name);
        subname.setText(station.subname);

        // GONE rather than INVISIBLE, so a station that is not playing leaves no space for the
        // indicator.
        playingStatus.setVisibility(station.isPlaying ? View.VISIBLE : View.GONE);

        // A recycled row may still show another station's logo, so the placeholder is set
        // explicitly when there is no small logo.
        if (station.logo_small != null) {
            imageLoader.loadStationLogoNoResize(logo, station.logo_small);
        } else {
            logo.setImageDrawable(ImageLoader.getLogoPlaceholder(itemView.getContext(), 2));
        }
    }
}
