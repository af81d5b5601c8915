package com.hv.galsarel.tv.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsWorkerTest {

    /** The system's TV provider: channels and preview programs kept in memory. */
    public static class TvProvider extends ContentProvider {
        static final List<ContentValues> channels = new ArrayList<>();
        static final List<ContentValues> programs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
            for (int i = 0; i < channels.size(); i++) cursor.addRow(new Object[]{i + 1, channels.get(i).get("display_name")});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(TvContract.Channels.CONTENT_URI)) {
                channels.add(values);
                return TvContract.buildChannelUri(channels.size());
            }
            programs.add(values);
            return TvContract.buildPreviewProgramUri(programs.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        TvProvider.channels.clear();
        TvProvider.programs.clear();
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    @Test
    public void theWorkerPublishesTheTvStationsAsRecommendations() {
        Context context = RuntimeEnvironment.getApplication();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);

        ListenableWorker.Result result = new RecommendationsWorker(context, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(1, TvProvider.channels.size());
        assertEquals("TYPE_PREVIEW", TvProvider.channels.get(0).getAsString(TvContract.Channels.COLUMN_TYPE));
        assertTrue(TvProvider.programs.size() > 0);
        ContentValues first = TvProvider.programs.get(0);
        assertEquals(1L, (long) first.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
        assertTrue(first.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI).startsWith("galsarel://radio_tv/{"));
    }
}
