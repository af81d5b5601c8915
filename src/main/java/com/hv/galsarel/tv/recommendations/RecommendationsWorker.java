/*
 * Runs as a WorkManager task that publishes the TV explore list of stations as preview programs.
 * It first finds or creates the app's preview channel, then fetches the list and pairs each
 * station with a stored program by uri. Matched stations are rewritten in place under their old
 * program id and unmatched ones are inserted. The local table is then rebuilt so it mirrors the
 * provider, and the channel is asked to become browsable. Any exception ends the run as a failure.
 */
package com.hv.galsarel.tv.recommendations;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import api.RadioApi;

import browse.ExploreParams;

import com.hv.galsarel.base.R;
import proto.ExploreListResponse;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.prefs.Prefs;

import app.storage.RecommendationItem;
import app.storage.RecommendationsTable;

import java.util.ArrayList;

import util.log.LogHelper;

import app.remote2.Station;

/**
 * Keeps a channel of stations in step with the TV explore list. It creates the channel when none
 * is found, updates programs whose stations are still listed and inserts new ones. It deletes
 * programs for stations that dropped out, and mirrors the program ids in RecommendationsTable.
 */
public class RecommendationsWorker extends Worker {

    final LogHelper.TagBuilder logger = LogHelper.create("Recommendations");

