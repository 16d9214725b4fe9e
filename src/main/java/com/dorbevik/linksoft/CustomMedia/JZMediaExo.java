/*
 * Adapts ExoPlayer 2 to the Jiaozi media interface so a Jzvd view can drive it as it would a
 * MediaPlayer. prepare builds a fresh player bound to the main looper, gives it the saved
 * TextureView surface and starts a half-second poll of the buffered percentage. Player.Listener
 * callbacks are turned into the MediaPlayer-style onPrepared, onInfo, onCompletion, onError and
 * onSeekComplete calls that Jzvd expects. Each report is posted through report, which drops it if
 * the player has since been released or replaced. The static SAVED_SURFACE is shared with the
 * surface-texture callbacks: the first available texture triggers prepare, and release clears it.
 */
package com.dorbevik.linksoft.CustomMedia;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

/**
 * Jiaozi media interface on ExoPlayer 2. The player's application looper is the main looper:
 * every player call and listener callback runs there (Jzvd calls us from it anyway), calls from
 * other threads are posted to {@code handler}. ExoPlayer loads and decodes on its own thread.
 */
public class JZMediaExo extends JZMediaInterface implements Player.Listener {

    // MediaPlayer info/error codes that Jzvd.onInfo / onError understand
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Null before prepare and after releasePlayer; report compares against it to tell a current
     * event from a stale one.
     */
    private ExoPlayer player;
    private Surface surface;
    /**
     * Marks whether the first READY was already reported, so that READY after a rebuffer is told
     * apart from READY after loading.
     */
    private boolean prepared;
    /**
     * Set only between a BUFFERING start and the next READY, so each start and end reach Jzvd
     * exactly once.
     */
    private boolean buffering;
    /**
     * -1 is never a percentage, so the first poll after prepare always reports, even when that
     * value is 0.
     */
    private int lastBufferPercent = -1;

    // ExoPlayer has no buffering-update callback, so poll the buffered percentage
    private final Runnable bufferTicker = new Runnable() {
        @Override
        public void run() {
            // The poll ends by itself once the player is gone; releasePlayer also removes any
            // pending post.
            if (player == null) return;
            int percent = player.getBufferedPercentage();
            if (percent != lastBufferPercent) {
                lastBufferPercent = percent;
                jzvd.setBufferProgress(percent);
            }
            // Reposts itself every 500 ms until releasePlayer removes it from the handler.
            handler.postDelayed(this, 500);
        }
    };

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
        // The inherited handler is bound to the main looper, the same looper the player is built
        // with, so posted work and player calls share one thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void onPlayerThread(Runnable r) {
        // Runs inline when already on the main thread, so Jzvd's usual calls take effect at once;
        // otherwise the call is posted in order behind earlier work.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    // report to Jzvd on the next main-loop turn, only if this player is still the current one
    private void report(Runnable r) {
        // The player is captured when the event is queued. If prepare or release swaps the field
        // before the post runs, the check below drops the event.
        final ExoPlayer p = player;
        handler.post(() -> {
            if (p != null && p == player) r.run();
        });
    }

