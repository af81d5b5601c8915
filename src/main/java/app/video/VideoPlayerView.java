/*
 * Plays one video file or URL through a MediaPlayer that draws onto the Surface of a full-size
 * TextureView. A player is built only when both a path and a surface exist. setPathOrUrl opens at
 * once if the surface is already there; otherwise onSurfaceTextureAvailable opens it later. Loop
 * and sound are stored and applied both to the live player and to each new one. The prepared
 * callback sets ready, starts playback and forwards to the caller's listener, and pause and resume
 * act only after that. Destroying the texture releases the player and the surface.
 */
package app.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Plays one video (a feed tile) on a texture, muted or with sound, looping or once.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        centerCrop, fitXY
    }

    private final TextureView texture;
    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;
    private Surface surface;
    private String path;
    private boolean loop;
    private boolean sound;
    private boolean ready;
    /**
     * Read only in open, so a change takes effect the next time a player is built, for example
     * after another setPathOrUrl.
     */
    private ScaleType scaleType = ScaleType.fitXY;

    public VideoPlayerView(@NonNull Context context) {
        super(context);
        texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGravity(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
        // Applied to the live player so the change needs no reopen; a later player picks it up in
        // open.
        if (player != null) player.setLooping(loop);
    }

    public void setSound(boolean sound) {
        this.sound = sound;
        if (player != null) applyVolume();
    }

    public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Starts the video once the texture is there; a new path replaces the one playing.
     */
    public void setPathOrUrl(@Nullable String path) {
        this.path = path;
        // Any current player is freed before the new path opens; a null path simply stops
        // playback.
        release();
        // Without a surface, opening waits for onSurfaceTextureAvailable, which reads the stored
        // path.
        if (surface != null) open();
    }

    public void pause() {
        // The ready check keeps these calls away from a player whose asynchronous prepare has not
        // finished.
        if (player != null && ready && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null && ready && !player.isPlaying()) player.start();
    }

    public void release() {
        // Cleared first, so pause and resume ignore the player from now on.
        ready = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void open() {
        // With no path, no player is created and player stays null.
        if (path == null) return;
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setLooping(loop);
            applyVolume();
            // The listener is set before prepareAsync so the prepared callback cannot be missed.
            player.setOnPreparedListener(mp -> {
                ready = true;
                mp.start();
                if (preparedListener != null) preparedListener.onPrepared(mp);
            });
            player.setDataSource(path);
            // Only centerCrop changes the scaling mode; fitXY keeps the player's default.
            if (scaleType == ScaleType.centerCrop) {
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // If any setup step throws, for example setDataSource on an unreadable path, the
            // half-built player is released, leaving player null and ready false.
            release();
        }
    }

    private void applyVolume() {
        // Muting uses volume 0 on both channels, so the video keeps playing silently; true gives
        // full volume 1.
        float volume = sound ? 1f : 0f;
        player.setVolume(volume, volume);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        // The surface is kept so that a later setPathOrUrl can open immediately.
        surface = new Surface(texture);
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        release();
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
