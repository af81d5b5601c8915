/*
 * Timer task that stops a BassAlarmPlayer when the play duration runs out, passing the listener's
 * onFinished as the stop callback.
 */
package alarm.player;

import java.util.TimerTask;

class StopTask extends TimerTask {

    final PlayerListener listener;
    final BassAlarmPlayer player;

    StopTask(BassAlarmPlayer player, PlayerListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        player.stop(listener::onFinished);
    }
}
