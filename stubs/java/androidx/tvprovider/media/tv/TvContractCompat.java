// A stand-in for androidx.tvprovider's TvContractCompat (androidx.tvprovider:tvprovider), which no
// registry here serves. Only the members the app calls; the uris and columns are the Android TV
// provider's (android.media.tv.TvContract).
package androidx.tvprovider.media.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    public static final String ACTION_REQUEST_CHANNEL_BROWSABLE = "android.media.tv.action.REQUEST_CHANNEL_BROWSABLE";
    public static final String EXTRA_CHANNEL_ID = "android.media.tv.extra.CHANNEL_ID";

    private TvContractCompat() {
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /**
     * Asks the system TV app to show the channel on the home screen (a broadcast to the TV
     * provider's package, as the library sends it on Android 8).
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        Intent intent = new Intent(ACTION_REQUEST_CHANNEL_BROWSABLE)
                .putExtra(EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_STATION = TvContract.PreviewPrograms.TYPE_STATION;
        public static final int ASPECT_RATIO_1_1 = TvContract.PreviewPrograms.ASPECT_RATIO_1_1;

        private PreviewPrograms() {
        }
    }
}
