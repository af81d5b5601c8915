/*
 * Creates and caches one VideoPlayerView per list index, so rebinding a row reuses the same player
 * instead of creating another. getOrCreate builds a muted, centre-cropped player for the item's
 * media on first use, then moves the cached player into whichever container asks for it. pauseAll,
 * resumeAll and releaseAll apply to every cached player, each call guarded so one failure does not
 * stop the rest.
 */
package app.ads3;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.feed.items.ImageItem;
import app.fragments2.BasicModernListFragment;
import app.video.VideoPlayerView;
import util.log.LogHelper;

import java.util.LinkedHashMap;

public class VideoHolderCache {

    private final LogHelper.TagBuilder logger = LogHelper.create("VideoHolderCache");
    /**
     * Keyed by the index passed to getOrCreate; nothing in this class removes entries.
     */
    private final LinkedHashMap<Integer, VideoPlayerView> videoViews = new LinkedHashMap<>();

    @Nullable
    public synchronized VideoPlayerView getOrCreate(ViewGroup parent, ImageItem item, int index) {
        VideoPlayerView result = videoViews.get(index);

        if (result == null) {
            try {
                result = new VideoPlayerView(parent.getContext());
                result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                result.setGravity(VideoPlayerView.ScaleType.centerCrop);
                // Looping follows the item, and sound is off for every player.
                result.setIsLoop(item.isLooping());
                result.setSound(false);
                result.setPathOrUrl(item.imageUrl);
                parent.addView(result);

            } catch (Exception e) {
                // discard the partially configured view
                if (result != null) {
                    try {
                        result.release();
                    } catch (Exception ignored) {
                        // intentional-empty
                    }
                }
                result = null;
            }

            if (result != null) {
                videoViews.put(index, result);
            }
        } else {
            // Same rule as for a new view: a player has only one parent, so it is detached from
            // another container, and the target is emptied before the player is added.
            final View currentParent = (ViewGroup) result.getParent();

            if (currentParent == null) {
                parent.removeAllViews();
                parent.addView(result);
            } else {
                if (currentParent != parent) {
                    ((ViewGroup) currentParent).removeView(result);
                    parent.removeAllViews();
                    parent.addView(result);
                }
            }
        }

        return result;
    }

    public synchronized void pauseAll() {
        for (VideoPlayerView videoPlayerView : videoViews.values()) {
            try {
                if (videoPlayerView != null) {
                    videoPlayerView.pause();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
    }

    public synchronized void resumeAll() {
        for (VideoPlayerView videoPlayerView : videoViews.values()) {
            try {
                if (videoPlayerView != null) {
                    videoPlayerView.resume();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
    }

    public synchronized void releaseAll() {
        for (VideoPlayerView videoPlayerView : videoViews.values()) {
            try {
                if (videoPlayerView != null) {
                    videoPlayerView.release();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
    }

    /**
     * The host fragment is accepted but not stored.
     */
    public VideoHolderCache(BasicModernListFragment host) {
    }
}
