/*
 * Handles the end and failure of the station player the service starts. A normal end hands off to
 * the service's finish path. On failure with the backup preference on, it tries BassAlarmPlayer,
 * then MediaAlarmPlayer, the same chain used when the retry controller gives up.
 */
package com.hv.galsarel.services;

import com.hv.galsarel.proto.prefs.Prefs;

import alarm.player.MediaAlarmPlayer;
import alarm.player.PlayerListener;

import logging2.Logger;

class FallbackPlaybackListener implements PlayerListener {

    final AlarmPlayerService service;
    final Prefs prefs;

    FallbackPlaybackListener(final AlarmPlayerService service, final Prefs prefs) {
        this.service = service;
        this.prefs = prefs;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished() {
        service.onPlaybackFinished();
    }

    @Override
    public void onError() {
        if (prefs.isPlayerEnableSoundBackup()) {
            app.log.Logger.logMessage("Alarm Backup Sound");
            // Writing service.player keeps isPlaying true and lets stopPlayback stop the backup
            // player.
            service.player = new alarm.player.BassAlarmPlayer().start(service.getApplicationContext(), service.alarm, new PlayerListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinished() {
                    service.onPlaybackFinished();
                }

                @Override
                public void onError() {
                    app.log.Logger.logMessage("Alarm Backup Sound Level 2");
                    // Second backup. It again replaces service.player, so only the latest player
                    // is tracked.
                    service.player = new MediaAlarmPlayer().start(service.getApplicationContext(), service.alarm, new PlayerListener() {
                        @Override
                        public void onPrepared() {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinished() {
                            service.onPlaybackFinished();
                        }

                        @Override
                        public void onError() {
                            // Every player failed. onPlaybackFinished clears player so isPlaying()
                            // reports false.
                            Logger.logError(new RuntimeException("No alarm player works"));
                            service.onPlaybackFinished();
                        }
                    });
                }
            });
        } else {
            // Backup is off, so a failure ends the alarm as if it had finished.
            service.onPlaybackFinished();
        }
    }
}