    @Override
    public void prepare() {
        onPlayerThread(() -> {
            // Frees any earlier player, its surface and the flags first, so calling prepare twice
            // neither leaks a player nor carries over prepared or buffering.
            releasePlayer();
            player = new ExoPlayer.Builder(jzvd.getContext().getApplicationContext())
                    .setLooper(Looper.getMainLooper()).build();
            player.addListener(this);
            // With REPEAT_MODE_ONE the player restarts the item instead of entering STATE_ENDED,
            // so onCompletion is not reported while looping.
            player.setRepeatMode(jzvd.jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            player.setMediaItem(MediaItem.fromUri(jzvd.jzDataSource.getCurrentUrl().toString()));
            // Without a saved texture the player prepares with no video output, and a surface can
            // be attached later through setSurface.
            if (SAVED_SURFACE != null) {
                surface = new Surface(SAVED_SURFACE);
                player.setVideoSurface(surface);
            }
            player.prepare();
            // Posted after prepare, so the first poll runs on a later main-loop turn.
            handler.post(bufferTicker);
        });
    }

    @Override
    public void start() {
        onPlayerThread(() -> { if (player != null) player.play(); });
    }

    @Override
    public void pause() {
        onPlayerThread(() -> { if (player != null) player.pause(); });
    }

    @Override
    public boolean isPlaying() {
        // True only when play was requested and the player is READY or BUFFERING; IDLE and ENDED
        // count as not playing even with play-when-ready set.
        if (player == null) return false;
        int state = player.getPlaybackState();
        return player.getPlayWhenReady() && (state == Player.STATE_READY || state == Player.STATE_BUFFERING);
    }

    @Override
    public void seekTo(long time) {
        onPlayerThread(() -> { if (player != null) player.seekTo(time); });
    }

    @Override
    public void release() {
        onPlayerThread(() -> {
            // Nothing is cleared when no player exists, so SAVED_SURFACE survives a release that
            // has nothing to release.
            if (player == null) return;
            // Clearing the saved texture makes the next onSurfaceTextureAvailable store the new
            // texture and call prepare again.
            SAVED_SURFACE = null;
            releasePlayer();
        });
    }

    private void releasePlayer() {
        handler.removeCallbacks(bufferTicker);
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        // Only the Surface created in prepare is owned and released here; a surface passed to
        // setSurface is not kept in this field.
        if (surface != null) surface.release();
        surface = null;
        prepared = buffering = false;
        lastBufferPercent = -1;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        // TIME_UNSET while the duration is unknown, such as before preparation, becomes 0, the
        // value Jzvd gets for no player.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has a single volume, so the two channels are averaged: left 1.0 and right 0.0
        // give 0.5.
        onPlayerThread(() -> { if (player != null) player.setVolume((leftVolume + rightVolume) / 2f); });
    }

    @Override
    public void setSpeed(float speed) {
        onPlayerThread(() -> { if (player != null) player.setPlaybackParameters(new PlaybackParameters(speed)); });
    }

    @Override
    public void setSurface(Surface newSurface) {
        // The field surface is left unchanged, so releasePlayer still releases only the one built
        // from SAVED_SURFACE.
        onPlayerThread(() -> { if (player != null) player.setVideoSurface(newSurface); });
    }

    // ---- Player.Listener, called on the main looper ----

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            // Buffering before the first READY is the initial load and is not reported as a
            // buffering start.
            if (prepared && !buffering) {
                buffering = true;
                report(() -> jzvd.onInfo(MEDIA_INFO_BUFFERING_START, 0));
            }
        } else if (state == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                // The first READY of each player, counted from the last releasePlayer, becomes
                // onPrepared.
                report(() -> jzvd.onPrepared());
            } else if (buffering) {
                buffering = false;
                report(() -> jzvd.onInfo(MEDIA_INFO_BUFFERING_END, 0));
            }
        } else if (state == Player.STATE_ENDED) {
            // Reported each time the state enters ENDED, without a flag guarding it.
            report(() -> jzvd.onCompletion());
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        report(() -> jzvd.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0));
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The generic MediaPlayer error is the "what" value, and ExoPlayer's own error code is
        // passed as "extra".
        report(() -> jzvd.onError(MEDIA_ERROR_UNKNOWN, error.errorCode));
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        // A size with zero width or height is not passed on, so Jzvd never gets a 0 dimension.
        if (size.width > 0 && size.height > 0) {
            report(() -> jzvd.onVideoSizeChanged(size.width, size.height));
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only user seeks end in onSeekComplete; discontinuities from other causes, such as auto
        // transitions, are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            report(() -> jzvd.onSeekComplete());
        }
    }

    // ---- TextureView.SurfaceTextureListener, same as JZMediaSystem ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is kept in SAVED_SURFACE and starts playback. A later texture, from a
        // new TextureView, is swapped for the saved one so the running video keeps its output.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false stops the TextureView from releasing the texture, which keeps
        // SAVED_SURFACE usable when it is reattached.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
}
