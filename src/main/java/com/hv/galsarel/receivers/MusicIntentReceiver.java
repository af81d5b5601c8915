/*
 * Handles headset-unplug and media-button broadcasts for the player. A becoming-noisy broadcast
 * stops playback unless the stored preference says to ignore it. A media button's key-down is
 * matched to next, previous, pause, play, play-pause or stop. Each is either passed to
 * PlayerManager.executeMediaAction, used to start the player service in the foreground, or run on
 * the service through runOnService.
 */
package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.services.PlayerService;

import ads.PlayerManager;
import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import logging2.Logger;
import util.log.LogHelper;

/**
 * This class is for linking external buttons in headphones and in other apps that can send to
 * Galsarel particular player commands.
 */
@Deprecated
public class MusicIntentReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("MusicIntentReceiver");

    /**
     * Log label for the handled key codes; any other code gives a label such as "Unknown (24)".
     */
    private static String keyCodeName(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return "KEYCODE_MEDIA_PLAY";
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return "KEYCODE_MEDIA_PAUSE";
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return "KEYCODE_MEDIA_PLAY_PAUSE";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "KEYCODE_MEDIA_NEXT";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "KEYCODE_MEDIA_PREVIOUS";
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return "KEYCODE_MEDIA_STOP";
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return "KEYCODE_HEADSETHOOK";
        }
        return "Unknown (" + keyCode + ")";
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null context, intent or action ends handling at once.
        if (context == null || intent == null || intent.getAction() == null) return;

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            if (!Prefs.getInstance(context).isPlayerIgnoreBecomingNoisy()) {
                PlayerService.requestStop("becoming_noisy_music_intent");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) return;

            // Only key-down acts, so a press that sends both down and up triggers one command.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Context appContext = context.getApplicationContext();
                int keycode = keyEvent.getKeyCode();

                Logger.log("MusicIntentReceiver.onReceive: KeyCode=" + keyCodeName(keycode));

                PlayerManager playerManager = PlayerManager.getInstance(context);
                // Next and previous defer to the service and check isActive when the lambda runs,
                // not at the press; pause and stop go straight to PlayerManager.
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        PlayerService.runOnService(service -> nextTrack(playerManager, service));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        PlayerService.runOnService(service -> previousTrack(playerManager, service));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        playerManager.executeMediaAction(2, "ms_pause");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        sendPlayerAction(appContext, "receiver_play");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // When the player is active the key toggles through PlayerManager;
                        // otherwise the player service is started with the "receiver_play_pause"
                        // source.
                        if (playerManager.isActive()) {
                            playerManager.executeMediaAction(4, "ms_play_pause");
                        } else {
                            sendPlayerAction(appContext, "receiver_play_pause");
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        playerManager.executeMediaAction(3, "ms_stop");
                        break;
                }
            }
        }
    }

    /**
     * Starts the player service in the foreground with the reason as the source and the same
     * action code the play key uses, so play and an inactive play-pause differ only by source.
     */
    private void sendPlayerAction(Context context, String reason) {
        ServiceUtil.startForeground(context,
                new StationStartParams.Builder()
                        .setSource(reason)
                        .setAction(1)
                        .build()
        );
    }

    /**
     * Does nothing while the player is inactive; otherwise hands the service a start request with
     * the "receiver_prev" source.
     */
    private static void previousTrack(PlayerManager playerManager, PlayerService service) {
        if (playerManager.isActive()) {
            service.handleStartIntent(
                    new StationStartParams.Builder()
                            .setSource("receiver_prev")
                            .setAction(2)
                            .build()
            );
        }
    }

    /**
     * Same as previousTrack but with the "receiver_next" source and action code 3.
     */
    private static void nextTrack(PlayerManager playerManager, PlayerService service) {
        if (playerManager.isActive()) {
            service.handleStartIntent(
                    new StationStartParams.Builder()
                            .setSource("receiver_next")
                            .setAction(3)
                            .build()
            );
        }
    }
}
