/*
 * Takes the results of a StationStartJob for an alarm. When streams are ready it builds a looping
 * BassPlayer, stores it in the alarm player and loads the station with volume, fade-in and
 * optional timed stop taken from the AlarmItem. Failure callbacks report the stop with a code and
 * call the PlayerListener's onError. Several callbacks are empty on purpose.
 */
package alarm.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.AlarmPlayerService;

import app.cover.VariousHelper;

import java.util.ArrayList;

import app.player2.BassPlayer;

import app.player3.StationStartJob;
import app.player3.StreamVariant;

import app.storage.AlarmItem;
import app.storage.Station;

class StationListener implements StationStartJob.Listener {
    final AlarmStationPlayer player;
    final Context context;
    final AlarmItem alarmItem;

    StationListener(final AlarmStationPlayer player, final Context context, final AlarmItem alarmItem) {
        this.player = player;
        this.context = context;
        this.alarmItem = alarmItem;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStreamsReady(Station station, ArrayList<StreamVariant> streamVariants, PlayerConfig mediaConfig, PlayerConfig baseConfig, int startStreamId, int alternateStreamId) {
        // This preference picks the output device below: true gives 2, false gives 1.
        boolean fadeDisabled = Prefs.getInstance(context).isPlayerAlarmPlayOnAlarmChannel();
        // Checked before and after creating the player, since stop() can set the flag at any
        // point; returning leaves activePlayer unused and unloaded.
        if (player.stopRequested)
            return;

        // output device: 2 = alarm channel, 1 = media channel
        player.activePlayer = new BassPlayer(context, fadeDisabled ? 2 : 1).setLooping(true);

        if (player.stopRequested)
            return;

        // Returns true unless the prevent-play-in-background preference is on; then the result
        // follows whether AlarmPlayerService is in the foreground.
        player.activePlayer.setStopCondition(() -> {
                    if (Prefs.getInstance(player.context).isPreventPlayInBackground()) {
                        return VariousHelper.isServiceForeground(player.context, AlarmPlayerService.class);
                    }
                    return true;
                }).setEventBuilder(new EventBuilder("AlarmBassPlayer"))
                .setListener(new BassPlayerListener(this))
                .setTag("ALARM_SERVICE")
                .setCallback(() -> {
                    return;
                })
                .setVolumeSource(() -> alarmItem.play_volume != null ? (float) alarmItem.play_volume / 100f : 1f)
                .setFadeInSeconds(alarmItem.play_volume_increment != null && alarmItem.play_volume_increment > 0
                        ? alarmItem.play_volume_increment : 0)
                .load(station, (bassPlayer, uri) -> {

                    // A stop is scheduled only when a positive duration is set.
                    if (alarmItem.getPlayDuration() > 0) {
                        bassPlayer.scheduleStop(alarmItem.getPlayDuration());
                    }
                    // A null play_volume leaves the player's volume unchanged. With the
                    // system-volume preference on, the player is set to 100 so the system volume
                    // decides loudness; otherwise 80 sets 80.
                    if (alarmItem.play_volume != null) {
                        if (Prefs.getInstance(context).isPlayerAlarmUseSystemVolume()) {
                            bassPlayer.setVolume(100f);
                        } else {
                            bassPlayer.setVolume(alarmItem.play_volume.intValue());
                        }
                    }
                }, streamVariants);
    }

    @Override
    public void onStationUpdated(Station station, boolean b, boolean b1) {

    }

    @Override
    public void onRecentUpdated(Station station) {

    }

    @Override
    public void onError(String error) {
        // Stream-start failures here, like missing streams and an empty station list below, report
        // code 5.
        player.reportStop("error", null, 5);
        player.callback.onError();
    }

    @Override
    public void onStopped(@Nullable String source, boolean normalFinish) {
    }

    @Override
    public void onNotFound() {
        // A station that cannot be found reports -7, which tells it apart from the other start
        // failures.
        player.reportStop("error", null, -7);
        player.callback.onError();
    }

    @Override
    public void onWebPlayerStation(Station station) {

    }

    @Override
    public void onNoStreamsStation(Station station, boolean allowWebPlayer) {
        player.reportStop("error", null, 5);
        player.callback.onError();
    }

    @Override
    public void onNoStations() {
        player.reportStop("error", null, 5);
        player.callback.onError();
    }
}
