/*
 * Runs a station database upgrade on a background thread behind a progress bar. When it completes,
 * the screen returns RESULT_OK; when it fails, it shows the content view with a retry button. The
 * worker collects the station ids that need upgrading and adds the last played station if it is
 * not listed. It fetches their uris through RadioApi and writes them back through
 * StationRepository. A failure marks the upgrade as still needed in Prefs, while success or an
 * empty list marks it done. Results reach the UI thread through mainHandler, which onCreate builds
 * before the first startUpgrade; back leaves with RESULT_CANCELED.
 */
package com.hv.galsarel.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;
import responses.StationUriResponse;

import app.storage.StationRepository;

import api.RadioApi;

import app.remote2.UrisResponse;

import app.cover.ThreadUtils;

import app.log.Logger;

import util.log.LogHelper;

import events.ScreenViewEvent;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DbUpgradeProgress extends AppCompatActivity {

    /**
     * A cached pool, so each retry gets a thread even if an earlier run has not ended.
     */
    private final Executor upgradeExecutor = Executors.newCachedThreadPool(ThreadUtils.createThreadFactory("DbUpgradeTask"));
    private final LogHelper.TagBuilder logger = LogHelper.create("DbUpgradeProgress");

    private MaterialProgressBar progressBar;
    private View contentView;
    private Handler mainHandler;

    private void showContent() {

        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called from the worker thread, so the view change is posted to the main looper.
     */
    private void showFailure() {
        mainHandler.post(this::showContent);
    }

    /**
     * Must run on the main thread, since it toggles views before handing the work to the executor.
     */
    private void startUpgrade() {

        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        upgradeExecutor.execute(
            new Runnable() {

                @Override
                public void run() {

                    Prefs prefs = Prefs.getInstance(getApplicationContext());
                    StationRepository stationDao = new StationRepository();
                    stationDao.setContext(getApplicationContext());

                    ArrayList<String> ids = stationDao.getStationsIdToUpgrade();

                    if (ids != null) {

                        // 0 is the default when no last_play_id is stored, and it is never added.
                        // E.g. ids [12, 40] with last_play_id 7 become [12, 40, 7]; with
                        // last_play_id 40 they stay [12, 40].
                        String stationId = Long.toString(prefs.getLong("last_play_id", 0L));
                        if (!stationId.equals("0")
                                && !ids.contains(stationId)) {

                            ids.add(stationId);
                        }

                        // An empty list needs no network call and counts as done.
                        if (ids.size() > 0) {

                            StationUriResponse response = RadioApi
                                    .with(getApplicationContext())
                                    .getStationUriFromIds(ids);

                            // Each failure path marks the upgrade as still needed before showing
                            // the retry view, so the work stays pending if the user leaves.
                            if (!response.isSuccess()) {
                                prefs.markDbUpgradeNeeded();
                                showFailure();
                                return;
                            }

                            UrisResponse stations = response.getData();
                            if (stations != null) {

                                if (!stationDao.upgradeStations(stations, ids)) {
                                    prefs.markDbUpgradeNeeded();
                                    showFailure();
                                } else {
                                    completeUpgrade(prefs);
                                }
                            } else {
                                prefs.markDbUpgradeNeeded();
                                showFailure();
                            }
                        } else {
                            completeUpgrade(prefs);
                        }
                    } else {
                        // A null id list is treated like an empty one and finishes as done.
                        completeUpgrade(prefs);
                    }
                }
            }
        );
    }

    /**
     * The done mark is written on the worker thread; only the finish step is posted to the main
     * thread.
     */
    private void completeUpgrade(Prefs prefs) {
        prefs.markDbUpgradeDone();
        mainHandler.post(this::finishWithSuccess);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Passing 0 for both animations opens the screen with no transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_db_upgrade);

        mainHandler = new Handler(Looper.getMainLooper());

        progressBar = findViewById(R.id.progress_indicator);
        contentView = findViewById(R.id.progress_content);

        // Retry restarts the whole run, with the progress bar shown again and every id fetched
        // anew.
        findViewById(R.id.retry_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUpgrade();
                }
            }
        );

        startUpgrade();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.dispatchMessage(new ScreenViewEvent("BgUpgrade", this));
    }
}
