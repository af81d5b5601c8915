/*
 * Fetches a station's streams in the background and reconciles them with the station's saved
 * stream label. It then builds a picker list whose first entry is a default label. Subclasses
 * override the hook methods: onStation and onStreams are called from doInBackground, on the worker
 * thread. onResult and onCancel arrive through the AsyncTask callbacks onPostExecute and
 * onCancelled. execute stores the task and its Call so that cancel can abort both.
 */
package com.hv.galsarel.data.api.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.hv.galsarel.R;
import com.hv.galsarel.data.StationsItem;
import com.hv.galsarel.data.StationsTable;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.data.api.responses.StationResponse;
import com.hv.galsarel.helpers.m;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StationStreamsTask {

    /**
     * streams holds display labels with the default label at index 0; pos is the index of the
     * selected entry.
     */
    public class TaskResult {
        public ArrayList<String> streams;
        public int pos = -1;
        protected TaskResult() { }
    }

    /**
     * Kept only so that cancel can reach the running work.
     */
    private transient AsyncTask stationTask;
    private transient Call<StationResponse> stationTaskCall;

    public void onCancel() { }
    public void onResult(TaskResult tr) { }
    public void onStation(StationsItem station) { }
    public void onStreams(List<StationResponse.StationStreamsItem> streams) { }

    public void cancel() {
        if (stationTask != null) {
            stationTask.cancel(true);
        }
        if (stationTaskCall != null) {
            stationTaskCall.cancel();
        }
    }

    /**
     * Runs on the shared thread pool, so separate executions can overlap. A second call overwrites
     * the stored task and Call, so cancel then reaches only the latest one. Returns this for
     * chaining.
     */
    public StationStreamsTask execute(@NonNull final StationsItem station, @NonNull final Context ctx) {
        stationTask = new AsyncTask<StationsItem, Void, TaskResult>() {
            @Override
            protected TaskResult doInBackground(StationsItem... params) {

                long st = SystemClock.elapsedRealtime();

                StationsItem station = params[0];
                StationResponse resp = null;
                stationTaskCall = RadioAPI.withNonAsync(ctx).getService().getStationStreams(station.id);
                try {
                    Response<StationResponse> rr = stationTaskCall.execute();
                    // A failed status leaves resp null; an exception is logged with the station's
                    // streams path.
                    if (rr.isSuccessful()) {
                        resp = rr.body();
                    }
                } catch (Exception e) {
                    RadioAPI.logException(e, "station/" + station.id + "/streams");
                }

                StationsTable st1 = new StationsTable();
                st1.setContext(ctx);

                // Returning null without cancellation still reaches onPostExecute, so onResult
                // receives null when the fetch failed.
                if (isCancelled() || resp == null) return null;

                // The locally stored copy replaces the passed item, so the saved stream_label
                // comes from the table; when no row exists, the passed item is used.
                StationsItem ss = st1.selectOne("id", station.id.toString());
                if (ss != null) {
                    onStation(ss);
                    station = ss;
                }

                if(isCancelled()) return null;

                StationResponse.StationStreamsItem stream = null;
                List<StationResponse.StationStreamsItem> fetchedStreams = resp.streams != null
                        ? resp.streams : new ArrayList<StationResponse.StationStreamsItem>();
                // Takes the first stream for which m.a(saved label, stream label) is true.
                for (StationResponse.StationStreamsItem s : fetchedStreams) {
                    if (m.a(station.stream_label, s.label)) {
                        stream = s;
                        break;
                    }
                }

                // No stream matches the saved label, so the station falls back to the default and
                // stores the first stream's bitrate when there is at least one stream.
                if (stream == null) {
                    // Example: no match, with streams [A at 128, B at 64], gives label null and
                    // bitrate 128. Only those two columns are written, asynchronously. With no
                    // streams, the bitrate is left as it was.
                    station.stream_label = null;
                    if (!fetchedStreams.isEmpty()) {
                        station.stream_bitrate = fetchedStreams.get(0).bitrate;
                    }
                    st1.updateStationAsync(station, new String[]{"stream_label", "stream_bitrate"}, null);
                }

                // Receives an empty list, never null, when the reply had no streams.
                onStreams(fetchedStreams);

                TaskResult result = new TaskResult();
                result.streams = new ArrayList<>();

                // Example: label "B" with streams [A, B] gives the list [default, A, B] and pos 2,
                // because index 0 is the default entry. A null label selects 0. If several labels
                // match, the last one wins.
                result.pos = -1;
                int pos = 0;
                if (station.stream_label == null) {
                    result.pos = 0;
                }

                result.streams.add(ctx.getResources().getString(R.string.label_default));
                for (StationResponse.StationStreamsItem item : fetchedStreams) {
                    result.streams.add(item.label);
                    if (m.a(station.stream_label, item.label)) {
                        result.pos = pos + 1;
                    }
                    pos++;
                }

                //Make at least 200ms run time
                long timeSpend = SystemClock.elapsedRealtime() - st;
                // Example: a run of 120 ms sleeps the remaining 80 ms. cancel(true) interrupts the
                // sleep, and that returns null.
                if(timeSpend < 200) {
                    try {
                        Thread.sleep(200 - timeSpend);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }

                // Checked again so that a cancel during the padding sleep is not delivered as a
                // result.
                if(isCancelled()) return null;

                return result;
            }

            @Override
            protected void onCancelled(TaskResult taskResult) {
                // Only the cancel path clears the stored task and Call; after a normal finish they
                // keep pointing at the completed work.
                stationTaskCall = null;
                stationTask = null;
                onCancel();
            }

            @Override
            protected void onPostExecute(TaskResult taskResult) {
                onResult(taskResult);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, station);

        return StationStreamsTask.this;
    }

}