    public RecommendationsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * BitmapFactory cannot decode a VectorDrawable, so one is rasterised onto an ARGB_8888 bitmap
     * of its intrinsic size; other resources are decoded directly.
     */
    private Bitmap loadBitmapFromDrawable(Context context, int id) {
        Drawable drawable = AppCompatResources.getDrawable(context, id);
        if (drawable instanceof VectorDrawable) {
            Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bm;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * A linear search by uri through the stored programs. A null list or no match gives null, and
     * an entry that throws while being compared, such as one with a null uri, is skipped.
     */
    private RecommendationItem findMatchingStation(String uri, ArrayList<RecommendationItem> databasePrograms) {
        if (databasePrograms != null) {
            for (RecommendationItem databaseItem : databasePrograms) {
                try {
                    if (databaseItem.uri.equals(uri)) {
                        return databaseItem;
                    }
                } catch (Exception e) {
                    // silent
                }
            }
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public ListenableWorker.Result doWork() {
        // Disabled recommendations return success without touching the provider, so the run is not
        // reported as failed.
        if (!Prefs.get(getApplicationContext()).isTvRecommendationsEnabled()) {
            return ListenableWorker.Result.success();
        }

        try {
            Cursor databaseCursor = getApplicationContext()
                    .getContentResolver()
                    .query(TvContractCompat.Channels.CONTENT_URI,
                            new String[]{"_id", "display_name"},
                            null, null, null);

            long channelId = -1;

            if (databaseCursor != null) {
                if (databaseCursor.moveToFirst()) {
                    // Stops at the first row whose id is not -1; if no row qualifies, channelId
                    // stays -1 and a new channel is made below.
                    do {
                        channelId = Channel.fromCursor(databaseCursor).getId();
                    } while (channelId == -1 && databaseCursor.moveToNext());
                }
                databaseCursor.close();
            }

            // The new channel is a preview channel named after the app, with an app link to the
            // radio_tv uri.
            if (channelId == -1) {
                final Channel.Builder
                        builder = new Channel.Builder()
                        .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                        .setDisplayName(getApplicationContext().getString(R.string.app_name_main))
                        .setAppLinkIntentUri(Uri.parse("galsarel://radio_tv/"));

                // parseId reads the new row id from the returned uri. A null uri from insert
                // throws, and the catch below turns that into failure.
                channelId = ContentUris.parseId(getApplicationContext()
                        .getContentResolver()
                        .insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues()));

                // The logo is stored as a Bitmap, so the launcher drawable goes through the
                // conversion above.
                final Bitmap inputLogo = loadBitmapFromDrawable(getApplicationContext(), R.drawable.ic_launcher_start_legacy);
                ChannelLogoUtils.storeChannelLogo(getApplicationContext(), channelId, inputLogo);
            }


            // Fetched synchronously on the worker thread. A failed or empty response skips all
            // program changes but still reaches requestChannelBrowsable.
            final ExploreListResponse explore = RadioApi.with(getApplicationContext())
                    .getExploreList(ExploreParams.TV, "create", System.currentTimeMillis());
            if (explore.isSuccess() && explore.getData() != null && explore.getData().items != null) {
                // Holds two kinds of entry: RecommendationItem for stations already published,
                // which are updated, and storage Station for new ones, which are inserted.
                ArrayList<Object> programs = new ArrayList<>();
                final ContentTable<RecommendationItem> dataBase = new RecommendationsTable();
                dataBase.setContext(getApplicationContext());
                // Every stored row. Matched entries are removed as the loop runs, so the entries
                // left at the end are programs whose stations dropped out.
                final ArrayList<RecommendationItem> databasePrograms = dataBase.selectList(null, null, null);

                for (Station station : explore.getData().items) {
                    final app.storage.Station featuredStation = app.storage.Station.fromStationData(station);

                    final RecommendationItem existsProgram = findMatchingStation(featuredStation.uri, databasePrograms);
                    // Example: stored A and B, explore lists B and C. B matches, is queued as an
                    // item with B's old program id and is removed from the stored list. C has no
                    // match and is queued as a station. A stays in the stored list and is deleted
                    // below.
                    if (existsProgram != null) {
                        final RecommendationItem databaseProgram = RecommendationItem.fromStationsItem(featuredStation);
                        databaseProgram.program_id = existsProgram.program_id;
                        programs.add(databaseProgram);
                        // Reached only after a match, and findMatchingStation returns a match only
                        // for a non-null list.
                        databasePrograms.remove(existsProgram);
                    } else {
                        programs.add(featuredStation);
                    }
                }

                // With an empty explore list nothing is deleted, so the current programs stay on
                // screen.
                if (programs.size() > 0) {
                    if (databasePrograms != null) {
                        for (RecommendationItem databaseProgram : databasePrograms) {
                            getApplicationContext()
                                    .getContentResolver()
                                    .delete(TvContractCompat.buildPreviewProgramUri(databaseProgram.program_id.longValue()), null, null);
                        }
                    }

                    // Clears every row with a positive _id. Each row is written back below:
                    // updated ones keep their old program id and new ones get the id from the
                    // insert.
                    dataBase.delete("_id>?", new String[]{"0"});

                    for (Object program : programs) {
                        final PreviewProgram.Builder builder = new PreviewProgram.Builder();

                        builder.setChannelId(channelId);

                        if (program instanceof RecommendationItem) {
                            final RecommendationItem programInfo = (RecommendationItem) program;

                            // A missing large logo leaves the poster unset instead of parsing
                            // null.
                            final Uri logoLarge = programInfo.logo_large != null ? Uri.parse(programInfo.logo_large) : null;

                            builder.setType(TvContractCompat.PreviewPrograms.TYPE_STATION)
                                    .setTitle(programInfo.name)
                                    .setDescription(programInfo.subname)
                                    .setContentId(programInfo.uri)
                                    .setPosterArtUri(logoLarge)
                                    .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                    .setId(programInfo.program_id)
                                    .setIntentUri(Uri.parse("galsarel://radio_tv/" + programInfo.getSimpleContent()));

                            // setId carries the existing program id and the update targets that
                            // program's uri, so the existing entry is changed in place.
                            getApplicationContext().getContentResolver().update(TvContractCompat.buildPreviewProgramUri(programInfo.program_id.longValue()), builder.build().toContentValues(), null, null);
                            dataBase.insert(programInfo);
                        } else if (program instanceof app.storage.Station) {
                            final app.storage.Station programInfo = (app.storage.Station) program;

                            final Uri logoLarge = programInfo.logo_large != null ? Uri.parse(programInfo.logo_large) : null;

                            builder.setType(TvContractCompat.PreviewPrograms.TYPE_STATION)
                                    .setTitle(programInfo.name)
                                    .setDescription(programInfo.subname)
                                    .setContentId(programInfo.uri)
                                    .setPosterArtUri(logoLarge)
                                    .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                    .setIntentUri(Uri.parse("galsarel://radio_tv/" + programInfo.getSimpleContent()));

                            // Insert returns the new program's uri, and its id is stored locally
                            // so the next run can match this station.
                            final Uri programUri = getApplicationContext().getContentResolver()
                                    .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());


                            final RecommendationItem databaseProgram = RecommendationItem.fromStationsItem(programInfo);
                            databaseProgram.program_id = ContentUris.parseId(programUri);
                            dataBase.insert(databaseProgram);
                        }
                    }
                }
            }
            // Runs on every run that gets this far, even when the explore fetch failed, for the
            // channel found or created above.
            TvContractCompat.requestChannelBrowsable(getApplicationContext(), channelId);
        } catch (Exception ignored) {
            // Any exception from the provider, the network call or the table returns failure,
            // which WorkManager does not retry.
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
