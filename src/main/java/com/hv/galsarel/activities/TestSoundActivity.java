/*
 * A test screen that plays one sample sound through the BASS library in three ways: from an app
 * asset, from a URL stream, and from user file callbacks. Button b0 only stops playback, while b1
 * to b3 each stop every player and then start one. Each player creates and starts its stream in an
 * AsyncTask on a pool thread and shows the outcome as a toast on the UI thread. Each player keeps
 * its task and stream handle so stop can cancel and free them; stop is called from onPause, from
 * an end-of-stream sync, and on each click. BASS failures are reported to Bugsnag along with the
 * last error code.
 */
package com.hv.galsarel.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.MetaData;
import com.bugsnag.android.Report;
import com.bugsnag.android.Severity;
import app.playback.BassEngine;
import app.player3.BassConfig;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.ActivityThemed;
import com.un4seen.bass.BASS;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class TestSoundActivity extends ActivityThemed {

    /**
     * At most one of these is non-null after a click, since every start path clears all three
     * first.
     */
    private AssetPlayer assetPlayer;
    private UrlPlayer urlPlayer;
    private InputStreamPlayer streamPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sound);
        ButterKnife.bind(this);
    }

    /**
     * b1, b2 and b3 start the asset, URL and callback-stream player respectively; each path first
     * stops whatever is playing.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.b0:
                stopAllPlayers();
                break;
            case R.id.b1:
                stopAllPlayers();
                if (assetPlayer != null) {
                    assetPlayer.stop();
                    assetPlayer = null;
                    return;
                }

                assetPlayer = new AssetPlayer();
                assetPlayer.start("audio/Marimba-ringtone.mp3", getApplicationContext());
                break;
            case R.id.b2:
                stopAllPlayers();
                if (urlPlayer != null) {
                    urlPlayer.stop();
                    urlPlayer = null;
                    return;
                }

                urlPlayer = new UrlPlayer();
                urlPlayer.start("http://media.example/test/marimba.mp3", getApplicationContext());
                break;
            case R.id.b3:
                stopAllPlayers();
                if (streamPlayer != null) {
                    streamPlayer.stop();
                    streamPlayer = null;
                    return;
                }

                streamPlayer = new InputStreamPlayer();
                streamPlayer.start("https://media.example/test/marimba.mp3", getApplicationContext());
                break;
        }
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause frees every stream and cancels any pending task, so no
        // sound keeps playing once the screen leaves the foreground.
        stopAllPlayers();
        super.onPause();
    }

    /**
     * Stops each existing player and drops the reference, leaving all three fields null.
     */
    private void stopAllPlayers() {
        if (assetPlayer != null) {
            assetPlayer.stop();
            assetPlayer = null;
        }
        if (urlPlayer != null) {
            urlPlayer.stop();
            urlPlayer = null;
        }
        if (streamPlayer != null) {
            streamPlayer.stop();
            streamPlayer = null;
        }
    }

    /**
     * Sends msg as an INFO-severity exception; the callback runs before the report is sent and
     * attaches BASS's last error code and its name under an Info tab.
     */
    private static void reportBassError(final String msg) {
        Bugsnag.notify(new Exception(msg), new Callback() {
            @Override
            public void beforeNotify(Report report) {

                MetaData metaData = new MetaData();
                metaData.addToTab("Info", "Bass Error", BASS.BASS_ErrorGetCode());
                metaData.addToTab("Info", "Bass Error String", BassEngine.errorName(BASS.BASS_ErrorGetCode()));

                report.getError().setMetaData(metaData);
                report.getError().setSeverity(Severity.INFO);
            }
        });
    }

    /**
     * Plays a file from the app's assets. task is the running AsyncTask, or null once it has
     * finished or been stopped; channel is the BASS stream handle, 0 when no stream is held.
     */
    private static class AssetPlayer {

        private AsyncTask task;
        private int channel;

        private String assetPath;

        public void start(String assetPath, final Context ctx) {
            this.assetPath = assetPath;
            // Raw AsyncTask: results are Object and are cast back to String in onPostExecute,
            // which runs on the UI thread and is skipped once the task has been cancelled.
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    // The cast holds only because start executes with a Void[] argument; any other
                    // array type would throw ClassCastException here.
                    return playInBackground((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                protected String playInBackground(Void... nothing) {
                    String message = null;

                    // BASS is set up only when it is not already initialized; apply returning
                    // false counts as an init failure and ends the attempt.
                    if (!BassEngine.isInitialized() && !new BassConfig.BassConfigBuilder().build(ctx).apply()) {
                        message = "Error library init";
                        reportBassError("Test1: BASS Init error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                    } else {
                        BASS.Asset file = new BASS.Asset(ctx.getAssets(), assetPath);

                        // A handle of 0 means the stream could not be created. The handle is
                        // stored in the field before the cancel check, so a stop that runs after
                        // this point can free it itself.
                        channel = BASS.BASS_StreamCreateFile(file, 0, 0, 0);
                        if (channel == 0) {
                            message = "Error init play object";
                            reportBassError("Test1: BASS_StreamCreateFileUser error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                        } else if (isCancelled()) {
                            // stop ran while the stream was being created and found no channel to free.
                            BASS.BASS_StreamFree(channel);
                            channel = 0;
                        } else {
                            BASS.BASS_SetVolume(1); // set max volume
                            BASS.BASS_SetConfig(50, 1);

                            // The end sync is registered only after playback starts. When the
                            // stream ends, the callback calls the enclosing player's stop
                            // (AsyncTask has no stop of its own), which frees the stream.
                            if (BASS.BASS_ChannelPlay(channel, false)) {
                                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
                                    @Override
                                    public void SYNCPROC(int handle, int channel, int data, Object user) {
                                        stop();
                                    }
                                }, null);

                                message = "Playing should start";
                            } else {
                                reportBassError("Test1: BASS_ChannelPlay error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                                message = "Error play test file";
                            }
                        }
                    }

                    // The message is null only on the cancelled path, so no toast is shown for it.
                    return message;
                }

                protected void showResult(String result) {
                    if (result != null) {
                        Toast.makeText(ctx, result, Toast.LENGTH_LONG).show();
                    }

                    // Clears the player's task field, so a later stop has no task to cancel.
                    task = null;
                }
            };
            // THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Can be called more than once: later calls find task null and channel 0, and only reset
         * config option 50. cancel(true) may interrupt the background thread. A channel that is
         * not stored yet is freed by the cancel branch in the task instead.
         */
        public void stop() {
            BASS.BASS_SetConfig(50, 0);
            if (task != null) {
                task.cancel(true);
            }
            task = null;
            if (channel != 0) {
                BASS.BASS_StreamFree(channel);
            }
            channel = 0;
        }
    }

    /**
     * Same flow as AssetPlayer, except the stream comes from BASS_StreamCreateURL, so opening the
     * connection happens inside the background task.
     */
    private static class UrlPlayer {

        private AsyncTask task;
        private int channel;

        private String url;

        public void start(String url, final Context ctx) {
            this.url = url;
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return playInBackground((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                protected String playInBackground(Void... nothing) {
                    String message = null;

                    if (!BassEngine.isInitialized() && !new BassConfig.BassConfigBuilder().build(ctx).apply()) {
                        message = "Error library init";
                        reportBassError("Test2: BASS Init error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                    } else {
                        // Offset 0 and flags 0, with no download callback and no user data.
                        channel = BASS.BASS_StreamCreateURL(url, 0, 0, null, null);
                        if (channel == 0) {
                            message = "Error init play object";
                            reportBassError("Test2: BASS_StreamCreateURL error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                        } else if (isCancelled()) {
                            // stop ran while the stream was connecting and found no channel to free.
                            BASS.BASS_StreamFree(channel);
                            channel = 0;
                        } else {
                            BASS.BASS_SetVolume(1); // set max volume
                            BASS.BASS_SetConfig(50, 1);

                            if (BASS.BASS_ChannelPlay(channel, false)) {
                                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
                                    @Override
                                    public void SYNCPROC(int handle, int channel, int data, Object user) {
                                        stop();
                                    }
                                }, null);

                                message = "Playing should start";
                            } else {
                                reportBassError("Test2: BASS_ChannelPlay error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                                message = "Error play test file";
                            }
                        }
                    }

                    return message;
                }

                protected void showResult(String result) {
                    if (result != null) {
                        Toast.makeText(ctx, result, Toast.LENGTH_LONG).show();
                    }

                    task = null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        public void stop() {
            BASS.BASS_SetConfig(50, 0);
            if (task != null) {
                task.cancel(true);
            }
            task = null;
            if (channel != 0) {
                BASS.BASS_StreamFree(channel);
            }
            channel = 0;
        }
    }

    /**
     * Same flow again, but BASS pulls the data through the BASS_FILEPROCS callbacks, and path is
     * passed as the user value that each callback receives.
     */
    private static class InputStreamPlayer {

        private AsyncTask task;
        private int channel;

        private String path;

        public void start(String path, final Context ctx) {
            this.path = path;
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return playInBackground((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                protected String playInBackground(Void... nothing) {
                    String message = null;

                    if (!BassEngine.isInitialized() && !new BassConfig.BassConfigBuilder().build(ctx).apply()) {
                        message = "Error library init";
                        reportBassError("Test3: BASS Init error");
                    } else {
                        channel = BASS.BASS_StreamCreateFileUser(0, 0, new BASS.BASS_FILEPROCS() {
                            // State owned by this one callback object and shared by its read and
                            // close callbacks.
                            private InputStream input = null;

                            @Override
                            public void FILECLOSEPROC(Object user) {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    input = null;
                                }
                            }

                            @Override
                            public long FILELENPROC(Object user) {
                                return 0;
                            }

                            @Override
                            public int FILEREADPROC(ByteBuffer buffer, int length, Object user) {
                                if (input == null) {
                                }
                                byte[] chunk = new byte[length];
                                int chunkLen = 0;
                                try {
                                    chunkLen = input.read(chunk);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (chunkLen <= 0) {
                                    return 0;
                                }

                                buffer.put(chunk, 0, chunkLen);

                                return chunkLen;
                            }

                            @Override
                            public boolean FILESEEKPROC(long offset, Object user) {
                                // seeking is not supported
                                return false;
                            }
                        }, path);
                        // Error handling, the cancel check and the end sync here match the other
                        // two players.
                        if (channel == 0) {
                            message = "Error init play object";
                            reportBassError("Test3: BASS_StreamCreateFileUser error=" + BassEngine.errorName(BASS.BASS_ErrorGetCode()));
                        } else if (isCancelled()) {
                            // stop ran while the stream was being created and found no channel to free.
                            BASS.BASS_StreamFree(channel);
                            channel = 0;
                        } else {
                            BASS.BASS_SetVolume(1); // set max volume
                            BASS.BASS_SetConfig(50, 1);

                            if (BASS.BASS_ChannelPlay(channel, false)) {
                                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
                                    @Override
                                    public void SYNCPROC(int handle, int channel, int data, Object user) {
                                        stop();
                                    }
                                }, null);

                                message = "Playing should start";
                            } else {
                                reportBassError("Test3: BASS_ChannelPlay error");
                                message = "Error play test file";
                            }
                        }
                    }

                    return message;
                }

                protected void showResult(String result) {
                    if (result != null) {
                        Toast.makeText(ctx, result, Toast.LENGTH_LONG).show();
                    }

                    task = null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Same stop order as the other players: reset config, cancel, then free the stream if one
         * was stored.
         */
        public void stop() {
            BASS.BASS_SetConfig(50, 0);
            if (task != null) {
                task.cancel(true);
            }
            task = null;
            if (channel != 0) {
                BASS.BASS_StreamFree(channel);
            }
            channel = 0;
        }
    }
}
