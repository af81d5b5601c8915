/*
 * Checks that the stream quality chosen in the player's context menu becomes the station's stored
 * stream label and decides which stream a new start offers first. Action 8 on the current station
 * opens the sel_def_stream dialog. The test picks position 2 (Low), confirms, and waits for the
 * repository to store the label. It then runs StationStartJob for harbour-jazz and records the
 * streams its listener receives.
 */
package app.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.StartOptions;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player3.StationStartJob;
import app.player3.StreamVariant;
import app.storage.Station;
import app.storage.StationRepository;
import testsupport.Playing;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class StreamQualityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theQualityChosenInThePlayerMenuIsTheStreamThePlayerOpensFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        Station station = controller.get().getPlayerManager().getCurrentStation();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // Action 8 is the one that opens the sel_def_stream dialog, as the next wait requires.
        activity.handleBottomContextAction(station, 8, new Bundle());
        Waits.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("sel_def_stream") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sel_def_stream");
        List<String> labels = Arrays.asList(dialog.requireArguments().getStringArray("items_array"));
        // Positions 1 and 2 must read High and Low; position 0 is not checked.
        assertEquals(List.of("High", "Low"), labels.subList(1, 3));
        AlertDialog shown = (AlertDialog) dialog.requireDialog();
        // Position 2 with id 2 selects Low, and the positive button confirms the choice.
        shown.getListView().performItemClick(null, 2, 2);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StationRepository stations = new StationRepository();
        stations.setContext(context);
        // Polls the stored station until its stream_label reads Low.
        Waits.waitFor(() -> "Low".equals(stations.selectOne("uri", "harbour-jazz").stream_label));

        List<StreamVariant> picked = new ArrayList<>();
        // A separate start job for the same station. Only onStreamsReady records anything; the
        // other callbacks are left empty.
        new StationStartJob(context, ((GalsarelApp) context).getQueueManager()).start("harbour-jazz", new StationStartJob.Listener() {
            public void onStart() {}
            public void onNoStreamsStation(Station s, boolean onlyPlaylists) {}
            public void onNoStations() {}
            public void onRecentUpdated(Station s) {}
            public void onStopped(String reason, boolean showToast) {}
            public void onNotFound() {}
            public void onStationUpdated(Station s, boolean apiData, boolean interrupted) {}
            public void onStreamsReady(Station s, ArrayList<StreamVariant> streams, PlayerConfig config, PlayerConfig promo, int engine, int downloader) {
                picked.addAll(streams);
            }
            public void onError(String message) {}
            public void onWebPlayerStation(Station s) {}
        }, new StartOptions.Builder().source("test").build(), true);
        Waits.waitFor(() -> !picked.isEmpty());
        // The first stream offered is expected to be Low's, identified by a URL ending in br=64.
        // The assertion message shows the actual URL on failure.
        assertTrue(picked.get(0).url, picked.get(0).url.endsWith("br=64"));
    }
}
