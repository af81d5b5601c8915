/*
 * Supplies the Cast framework's configuration: a media notification with play-pause and
 * stop-casting actions, a custom image picker, and the receiver id taken from app preferences. The
 * framework calls getCastOptions to build these, and no extra session providers are offered.
 */
package com.hv.galsarel.media.cast;

import android.content.Context;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.hv.galsarel.activities.DashBoardActivity;

import java.util.Arrays;
import java.util.List;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

/**
 * The receiver application id is read from Prefs on every call.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array holds indices into the actions list that the compact notification shows,
        // so both actions appear there; tapping the notification opens DashBoardActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0, 1})
                .setSmallIconDrawableResId(R.drawable.ic_cast_notification)
                .setDisconnectDrawableResId(R.drawable.ic_cast_notification)
                .setTargetActivityClassName(DashBoardActivity.class.getName())
                .build();
        // A null expanded controller class name configures no expanded controller activity.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(null)
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(Prefs.getInstance(context).getCastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Null means no session providers beyond the framework's own.
        return null;
    }

    /**
     * Returns the first image in the metadata. It returns null when the hint type is 0 or when the
     * image list is empty.
     */
    private static class CastImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints images) {
            if (images.getType() != 0) {
                // The first entry wins, so the order of images in the metadata decides what is
                // shown.
                List<WebImage> list = mediaMetadata.getImages();
                if (!list.isEmpty()) {
                    return list.get(0);
                }
            }
            return null;
        }
    }
}
