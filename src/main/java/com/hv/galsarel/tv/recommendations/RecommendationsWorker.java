package com.hv.galsarel.tv.recommendations;

import a2.d_2;
import a2.f_2;
import a2.h_2;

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

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import api.RadioApi;

import browse.ExploreParams;

import com.hv.galsarel.base.R;
import proto.ExploreListResponse;
import com.hv.galsarel.proto.data.Table;
import com.hv.galsarel.proto.prefs.Prefs;

import db.StationsItem;
import db.TvProgramItem;
import db.TvProgramsTable;

import java.util.ArrayList;

import logs.AppLogger;

import app.remote2.ExploreListData;
import app.remote2.Station;

/**
 * Keeps a channel of stations in step with the TV explore list. It creates the channel when none
 * is found, updates programs whose stations are still listed and inserts new ones. It deletes
 * programs for stations that dropped out, and mirrors the program ids in TvProgramsTable.
 */
public class RecommendationsWorker extends Worker {

    final AppLogger.Tagged logger = AppLogger.forTag("Recommendations");

    public RecommendationsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Vector drawables are drawn onto a bitmap at their intrinsic size; anything else is decoded
     * straight from the resource.
     */
    private Bitmap loadBitmapFromDrawable(Context context, int id) {
        Drawable drawable = f.a_2.b(context, id);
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
     * Returns the first stored program whose uri equals the given one, or null. An item with a
     * null uri throws inside the loop and is skipped.
     */
    private TvProgramItem findMatchingStation(String uri, ArrayList<TvProgramItem> databasePrograms) {
        if (databasePrograms != null) {
            for (TvProgramItem databaseItem : databasePrograms) {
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
        // With recommendations turned off the job ends at once, touching neither the channel nor
        // its programs.
        if (!Prefs.get(getApplicationContext()).isTvRecommendationsEnabled()) {
            return ListenableWorker.Result.c();
        }

        try {
            Cursor databaseCursor = getApplicationContext()
                    .getContentResolver()
                    .query(h_2.a_2.a,
                            new String[]{"_id", "display_name"},
                            null, null, null);

            // -1 stands for no usable channel found.
            long channelId = -1;

            if (databaseCursor != null) {
                if (databaseCursor.moveToFirst()) {
                    // Stops at the first row that yields an id other than -1; if no row does, a
                    // new channel is created below.
                    do {
                        channelId = a2.c_2.a(databaseCursor).b();
                    } while (channelId == -1 && databaseCursor.moveToNext());
                }
                databaseCursor.close();
            }

            if (channelId == -1) {
                final a2.c_2.a_2
                        builder = new a2.c_2.a_2()
                        .E("TYPE_PREVIEW")
                        .j(getApplicationContext().getString(R.string.app_name_main))
                        .d(Uri.parse("galsarel://radio_tv/"));

                // The id is parsed from the URI returned by the insert. The logo is attached only
                // to a freshly created channel.
                channelId = ContentUris.parseId(getApplicationContext()
                        .getContentResolver()
                        .insert(h_2.a_2.a, builder.a().d()));

                final Bitmap inputLogo = loadBitmapFromDrawable(getApplicationContext(), R.drawable.ic_launcher_start_legacy);
                d_2.a(getApplicationContext(), channelId, inputLogo);
            }


            final ExploreListResponse explore = RadioApi.with(getApplicationContext())
                    .getExploreList(ExploreParams.TV, "create", System.currentTimeMillis());
            // A failed response, or one without data or items, leaves all stored programs as they
            // are.
            if (explore.isSuccess() && explore.getData() != null && ((ExploreListData) explore.getData()).items != null) {
                ArrayList<Object> programs = new ArrayList<>();
                final Table<TvProgramItem> dataBase = new TvProgramsTable();
                dataBase.setContext(getApplicationContext());
                final ArrayList<TvProgramItem> databasePrograms = dataBase.selectList(null, null, null);

                for (Station station : ((ExploreListData) explore.getData()).items) {
                    final StationsItem featuredStation = StationsItem.fromStationData(station);

                    // A station already stored keeps its program_id so its program is updated
                    // rather than duplicated. Removing it from databasePrograms leaves only
                    // stations that are no longer listed.
                    final TvProgramItem existsProgram = findMatchingStation(featuredStation.uri, databasePrograms);
                    if (existsProgram != null) {
                        final TvProgramItem databaseProgram = TvProgramItem.fromStationsItem(featuredStation);
                        databaseProgram.program_id = existsProgram.program_id;
                        programs.add(databaseProgram);
                        databasePrograms.remove(existsProgram);
                    } else {
                        programs.add(featuredStation);
                    }
                }

                // An empty result deletes nothing, so a response with no stations never clears the
                // channel.
                if (programs.size() > 0) {
                    if (databasePrograms != null) {
                        for (TvProgramItem databaseProgram : databasePrograms) {
                            getApplicationContext()
                                    .getContentResolver()
                                    .delete(h_2.b(databaseProgram.program_id.longValue()), null, null);
                        }
                    }

                    // Every row with a positive _id is removed; the table is then refilled below
                    // from programs, so it matches exactly what was written this run.
                    dataBase.delete("_id>?", new String[]{"0"});

                    for (Object program : programs) {
                        final f_2.a_2 builder = new f_2.a_2();

                        builder.j(channelId);

                        if (program instanceof TvProgramItem) {
                            final TvProgramItem programInfo = (TvProgramItem) program;

                            final Uri logoLarge = programInfo.logo_large != null ? Uri.parse(programInfo.logo_large) : null;

                            builder.h(11)
                                    .d(programInfo.name)
                                    .a(programInfo.subname)
                                    .e(programInfo.uri)
                                    .c(logoLarge)
                                    .g(3)
                                    .b(programInfo.program_id)
                                    .f(Uri.parse("galsarel://radio_tv/" + programInfo.getSimpleContent()));

                            // Existing programs are updated by their program_id and written back
                            // to the local table with that same id.
                            getApplicationContext().getContentResolver().update(h_2.b(programInfo.program_id.longValue()), builder.i().b(), null, null);
                            dataBase.insert(programInfo);
                        } else if (program instanceof StationsItem) {
                            final StationsItem programInfo = (StationsItem) program;

                            final Uri logoLarge = programInfo.logo_large != null ? Uri.parse(programInfo.logo_large) : null;

                            builder.h(11)
                                    .d(programInfo.name)
                                    .a(programInfo.subname)
                                    .e(programInfo.uri)
                                    .c(logoLarge)
                                    .g(3)
                                    .f(Uri.parse("galsarel://radio_tv/" + programInfo.getSimpleContent()));

                            // New programs take their id from the returned URI, stored so the next
                            // run updates them instead of inserting again.
                            final Uri programUri = getApplicationContext().getContentResolver()
                                    .insert(h_2.b_2.a, builder.i().b());


                            final TvProgramItem databaseProgram = TvProgramItem.fromStationsItem(programInfo);
                            databaseProgram.program_id = ContentUris.parseId(programUri);
                            dataBase.insert(databaseProgram);
                        }
                    }
                }
            }
            // Reached whether or not the explore request succeeded, as long as a channel id was
            // obtained.
            h_2.c(getApplicationContext(), channelId);
        } catch (Exception ignored) {
            return ListenableWorker.Result.b();
        }
        return ListenableWorker.Result.c();
    }
}
