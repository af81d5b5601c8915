/*
 * Downloads an audio stream into a file through a chain of background fetch tasks, each reading
 * one stream URL and appending to the file while reporting titles, progress and end state to the
 * player's listener. start() launches the first FetchTask; its doInBackground returns an integer
 * result code, onPostExecute passes it to the shared FetchListener, and the listener either
 * finishes the loop or launches the next task on the same or next stream index. Fields such as
 * hasData, retryCount, streamIndex, stopped and tryTimedOut are shared between tasks, timer
 * threads and the listener. A per-fetch read timeout, a retry-window try timeout and a stall timer
 * bound the work, and stop() cancels the task and the try and stall timers. eventLog is used
 * without null checks, so setLogger must be given a builder before start().
 */
package app.stream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import api.ApiConstants;
import api.RadioApi;

import app.log.Logger;

import app.playback.BassEngine;
import app.playback.ParamParser;

import app.player2.BassPlayer2;

import app.player3.BasePlayer;
import app.player3.IcyInputStream;
import app.player3.OffsetFileOutputStream;
import app.player3.PlayerEventListener;

import app.storage.Station;

import analytics.AnalyticsEvent;


import app.downloader.DownloadResponse;
import app.download.OkHttpDownloader;

import app.remote2.WebData;

import storage.DiskSpace;

import tags.TagRequest;
import tags.TagService;

