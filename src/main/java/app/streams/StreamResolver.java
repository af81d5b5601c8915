/*
 * Builds the StreamSelection for a station. It returns null when the station has no clean URI, the
 * API call fails or returns no streams, or the thread is interrupted. User-local stations skip the
 * API and get a single placeholder stream labelled "User". Otherwise the saved stream label is
 * matched against the API's list, a reset is persisted when the label is no longer offered, and a
 * label list starting with the default option is built.
 */
package app.streams;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.translations.R;

import app.cover.StringUtils;

import java.util.ArrayList;

import app.storage.StationRepository;
import app.storage.Station;

import api.RadioApi;

import app.remote2.Station.StreamEntry;

public class StreamResolver {

    @Nullable
    public StreamSelection resolveStreams(@NonNull Context context, @NonNull Station station) {
        final StreamSelection selection = new StreamSelection();
        selection.station = station;

        if (station.getCleanUri() == null) {
            return null;
        }

        StationRepository stationRepository = new StationRepository();
        stationRepository.setContext(context);

        if (station.isUserLocalStation()) {
            selection.station = stationRepository.selectOne("uri=?", new String[]{station.uri});
            selection.streams = new ArrayList<>();
            selection.streamLabels = new ArrayList<>();
            selection.streamLabels.add("User");
            StreamEntry streamEntry = new StreamEntry();
            selection.streams.add(streamEntry);
            return selection;
        }

        ApiResult result = RadioApi.with(context).getStationStreams(station.getCleanUri());
        app.remote2.Station apiStation = null;
        if (result.isSuccess()) {
            apiStation = (app.remote2.Station) result.getData();
        }

        // The interrupt checks let a fetch cancelled by the view model exit before it touches the
        // database or builds a result.
        if (!Thread.currentThread().isInterrupted() && apiStation != null && apiStation.streams != null && apiStation.streams.size() > 0) {
            Station dbStation = stationRepository.selectOne("uri=?", new String[]{station.uri});
            // Reassigns the local station so the label matching below uses the stored row's saved
            // stream_label.
            if (dbStation != null)
                selection.station = station = dbStation;

            if (!Thread.currentThread().isInterrupted()) {
                StreamEntry selected = null;

                for (StreamEntry entry : apiStation.streams) {
                    if (StringUtils.equalsNullSafe(station.stream_label, entry.label)) {
                        selected = entry;
                        break;
                    }
                }

                // Saved stream is no longer offered: reset to the first stream's details
                if (selected == null) {
                    // Example: a saved label "HD" with streams ["Low", "High"] clears the label,
                    // copies Low's bitrate and format, and persists those three columns
                    // asynchronously.
                    StreamEntry firstStream = apiStation.streams.size() > 0 ? apiStation.streams.get(0) : null;
                    station.stream_label = null;
                    station.stream_bitrate = firstStream != null ? firstStream.bitrate : null;
                    station.stream_format = firstStream != null ? firstStream.format : null;
                    stationRepository.updateStationAsync(station, new String[]{"stream_label", "stream_bitrate", "stream_format"}, null);
                }

                selection.streams = apiStation.streams;
                selection.streamLabels = new ArrayList<>();
                selection.position = -1;

                // Position 0 is the default entry added next, so a cleared or unset label selects
                // it.
                if (station.stream_label == null) selection.position = 0;
                selection.streamLabels.add(context.getResources().getString(R.string.label_default));

                // Stream i appears at label index i + 1. Example: streams ["A", "B"] with saved
                // label "B" give labels [default, "A", "B"] and position 2.
                int position = 0;
                if (selection.streams != null) {
                    for (StreamEntry streamEntry : selection.streams) {
                        selection.streamLabels.add(streamEntry.label != null ? streamEntry.label : "");
                        if (StringUtils.equalsNullSafe(station.stream_label, streamEntry.label))
                            selection.position = position + 1;
                        position++;
                    }
                }

                return selection;
            }
        }
        return null;
    }
}
