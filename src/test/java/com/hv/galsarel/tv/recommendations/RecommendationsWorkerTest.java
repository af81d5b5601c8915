/*
 * Checks that starting the app on a TV publishes a preview channel with programs. The TV provider
 * is registered under the TvContract authority. StartActivityTV is then launched with a leanback
 * launcher intent, and the activity it starts is built as well. The test waits for the single
 * recommendations work item, tagged with the worker's class name, to finish. It then inspects the
 * rows the provider received and the broadcast asking for the channel to be made browsable.
 */
package com.hv.galsarel.tv.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.hv.galsarel.activities.tv.DashBoardActivityTV;
import com.hv.galsarel.activities.tv.StartActivityTV;
import com.hv.galsarel.stubserver.TvProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.ExecutionException;

import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsWorkerTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theTvStartPublishesTheTvStationsAsRecommendations() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider before any activity runs, so the worker's inserts land in its
        // channels and programs lists.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        StartActivityTV start = Robolectric.buildActivity(StartActivityTV.class, launcher).setup().get();
        // The dashboard is built from the intent the start activity actually started, following
        // the app's own hand-over.
        Robolectric.buildActivity(DashBoardActivityTV.class, Shadows.shadowOf(start).getNextStartedActivity()).setup();

        Waits.waitFor(() -> recommendations(context).getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, recommendations(context).getState());

        assertEquals(1, TvProvider.channels.size());
        assertEquals("TYPE_PREVIEW", TvProvider.channels.get(0).getAsString(TvContract.Channels.COLUMN_TYPE));
        assertTrue(TvProvider.programs.size() > 0);
        ContentValues first = TvProvider.programs.get(0);
        // The program's channel id must be 1, the same id checked in the browsable request below.
        assertEquals(1L, (long) first.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
        // Only the prefix of the program's intent uri is checked, up to the opening brace where
        // its payload begins.
        assertTrue(first.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI).startsWith("galsarel://radio_tv/{"));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                TvContractCompat.ACTION_REQUEST_CHANNEL_BROWSABLE.equals(i.getAction()) && i.getLongExtra(TvContractCompat.EXTRA_CHANNEL_ID, 0) == 1));
    }

    /** The recommendations work that the TV start enqueued (one). */
    private static WorkInfo recommendations(Context context) {
        try {
            // Work is looked up with the worker's class name as tag. Exactly one item must exist,
            // so missing or duplicate enqueueing fails here.
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(RecommendationsWorker.class.getName()).get();
            assertEquals(1, work.size());
            return work.get(0);
        } catch (InterruptedException | ExecutionException e) {
            // An interrupted or failed lookup is rethrown as an assertion error, so the test fails
            // rather than declaring the exception.
            throw new AssertionError(e);
        }
    }
}
