/*
 * Shows an InfoDialog describing a station: its name, the scheme and host of its URL, and a stream
 * URL. The station is first reloaded from StationRepository by URI. If it has no display URL but
 * has a clean URI, a background API request fetches its streams, stores the first stream's URL and
 * label, and then rewrites the message of an open InfoDialog from the stored row. The dialog
 * itself is shown right away with placeholder text, so that refresh arrives later.
 */
package app.dialogs;

import android.net.Uri;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.data.api.proto.ApiResult;

import app.cover.ThreadUtils;

import app.storage.Station;
import app.storage.StationRepository;

import api.RadioApi;

public class StationInfoHelper {
    private static String extractBaseUrl(String urlString){
        try {
            Uri uri = Uri.parse(urlString);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return scheme + "://" + host;
        } catch (Exception e) {
            return "";
        }
    }

    public static void showStationInfo(@Nullable FragmentActivity context, @Nullable Station tmpStation, boolean showMore) {
        if (context == null || tmpStation == null) {
            return;
        }
        final StationRepository stations = new StationRepository();
        stations.setContext(context);
        stations.selectStationAsync(tmpStation.uri, station -> {
            if (station == null) {
                // A station that isn't stored yet falls back to the one passed in.
                station = tmpStation;
            }

            String stationUrl = context.getResources().getString(R.string.dialog_streams_info_no_url);
            if (station.getDisplayUrl() != null) {
                stationUrl = station.getDisplayUrl();
            } else if (station.getCleanUri() != null) {
                Station finalStation = station;
                ThreadUtils.executeInBackground(() -> {
                    ApiResult apiResult = RadioApi.with(context).getStationStreamsForInfo(finalStation.getCleanUri());
                    if (apiResult.isSuccess()) {
                        app.remote2.Station apiStation = (app.remote2.Station) apiResult.getData();
                        // Only the first item of the first stream is used; a failed request, a
                        // null result or an empty list skips the update.
                        if (apiStation != null && apiStation.streams != null && !apiStation.streams.isEmpty() && !apiStation.streams.get(0).items.isEmpty()) {
                            Station streamStation = new Station();
                            streamStation.uri = tmpStation.uri;
                            streamStation.stream_url = apiStation.streams.get(0).items.get(0).url;
                            streamStation.stream_url_label = apiStation.streams.get(0).items.get(0).label_url;
                            int rowsUpdated = stations.update(
                                    streamStation,
                                    new String[]{"stream_url", "stream_url_label"},
                                    "uri=?",
                                    new String[]{streamStation.uri}
                            );
                            // No row matched the URI, so the looked-up station is inserted with
                            // the fetched stream values instead.
                            if (rowsUpdated == 0) {
                                finalStation.stream_url = streamStation.stream_url;
                                finalStation.stream_url_label = streamStation.stream_url_label;
                                stations.insert(finalStation);
                            }
                            context.runOnUiThread(() -> {
                                // The dialog shown below isn't reachable from this task, so the
                                // code searches the activity's fragments for the first InfoDialog
                                // that has a live dialog. break stops after that one.
                                for (Fragment frag : context.getSupportFragmentManager().getFragments()) {
                                    if (frag instanceof InfoDialog) {
                                        InfoDialog infoDialog = (InfoDialog) frag;
                                        if (infoDialog.getDialog() != null) {
                                            TextView view = infoDialog.getDialog().findViewById(android.R.id.message);
                                            stations.selectStationAsync(tmpStation.uri, storedStation -> {
                                                if (storedStation != null) {
                                                    // The refreshed message uses the stored name, the
                                                    // base of the stored URL, and the stream URL label
                                                    // as the third value.
                                                    view.setText(context.getResources().getString(R.string.dialog_streams_info_message, storedStation.name, extractBaseUrl(storedStation.url), storedStation.stream_url_label));
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
            String tmpStationName = station.name;
            if (tmpStationName == null) {
                tmpStationName = "";
            }

            InfoDialog.InfoDialogBuilder builder = new InfoDialog.InfoDialogBuilder()
                    .setStyle(R.style.AppCentered_MaterialAlertDialog)
                    .setIcon(R.drawable.ic_outline_info)
                    .setTitle(R.string.dialog_streams_info_title)
                    .setMessageText(context.getResources().getString(R.string.dialog_streams_info_message, tmpStationName, extractBaseUrl(station.url), stationUrl))
                    .setOkButton(R.string.label_close)
                    .setHideCancel(!showMore);
            if (showMore) {
                // With showMore the cancel button is kept and relabeled as "more"; without it, the
                // cancel button is hidden.
                builder.setCancelButton(R.string.label_more);
            }
            InfoDialog dialog = builder.show(context.getSupportFragmentManager(), "info_msg");
            if (showMore) {
                // Attached after show(). This works because InfoDialog reads the listener field
                // only when the button is clicked. The report screen opens for the station passed
                // in, not the reloaded one.
                dialog.setNegativeClickListener(view -> {
                    ReportListActivity.start(context, tmpStation);
                });
            }
        });
    }
}
