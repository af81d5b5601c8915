/*
 * Looks up stream station details off the main thread. fetch() runs one HTTP request per call
 * through an AsyncTask on a private single-thread executor, so fetches queue and run one at a
 * time. The callback receives a Station when the answer is 200 and null otherwise. The task field
 * holds only the latest fetch, so cancel() reaches that one; the field is cleared again when that
 * fetch finishes or is cancelled.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.ThreadUtils;

import http.HttpCall;

import util.log.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationParser {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createThreadFactory("StationParser Task"));
    private final LogHelper.TagBuilder logger = LogHelper.create("UserStationParser");

    /**
     * Overwritten by each fetch() and set back to null in onPostExecute or onCancelled, both of
     * which run on the main thread.
     */
    private AsyncTask task;

    public StationParser cancel() {
        if (task != null) {
            task.cancel(true);
        }

        return this;
    }

    @SuppressLint("StaticFieldLeak")
    public StationParser fetch(@NonNull final String url, @Nullable final StationCallback callback) {
        task = new AsyncTask<String, Void, Station>() {
            @Override
            protected Station doInBackground(String... urls) {
                String temp_url = urls[0];
                InputStream inputStream;
                Station result = null;

                // Redirects are not followed here, so a 3xx answer leaves the status non-200 and
                // no Station is built.
                HttpCall.HttpCallBuilder requestBuilder = new HttpCall.HttpCallBuilder()
                        .url(temp_url)
                        .addHeader("Icy-MetaData", "1")
                        .followRedirects(false)
                        .useCustomSsl(true);

                HttpCall call = requestBuilder.build();
                int statusCode = 0;

                // Any failure while executing or reading is swallowed and leaves result null.
                // call.close() in finally drains and disconnects on every path.
                try {
                    call.execute();

                    if (call.getResponseCode() != null) {
                        statusCode = call.getResponseCode();
                    }

                    inputStream = call.getInputStream();

                    if (inputStream != null) {

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            String name = call.getHeader("");
                            String bitrate = call.getHeader("");

                            result = new Station();
                            result.url = temp_url;
                            result.name = name;
                            result.bitrate = bitrate;
                        }

                        try {
                            inputStream.close();
                        } catch (Exception ignore) {
                        }
                    }

                } catch (Exception ignore) {
                } finally {
                    call.close();
                }

                // Discards a Station that was built before cancel() took effect.
                if (isCancelled()) result = null;
                return result;
            }

            @Override
            protected void onCancelled(Station result) {
                task = null;
            }

            @Override
            protected void onPostExecute(Station result) {
                task = null;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(executor, url);

        return this;
    }

    public interface StationCallback {
        void onResult(Station station);
    }

    public static class Station {
        public String url;
        public String name;
        public String bitrate;

        @Override
        @NonNull
        public String toString() {
            return "{url=" + url + ", name=" + name + ", bitrate=" + bitrate + '}';
        }
    }
}