import util.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader extends BasePlayer {

    /**
     * Created lazily by getHttpClient and shared by every fetch task; the read-timeout timer
     * closes it to abort a blocked fetch or read.
     */
    private OkHttpDownloader httpClient;

    private final Context context;
    /**
     * Sent with every fetch; doInBackground puts Icy-MetaData back to "1" before each request, so
     * removing it after an ICY protocol error lasts only until the next fetch begins.
     */
    private final LinkedHashMap<String, String> headers;

    private EventBuilder eventLog;

    /**
     * Every fetch writes into this same file; the listener deletes it when the loop finishes
     * unless the result is 16, and a result of 14 deletes it inside the fetch.
     */
    private final File file;

    /**
     * 60 * 10 * 1000 = 600000 ms; used both as the try timer's delay and as the elapsed-time limit
     * checked at the start of each fetch.
     */
    private int getTryTimeoutMs() {
        final int countToLimitRetries = 10; // minutes

        return (60 * countToLimitRetries) * 1000;
    }

    /**
     * Before any chunk is written a fetch gets 15000 ms to produce one, afterwards 60000 ms; the
     * timer using this is cancelled at the first write, so it only covers the wait for first data.
     */
    private int getReadTimeoutMs() {
        final int defReadTimeoutMs = 60 * 1000;
        final int readTimeoutNoData = 15 * 1000;

        if (hasData) {
            return defReadTimeoutMs;
        }
        return readTimeoutNoData;
    }

    /**
     * A finished task reports here with its result code, the playlist only for code 20, and itself
     * so the listener can check whether a stop was requested.
     */
    private interface FetchListener {
        void onFetchResult(int resultType, @Nullable ArrayList<String> playlistStreams, @NonNull FetchTask fetchTask);
    }

    /**
     * Each task runs on its own pool thread via executeOnExecutor; because each new task is
     * started from the previous one's result, normally one fetch runs at a time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createThreadFactory("StreamDownloadMultiThread Task"));
    private final ArrayList<String> streams = new ArrayList<>();
    private final Object streamsLock = new Object();

    /**
     * streamCount is set once in the constructor and is not updated by setStreams, so the retry
     * limits in doInBackground keep using the original count.
     */
    private int streamCount;
    /**
     * Incremented by the listener for each retryable failure that still has a stream to try, and
     * reset to 0 whenever a chunk is written.
     */
    private int retryCount = 0;
    /**
     * Incremented in the finally block of every fetch, whatever its result.
     */
    private int errorCount;

    private BassPlayer2 interrupter;
    private AsyncTask<?, ?, ?> fetchTask;
    private String contentType;
    private String lastStreamTitle = null;
    private String currentStream;
    /**
     * Index of the stream the next fetch uses; it can be -1 for a single-stream retry, and
     * getStreamUrl clamps it into range.
     */
    private int streamIndex = 0;

    /**
     * Set true by the first written chunk and reset only when a result of 14 deletes the file;
     * while true, read timeouts are longer, retry limits are skipped and hasMoreStreams always
     * returns true.
     */
    private boolean hasData = false;
    private boolean stopped = false;

    /**
     * Zero until the first fetch records a start time, then set to -1 once a successful response
     * arrives.
     */
    private long maxTimeStart = 0;

    /**
     * tryTimer and tryStartTime are guarded by timerLock; tryStartTime is nonzero only while a try
     * timeout is armed.
     */
    private Timer tryTimer;
    private Timer retryTimer;
    private long tryStartTime = 0;
    private final Object timerLock = new Object();
    private boolean tryTimedOut = false;
    private boolean maxTimeReached = false;

    /**
     * stallStart and stallTimer are guarded by stallLock while the stall timer is being armed or
     * cleared.
     */
    private long stallStart = 0;
    private Timer stallTimer;
    private final Object stallLock = new Object();

    /**
     * Decides after every fetch whether the download loop ends or continues, and on the end path
     * cleans up and reports the final state.
     */
    private final FetchListener listener = new FetchListener() {

        @Override
        @SuppressLint("SwitchIntDef")
        public void onFetchResult(int resultType, @Nullable ArrayList<String> playlistStreams,
                                  @NonNull FetchTask fetchTask) {

            boolean finish = false;

            // Codes fall into groups: 11 ends as max time reached, 2/15 and 3/4/5/8 are retryable,
            // 1/6/7/9/10/13/16/19/21 end at once, 14 tries another stream, 20 swaps in a playlist
            // and any other code fetches again at the current index.
            switch (resultType) {
                case 11:
                    // maximum download time reached
                    finish = true;
                    maxTimeReached = true;
                    break;

                case 2:
                case 15:
                    // With one stream and no retries yet, the index is set to -1 so the increment
                    // in hasMoreStreams brings it back to 0 and the same URL is retried; for
                    // example, -1 becomes 0, 0 < 1, retryCount becomes 1, and the next failure
                    // moves the index to 1, which ends the loop unless data has arrived.
                    if (streamCount == 1 && retryCount == 0) {
                        streamIndex = -1;
                    }
                // Retryable failures advance to the next stream when no data has arrived yet; once
                // data has arrived hasMoreStreams leaves the index unchanged, so the same stream
                // is reconnected.
                case 3:
                case 4:
                case 5:
                case 8:
                    if (!hasMoreStreams()) {
                        finish = true;
                        eventLog.addParam("Downloader: stop - no more valid streams", true);
                        break;
                    }
                    retryCount++;
                    break;

                case 1:
                case 6:
                case 7:
                case 9:
                case 10:
                case 13:
                case 16:
                case 19:
                case 21:
                    finish = true;
                    break;

                case 14:
                    // no playable data; try the next stream if there is one
                    if (hasMoreStreams()) {
                        break;
                    }
                    // Rewritten to 15 so the reported end state differs from a 14 that was
                    // retried.
                    resultType = 15;
                    finish = true;
                    break;

                case 20:
                    // The next fetch starts at index 0 of the new list; the loop does not finish
                    // here.
                    setStreams(playlistStreams);
                    break;

                default:
                    // Reached, for example, by 12 when a live stream closes, so the same stream is
                    // fetched again.
                    break;
            }

            // Once data has arrived, repeated reconnects are bounded by arming the try timer; it
            // is cancelled again when a later fetch begins reading.
            if (!finish && !tryTimedOut && hasData && tryTimer == null) {
                scheduleTryTimeout("after_loop");
            }

            // A try timeout overrides any other outcome and is reported as 6.
            if (tryTimedOut) {
                finish = true;
                resultType = 6;
            }

            if (finish || stopped) {
                eventLog.addParam("Downloader: finish download loop, result=" + errorName(resultType) + ", retryCount=" + retryCount + ", isStopCalled=" + stopped, true);
                cancelTryTimeout("after_loop");
                releaseLocks();
                // Only a result of 16, a static file that ended normally, keeps the downloaded
                // file.
                if (file.exists() && resultType != 16) {
                    file.delete();
                }
                Downloader.this.fetchTask = null;
                eventLog.addParam("Downloader: Thread ends (onFinish), maxTimeReached=" + maxTimeReached, true);
                // Analytics are sent only when the loop ended without a stop request seen on this
                // thread.
                if (!fetchTask.isStopRequested()) {
                    Logger.dispatchMessage(new AnalyticsEvent("Stream Download Error").putProperty("Station", tagsInfoSource)
                            .putProperty("Download Result", errorName(resultType))
                            .putProperty("Any Data Downloaded", hasData)
                            .putProperty("Current Stream", currentStream)
                            .putProperty("Retry Count", retryCount)
                            .putProperty("Interrupts", interrupter != null ? interrupter.getInterruptCount() : 0)
                    );
                }
                if (!maxTimeReached && getStreamInfo() != null) {
                    // The first argument is true only for result 1; nothing is reported once max
                    // time was reached.
                    getStreamInfo().onStateChanged(resultType == 1, resultType);
                }
            } else if (!stopped) {
                // Continues the loop with this same listener and the current streamIndex.
                Downloader.this.fetchTask = new FetchTask(getHttpClient())
                        .withListener(this)
                        .withUrl(getStreamUrl(streamIndex))
                        .withRetryIndex(streamIndex)
                        .executeOnExecutor(executor);
            }
        }
    };

    /**
     * Copies the stream list and prepares headers asking for inline ICY metadata and a
     * non-persistent connection; the lock settings here are applied when start() acquires locks.
     */
    public Downloader(@NonNull String[] streams,
                      @NonNull File file,
                      @NonNull Station tagsInfoSource,
                      @NonNull Context context,
                      @NonNull BassPlayer2 interrupter) {

        this.interrupter = interrupter;

        this.streams.addAll(Arrays.asList(streams));
        this.streamCount = this.streams.size();
        this.file = file;
        this.tagsInfoSource = tagsInfoSource;
        this.context = context;

        String userAgent = RadioApi.getUserAgent();
        this.headers = new LinkedHashMap<>();
        this.headers.put(ApiConstants.USER_AGENT, userAgent);
        this.headers.put("Icy-MetaData", "1");
        this.headers.put("Connection", "close");

        setWakeLockEnabled(false);
        setWifiLockEnabled(true);
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchTask extends AsyncTask<String, Void, Integer> {

        private FetchListener listener;
        /**
         * Set by the read-timeout timer; it breaks the read loop and forces result 5 in the
         * finally block.
         */
        private boolean cancelRequested = false;
        /**
         * Cleared when the response has a Content-Length, which makes a normal end of stream
         * report 16 instead of 12.
         */
        private boolean liveStream = true;
        private ArrayList<String> playlist;
        private String url;
        private int retryIndex;
        private LogHelper.TagBuilder info;
        private OkHttpDownloader client;

        FetchTask(OkHttpDownloader client) {
            this.client = client;
        }

        /**
         * The task counts as stopped if its thread was interrupted, stop() ran, or the
         * interrupter player was asked to stop.
         */
        private boolean isStopRequested() {
            boolean isInterrupterStopRequested = interrupter != null && interrupter.isStopCalled();
            return Thread.currentThread().isInterrupted() || stopped || isInterrupterStopRequested;
        }

        @SuppressLint("SwitchIntDef")
        @Override
        protected Integer doInBackground(String... params) {
            // Stays 3 if the read loop ends without another reason, which is later turned into 12
            // or 16.
            int result = 3;
            DownloadResponse downloadResponse = null;
            InputStream inputStream = null;
            OffsetFileOutputStream fos = null;
            IcyInputStream ice = null;

            final Prefs prefs = Prefs.getInstance(context);
            boolean supportCellularData = prefs.getBoolean("player_use_cellular_data", true);

            // With cellular data disabled in prefs and a mobile network active, the fetch ends at
            // once with 21, a terminal code.
            if (!supportCellularData && VariousHelper.isMobileNetwork(context)) {
                result = 21;
                return result;
            }

            // With no data yet, a single stream gets at most two retries: retryCount 2 returns 10.
            if (!hasData && retryCount >= 2 && streamCount == 1) {
                eventLog.addParam("Downloader->singleFetch: FETCH_ATTEMPTS_LIMIT_REACHED", true);
                return 10;
            }

            // With several streams and no data, the limit is one more retry than the stream count;
            // for 3 streams, retryCount 4 returns 10.
            if (!hasData && retryCount > streamCount && streamCount > 1) {
                eventLog.addParam("Downloader->singleFetch: FETCH_ATTEMPTS_LIMIT_REACHED", true);
                return 10;
            }

            // If the file already holds more seconds than the buffer size, no further fetch is
            // made and 11 ends the loop.
            if (hasData && getBufferSize() > 0) {
                if (BassEngine.getFileInfo(file).seconds > getBufferSize()) {
                    eventLog.addParam("Downloader->singleFetch: FETCH_MAX_DOWNLOAD_TIME_REACHED", true);
                    return 11;
                }
            }

            if (tryTimedOut) {
                eventLog.addParam("Downloader->singleFetch: FETCH_TRY_TIMEOUT", true);
                return 6;
            }
            // Catches an expired retry window even when the try timer has not fired yet.
            if (tryStartTime > 0 && SystemClock.elapsedRealtime() - tryStartTime >= getTryTimeoutMs()) {
                return 6;
            }

            int readBufferTimeout = getReadTimeoutMs();
            Timer readBufferTimeoutTimer = new Timer();
            // If no chunk arrives in time, the timer reports 5 straight to the listener and clears
            // it so onPostExecute cannot report twice, then cancels the task and closes the client
            // to unblock the read. It does nothing after stop().
            readBufferTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }

                    cancelRequested = true;
                    if (listener != null) {
                        listener.onFetchResult(5, null, FetchTask.this);
                        listener = null;
                        eventLog.addParam("OnFetchEvent deliver event (timeout timer), url=" + url, true);
                    }
                    FetchTask.this.cancel(true);
                    getHttpClient().close();
                }
            }, readBufferTimeout);

            try {
                if (maxTimeStart == 0) {
                    maxTimeStart = SystemClock.elapsedRealtime();
                }

                headers.put("Icy-MetaData", "1");
                downloadResponse = getHttpClient().fetch(url, headers);
                int httpCode = downloadResponse.code();

                // A code of -1 is accepted like 200.
                if (httpCode == HttpURLConnection.HTTP_OK || httpCode == -1) {
                    eventLog.addParam("Downloader->singleFetch: download response success", true);
                    String contentLength = downloadResponse.header("Content-Length");
                    if (contentType == null) {
                        contentType = downloadResponse.header("Content-Type");
                    } else {
                        String asContentType = downloadResponse.header("Content-Type");
                        if (!TextUtils.equals(asContentType, contentType)) {
                            eventLog.addParam("Downloader->singleFetch: content type changed=" + asContentType, true);
                            if (asContentType != null &&
                                    (asContentType.toLowerCase().startsWith("text/") || asContentType.toLowerCase().startsWith("application/xml"))) {
                                throw new IOException("Content type changed to text/* or application/xml (" + asContentType + ")");
                            }
                        }
                    }
                    inputStream = downloadResponse.stream();
                    if (inputStream == null) {
                        throw new IOException("Stream is null");
                    }

                    // A Content-Length marks the content as finite rather than live.
                    if (contentLength != null) {
                        liveStream = false;
                        eventLog.addParam("Downloader->singleFetch: Detected static content length, contentLength=" + contentLength, true);
                    }

                    if (maxTimeStart > 0) {
                        maxTimeStart = -1;
                    }

                    String icyhdr = downloadResponse.header("icy-metaint");
                    int metaint = 0;
                    if (icyhdr != null) {
                        // Missing or unparsable icy-metaint gives 0, which is passed to
                        // IcyInputStream as the metadata interval.
                        metaint = StringUtils.parseIntOrDefault(icyhdr, 0);
                    }

                    ice = new IcyInputStream(inputStream, metaint, contentType);
                    fos = new OffsetFileOutputStream(file, true);

                    byte[] buf = new byte[8192];
                    int count;
                    long copiedSize = 0;
                    long copiedSizeCheck = 0;

                    IcyInputStream.Metadata metadata = new IcyInputStream.Metadata();
                    Double lastBufferSec = 0.0;
                    BassEngine.StreamInfo streamInfo;

                    // The playlist callback receives the URL once, for the first fetch that gets a
                    // successful response.
                    if (getPlaylist() != null) {
                        getPlaylist().onTitle(url);
                        setPlaylist(null);
                    }

                    // Reading is starting, so the try timer armed by the listener is no longer
                    // needed.
                    cancelTryTimeout("before_stream_read");
                    while ((count = ice.readWithMetadata(buf, 0, buf.length, metadata)) > 0) {

                        if (isStopRequested()) {
                            result = 1;
                            break;
                        }

                        if (cancelRequested) {
                            result = 5;
                            break;
                        }

                        // Each chunk is written before the title and stall checks run.
                        fos.write(buf, 0, count);

                        copiedSize = copiedSize + count;

                        // The first written chunk cancels the try and read-timeout timers and
                        // records that data arrived, which also resets the retry counter.
                        if (tryTimer != null) {
                            cancelTryTimeout("stream_read");
                        }
                        hasData = true;
                        retryCount = 0;

                        if (readBufferTimeoutTimer != null) {
                            readBufferTimeoutTimer.cancel();
                            readBufferTimeoutTimer = null;
                        }

                        // A title is handled only when it differs from the previous one. Mode 1
                        // asks the tag service for a title, keeping the stream's own title unless
                        // the response carries one; mode 2 reports it at once with the current
                        // file size as its position.
                        if (metadata.hasTitle()) {
                            String title = ParamParser.parseParams(metadata.title).getValue("StreamTitle");
                            if (!StringUtils.equalsNullSafe(lastStreamTitle, title)) {
                                int tags_info = getTagsInfo();
                                long fileSize = file.length();
                                if (tags_info == 1) {
                                    final TagRequest tagRequest = new TagRequest();
                                    tagRequest.uri = tagsInfoSource.uri;
                                    tagRequest.title = title;

                                    TagService.get(context).sendTagAsync(fileSize, tagRequest, (tagRequestTime, tagResponse) -> {
                                        String finalTitle = title;
                                        try {
                                            // The lookup finishes asynchronously, so its result is
                                            // dropped if the task was cleared, cancelled or
                                            // stopped meanwhile.
                                            if (fetchTask == null || fetchTask.isCancelled() || isStopRequested()) {
                                                return;
                                            }
                                        } catch (Exception e) {
                                            logging2.Logger.logError(e, Severity.WARNING);
                                        }

                                        if (tagResponse != null && tagResponse.isSuccess()) {
                                            WebData webData = tagResponse.getData();
                                            if (webData != null && webData.title != null) {
                                                finalTitle = webData.title;
                                            }
                                        }

                                        onStreamTitle(tagRequestTime, finalTitle);
                                    });
                                } else if (tags_info == 2 && !isStopRequested()) {
                                    onStreamTitle(fileSize, title);
                                }
                            }

                            // Updated whatever the tags mode, so each change is handled only once.
                            lastStreamTitle = title;
                        }

                        if (isStopRequested()) {
                            result = 1;
                            break;
                        }

                        // When the stall started 10 s ago or more, the fetch ends with 14;
                        // onStallTimeout runs before stallTimer is cleared so its null check
                        // passes, and the finally block still runs and deletes the file.
                        if (stallStart > 0 && SystemClock.elapsedRealtime() - stallStart >= 10 * 1000) {
                            stallTimer.cancel();
                            onStallTimeout();
                            stallStart = 0;
                            stallTimer = null;
                            result = 14;
                            return result;
                        }

                        // The file is probed after the first 10 KB and then each time more than 16
                        // KB have been added since the last probe; with 8192-byte chunks, the
                        // first probe happens at 24 KB and the next once more than 40 KB are
                        // written.
                        if (copiedSize > 10 * 1024 && copiedSize - copiedSizeCheck > 16 * 1024) {
                            copiedSizeCheck = copiedSize;
                            streamInfo = BassEngine.getFileInfo(file);
                            // Bytes with no playable seconds start one 10 s stall timer; a later
                            // probe with audio cancels it.
                            if (streamInfo.seconds <= 0) {
                                synchronized (stallLock) {
                                    if (stallTimer == null) {
                                        stallStart = SystemClock.elapsedRealtime();
                                        stallTimer = new Timer();
                                        stallTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                onStallTimeout();
                                            }
                                        }, 10 * 1000);
                                    }
                                }
                            } else {
                                synchronized (stallLock) {
                                    if (stallTimer != null) {
                                        stallTimer.cancel();
                                        stallTimer = null;
                                    }
                                }
                            }

                            // Reaching the buffer size ends this fetch with 11, which finishes the
                            // loop.
                            if (getBufferSize() > 0 && streamInfo.seconds > getBufferSize()) {
                                result = 11;
                                break;
                            }

                            // Progress is reported from probes that find at least one second of
                            // audio.
                            if (!lastBufferSec.equals(streamInfo.seconds) && Math.abs(streamInfo.seconds - 0) >= 1) {
                                onStreamStats(streamInfo.seconds, streamInfo.bitrate, file != null ? file.length() : 0);
                            }
                        }

                        if (Thread.currentThread().isInterrupted()) {
                            result = 1;
                            break;
                        }
                    }

                    // nothing playable was written to the file
                    if (!isStopRequested() && result != 1 && BassEngine.getFileInfo(file).seconds <= 0) {
                        result = 14;
                    }

                    // the stream ended on its own
                    if (result == 3) {
                        result = liveStream ? 12 : 16;
                    }

                } else {
                    eventLog.addParam("Downloader->singleFetch: FETCH_NOT_SUCCESS", true);
                    // Any HTTP code other than 200 or -1 is reported as 2, a retryable failure.
                    result = 2;
                }
            } catch (ProtocolException pe) {

                eventLog.addParam("Downloader->singleFetch: error=" + pe, true);

                if (pe.toString().contains("ICY")) {
                    headers.remove("Icy-MetaData");
                    return 17;
                } else {
                    result = 8;
                }
            } catch (SocketTimeoutException ste) {

                eventLog.addParam("Downloader->singleFetch: error=" + ste, true);
                result = 5;
            } catch (UnknownHostException uhe) {

                eventLog.addParam("Downloader->singleFetch: error=" + uhe, true);
                result = 4;
            } catch (InterruptedIOException iioe) {

                eventLog.addParam("Downloader->singleFetch: error=" + iioe, true);
                result = 1;
            } catch (SocketException sce) {

                eventLog.addParam("Downloader->singleFetch: error=" + sce, true);
                // The exception text separates connection timeouts, reported as 5, from other
                // socket errors, reported as 8.
                if (sce.toString().contains("ETIMEDOUT") || sce.toString().contains("Connection timed out")) {
                    result = 5;
                } else {
                    result = 8;
                }
            } catch (IOException ioe) {

                eventLog.addParam("Downloader->singleFetch: error=" + ioe, true);

                // A cancelled call or a stop request counts as 1; otherwise the error is 8, or 9
                // when the destination directory exists and reports zero free bytes.
                if (ioe.toString().endsWith("Canceled") || isStopRequested()) {
                    result = 1;
                } else {
                    result = 8;
                    File destinationDir = file.getParentFile();
                    if (destinationDir.exists()) {
                        long availableStorage = DiskSpace.getAvailableBytes(destinationDir);
                        if (availableStorage == 0) {
                            result = 9;
                        }
                    } else {
                        result = 8;
                    }
                }
            } catch (Exception e) {

                eventLog.addParam("Downloader->singleFetch: error=" + e, true);
                // Any other exception maps to 3, which the listener treats as retryable.
                result = 3;
            } finally {

                // Values assigned to result here do not change a value already returned from
                // inside the try, such as the early 17 and 14 returns, though the file deletion
                // below still sees the local result.
                errorCount++;

                if (cancelRequested) {
                    result = 5;
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // ignore close errors
                    }
                }

                if (ice != null) {
                    try {
                        ice.close();
                    } catch (IOException e) {
                        // ignore close errors
                    }
                }
                if (readBufferTimeoutTimer != null) {
                    readBufferTimeoutTimer.cancel();
                }

                TagService.get(context).cancelLastCall();

                if (downloadResponse != null) {
                    downloadResponse.close();
                }

                // Deleting a file with no playable audio also resets hasData, so later attempts
                // use first-attempt timeouts and stream switching again.
                if (result == 14 && file.delete()) {
                    hasData = false;
                }

                if (tryTimedOut) {
                    result = 6;
                }
            }

            // While data exists, each fetch end signals onCompleted, and retryable codes wait one
            // second before being reported, which spaces out reconnects.
            if (hasData && !isStopRequested()) {
                PlayerEventListener listener = getStreamInfo();
                if (listener != null) {
                    listener.onCompleted();
                }

                if (result == 2 || result == 3 || result == 4 || result == 5 || result == 8) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                        if (tryTimedOut) {
                            result = 6;
                        }
                    }
                }
            }

            eventLog.addParam("Downloader->singleFetch: return=" + errorName(result), true);
            return result;
        }

        /**
         * A cancelled task skips onPostExecute, so its result reaches the listener only if the
         * read-timeout timer already delivered it.
         */
        @Override
        protected void onCancelled(Integer integer) {

        }

        /**
         * Ends the download as a try timeout. It sets tryTimedOut, calls stop() and reports
         * 14 directly to the player. It does nothing if already stopped or if the stall timer was
         * cleared.
         */
        private void onStallTimeout() {
            // The timer thread and the read loop both call this; a stall already cleared by a
            // probe with audio or by stop() leaves stallTimer null and returns here.
            if (isStopRequested() || stallTimer == null) {
                return;
            }

            stallStart = 0;
            stallTimer = null;

            // Set before stop() so that any later check of the flag yields 6 rather than a retry.
            tryTimedOut = true;

            stop();
            Logger.dispatchMessage(new AnalyticsEvent("Stream Download Error").putProperty("Station", tagsInfoSource)
                    .putProperty("Download Result", errorName(14))
                    .putProperty("Any Data Downloaded", hasData)
                    .putProperty("Current Stream", currentStream)
                    .putProperty("Retry Count", retryCount)
                    .putProperty("Download File Size", file.length())
                    .putProperty("Interrupts", interrupter != null ? interrupter.getInterruptCount() : 0)
            );
            if (!maxTimeReached && getStreamInfo() != null) {
                getStreamInfo().onStateChanged(false, 14);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (stopped) {
                return;
            }

            if (result == 17 && !url.startsWith("icy://")) {

                eventLog.addParam("FETCH_NEXT_TRY, switch to ICY url=" + url, true);

                fetchTask = new FetchTask(getHttpClient())
                        .withListener(listener)
                        .withUrl(url.replace("http://", "icy://").replace("https://", "icy://"))
                        .withRetryIndex(retryIndex)
                        .executeOnExecutor(executor);
            } else if (result == 20 && listener != null) {
                listener.onFetchResult(20, playlist, this);
                listener = null;
                eventLog.addParam("OnFetchEvent start with playlist streams=" + playlist, true);
            } else if (listener != null) {
                listener.onFetchResult(result, null, this);
                listener = null;
                eventLog.addParam("OnFetchEvent deliver event (onPostExecute), url=" + url, true);
            }
        }

        FetchTask withUrl(String url) {
            this.url = url;
            return this;
        }

        FetchTask withListener(FetchListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Besides the index, it builds a log tag from a copy of logger tagged with that index.
         */
        public FetchTask withRetryIndex(int index) {
            this.retryIndex = index;
            this.info = logger.copy().addTag(String.valueOf(index));
            return this;
        }
    }

    /**
     * Clamps the index, so -1 gives 0 and, with two streams, 2 gives 1; the chosen URL is also
     * kept in currentStream for analytics.
     */
    private String getStreamUrl(int index) {
        synchronized (streamsLock) {
            if (index < 0) {
                index = 0;
            } else if (index >= streams.size()) {
                index = streams.size() - 1;
            }
            currentStream = streams.get(index);
            return currentStream;
        }
    }

    private int getStreamCount() {
        synchronized (streamsLock) {
            return streams.size();
        }
    }

    /**
     * Resets the index so the next fetch starts at the first new stream; streamCount is left
     * unchanged.
     */
    private void setStreams(ArrayList<String> newStreams) {
        synchronized (streamsLock) {
            streams.clear();
            streams.addAll(newStreams);
            streamIndex = 0;
        }
    }

    /**
     * Any running try timer is cancelled first, so at most one is armed; tryStartTime lets
     * doInBackground check the elapsed time itself.
     */
    private void scheduleTryTimeout(String tag) {
        cancelTryTimeout("before_schedule_new");
        synchronized (timerLock) {
            tryStartTime = SystemClock.elapsedRealtime();
            tryTimer = new Timer();
            tryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTryTimeout();
                }
            }, getTryTimeoutMs());
        }
    }

    /**
     * Has a side effect: without data it advances streamIndex and reports whether it is still in
     * range; with data it returns true and keeps the index.
     */
    private boolean hasMoreStreams() {
        if (hasData) {
            return true;
        }

        streamIndex++;
        return streamIndex < getStreamCount();
    }

    /**
     * Runs on the timer thread and does nothing after stop(); otherwise it ends the download as
     * result 6 and reports it directly.
     */
    private void onTryTimeout() {
        cancelTryTimeout("actionOnTryTimeout");
        if (stopped) {
            return;
        }
        tryTimedOut = true;
        stop();
        Logger.dispatchMessage(new AnalyticsEvent("Stream Download Error").putProperty("Station", tagsInfoSource)
                .putProperty("Download Result", errorName(6))
                .putProperty("Any Data Downloaded", hasData)
                .putProperty("Current Stream", currentStream)
                .putProperty("Retry Count", retryCount)
                .putProperty("Interrupts", interrupter != null ? interrupter.getInterruptCount() : 0)
        );
        if (!maxTimeReached && getStreamInfo() != null) {
            getStreamInfo().onStateChanged(false, 6);
        }
    }

    private void cancelTryTimeout(String tag) {
        synchronized (timerLock) {
            // Zeroing the start time also turns off the elapsed-time check in doInBackground.
            tryStartTime = 0;
            if (tryTimer != null) {
                tryTimer.cancel();
                tryTimer = null;
            }
        }
    }

    @NonNull
    private synchronized OkHttpDownloader getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpDownloader();
        }
        return httpClient;
    }

    /**
     * Forwards a title and its position to the player listener, if one is set.
     */
    protected void onStreamTitle(long position, String title) {
        if (getStreamInfo() != null) {
            getStreamInfo().onSourceChanged(title, position);
        }
    }

    /**
     * Forwards audio seconds, bitrate and file size to the player listener, if one is set.
     */
    protected void onStreamStats(double position, int bitrate, long size) {
        if (getStreamInfo() != null) {
            getStreamInfo().onProgress(position, bitrate, size);
        }
    }

    public Downloader setLogger(EventBuilder eventBuilder) {
        this.eventLog = eventBuilder;
        return this;
    }

    @Override
    public Downloader start() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        if (streams == null || streams.size() == 0) {
            if (!stopped && !interrupter.isStopCalled() && getStreamInfo() != null) {
                getStreamInfo().onStateChanged(false, 18);
            }
            return this;
        }

        acquireLocks(context);
        fetchTask = new FetchTask(getHttpClient())
                .withListener(listener)
                .withUrl(getStreamUrl(streamIndex))
                .withRetryIndex(streamIndex)
                .executeOnExecutor(executor);
        return this;
    }

    @Override
    public Downloader stop() {
        stopped = true;
        try {
            if (fetchTask != null && !fetchTask.isCancelled()) {
                fetchTask.cancel(true);
            }
        } catch (Exception ignore) {
        }
        releaseLocks();
        fetchTask = null;
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }

        cancelTryTimeout("stop");

        synchronized (stallLock) {
            stallStart = 0;
            if (stallTimer != null) {
                stallTimer.cancel();
                stallTimer = null;
            }
        }

        return this;
    }

    @Override
    public boolean isFetching() {
        return fetchTask != null && !fetchTask.isCancelled();
    }

    @Override
    public boolean isMaxTimeReached() {
        return maxTimeReached;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }
}
