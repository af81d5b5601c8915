/*
 * Keeps a seek bar and the music stream volume in step in both directions. Dragging the bar sets
 * the stream volume. A content observer on system settings moves the bar when the volume changes
 * elsewhere, and VolumeReader supplies the bar's position. The bar works in tenths: progress is
 * the volume times 10 and the maximum is the max volume times 10. The constructor and rebind both
 * read the volume and register the observer, and the owner must call unregisterVolumeObserver to
 * stop it.
 */
package app.holders;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import util.VolumeReader;
import com.bugsnag.android.Severity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.SeekBarHv;
import logging2.Logger;
import app.contextmenu.item.MenuItemType43;

public class VolumeSliderHolder extends BaseHolder {

    private VolumeReader volumeController;

    private final SeekBarHv volumeBar;
    /**
     * Set when the bar asks for more volume than the stream reports after the change.
     */
    private boolean volumeOverridden = false;
    /**
     * Starts true. The observer updates the bar only while it is false.
     */
    private boolean syncEnabled = true;
    private boolean userTouching = false;
    private ContentObserver volumeObserver = null;

    public VolumeSliderHolder(View rootView) {
        super(rootView);

        final AudioManager audioManager = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);

        volumeBar = rootView.findViewById(R.id.progressVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        // Progress is divided by 10 and truncated, so progress 73 sets volume 7.
                        if (audioManager != null) {
                            // 1024 = AudioManager.FLAG_SHOW_UI_WARNINGS (hidden constant)
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (progress / 10f), 1024);
                        }

                        // The volume is read back after setting it. For example, the bar at 120
                        // asks for 12 and the stream reports 10, so the flag is set and stays set.
                        if (audioManager != null && !volumeOverridden && ((int) (seekBar.getProgress() / 10f)) > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            volumeOverridden = true;
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch turns sync on and the release turns it off, so the observer ignores
                // changes during a drag and follows the stream after the release.
                syncEnabled = true;
                userTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncEnabled = false;
                userTouching = false;
            }
        });

        bindVolumeController();
        registerVolumeObserver();
    }

    private void registerVolumeObserver() {
        if (volumeObserver == null) {
            // The handler on the main looper makes onChange run on the main thread, where the bar
            // can be updated.
            volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (!syncEnabled) {
                        try {
                            final AudioManager audioManager = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null) {
                                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                volumeBar.updateProgress(volume * 10, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
                            }
                        } catch (Exception e) {
                            Logger.logError(e, Severity.WARNING);
                        }
                    } else if (!userTouching) {
                        syncEnabled = false;
                    }
                }
            };
            // Registered for all system settings and their descendants, so onChange also fires for
            // changes other than volume and re-reads the volume each time.
            rootView.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    public void unregisterVolumeObserver() {
        // Clearing the field lets a later rebind register a new observer. The null check in
        // registerVolumeObserver keeps at most one observer registered.
        if (volumeObserver != null) {
            rootView.getContext().getContentResolver().unregisterContentObserver(volumeObserver);
            volumeObserver = null;
        }
    }

    public void rebind(MenuItemType43 menuItem) {
        // Re-reads the volume, and registers the observer again if unregisterVolumeObserver
        // removed it.
        bindVolumeController();
        registerVolumeObserver();
    }

    public void bindVolumeController() {
        // The reader is created once and reused for every later read.
        if (volumeController == null) {
            volumeController = new VolumeReader(rootView.getContext());
        }
        // Values are scaled by 10 to match the bar, so volume 7 of 15 gives progress 70 of 150.
        volumeController.read((max, volume) -> volumeBar.updateProgress(volume * 10, max * 10));
    }
}
