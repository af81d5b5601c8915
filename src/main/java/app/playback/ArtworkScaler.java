package app.playback;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Scales artwork down to fit a square edge, keeping its aspect ratio, off the calling thread. A
 * null bitmap, or one that already fits, is handed back as it is.
 */
public class ArtworkScaler {

    public interface Callback {
        void onScaled(@Nullable Bitmap bitmap);
    }

    @Nullable
    private final Bitmap source;
    private final int maxEdge;

    public ArtworkScaler(@Nullable Bitmap source, int maxEdge) {
        this.source = source;
        this.maxEdge = maxEdge;
    }

    public void scaleAsync(Executor executor, Callback callback) {
        executor.execute(() -> callback.onScaled(scale()));
    }

    @Nullable
    private Bitmap scale() {
        if (source == null || source.isRecycled() || maxEdge <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= maxEdge && height <= maxEdge) {
            return source;
        }
        float ratio = Math.min((float) maxEdge / width, (float) maxEdge / height);
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }
}
