/*
 * Forwards BASS player events to the alarm player's PlayerListener through the owning
 * StationListener. Only buffer readiness, playback end and errors are acted on; the other
 * callbacks are empty. Errors either end the session at once with a stop report, are ignored, or
 * are deferred until the player's completion action runs.
 */
package alarm.player;

import logging2.Logger;

import app.player3.PlayerCallbacks;

class BassPlayerListener implements PlayerCallbacks {
    final StationListener listener;

    BassPlayerListener(final StationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBeforeChannelPlay() {
    }

    @Override
    public void onAvailableSecondsChanged(int seconds) {

    }

    /**
     * Each buffer-ready event calls onPrepared, so the callback may receive it more than once.
     */
    @Override
    public void onBufferReady(int i) {
        listener.player.callback.onPrepared();
    }

    @Override
    public void onPlaybackEnded(boolean b) {
        // Set before stop() so the report records the finish as its source.
        listener.player.source = "play_finish";
        // onFinished is passed as the stopPlayback callback, so it runs from the player's stop
        // path rather than straight away.
        listener.player.stop(() -> {
            listener.player.callback.onFinished();
        });
    }

    @Override
    public void onBufferTargetChanged(int seconds) {
    }

    @Override
    public void onPositionChanged(long position) {
    }

    @Override
    public void onBufferFillChanged(float v) {
    }

    @Override
    public void onBitrateChanged(int bitrate) {
    }

    @Override
    public void onTrackChanged(final String s) {

    }


    @Override
    public void onSeekComplete(int position) {

    }

    @Override
    public void onWaitingForStream() {

    }


    @Override
    public void onAudioStarted() {

    }

    @Override
    public void onError(int error, String message) {
        Logger.log("AlarmStationPlayer.onError: error=" + error);
        // Codes 1, -1 and -2 report the stop with the code and signal the error at once. Code 10
        // is ignored. Any other code waits for playback completion and makes no stop report of its
        // own.
        switch (error) {
            case 1:
            case -1:
            case -2:
                listener.player.reportStop("error", null, error);
                listener.player.callback.onError();
                return;

            case 10:
                break;

            default:
                if (listener.player.activePlayer != null) {

                    // The action clears itself before signalling, so a later completion does not
                    // call onError a second time; with no player the error is dropped.
                    listener.player.activePlayer.setCompletionAction(() -> {
                        if (listener.player.activePlayer != null)
                            listener.player.activePlayer.setCompletionAction(null);
                        listener.player.callback.onError();
                    });
                    return;
                }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
