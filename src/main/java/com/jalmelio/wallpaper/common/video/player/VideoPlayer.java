/*
 * Keeps one MediaPlayer and reuses it for every video. setListener must come before play, because
 * it finds the surface holder and subscribes to its callbacks. play records a pending URL and
 * starts it at once when the surface is valid, otherwise surfaceCreated starts it later. start
 * resets the player and prepares it asynchronously, and onPrepared begins playback. The prepared
 * and surfaceReady flags gate every control call and display hand-off, and MediaPlayer events are
 * forwarded to the listener.
 */
package com.jalmelio.wallpaper.common.video.player;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalmelio.wallpaper.R;

/**
 * Plays one video at a time with Android's MediaPlayer into the SurfaceView R.id.video_view of the listener's view
 * (or of the activity, when the listener is no view). A play waits for that surface to exist.
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    /**
     * What the player tells its host view.
     */
    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        /** The stream stalls and is buffering. */
        void onBuffering();

        /** The first frame is on screen: covers and controls over the video can go. */
        void hideOverlay();

        void onDownloadReady();
    }

    private final Activity activity;
    private PlayerListener listener;
    private SurfaceHolder holder;
    /**
     * Set from the holder in setListener, then kept current by surfaceCreated and
     * surfaceDestroyed; play consults it to start now or defer.
     */
    private boolean surfaceReady;
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next reset, stop or release, so resume, pause and stop
     * reach MediaPlayer only once preparation has finished.
     */
    private boolean prepared;
    /**
     * URL waiting for a valid surface; start, stop and release clear it, so a surface created
     * afterwards starts nothing stale.
     */
    private String pendingUrl;

    public VideoPlayer(Activity activity) {
        this.activity = activity;
        // Volume keys in this activity adjust the music stream, the same stream start assigns to
        // the player.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
        // A listener that is itself a View is searched for the surface; any other listener falls
        // back to the activity's decor view.
        View root = listener instanceof View ? (View) listener : activity.getWindow().getDecorView();
        holder = ((SurfaceView) root.findViewById(R.id.video_view)).getHolder();
        holder.addCallback(this);
        // The surface may already exist when the callback is added, so readiness is read directly
        // instead of only waiting for surfaceCreated.
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
    }

    /**
     * Calling play twice before the surface exists keeps only the second URL.
     */
    public void play(String url) {
        pendingUrl = url;
        if (surfaceReady) {
            start();
        }
    }

    private void start() {
        String url = pendingUrl;
        pendingUrl = null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        // reset returns a reused player to the idle state, so setDataSource is accepted again
        // after an earlier video.
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup failure is reported as completion, so the host moves on as if the video
            // had ended.
            listener.onCompletion();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * prepared is cleared because a stopped MediaPlayer must be prepared again; otherwise resume
     * would call start on it.
     */
    public void stop() {
        pendingUrl = null;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    /**
     * After this the next start builds a fresh MediaPlayer, and surface events no longer reach
     * this object.
     */
    public void release() {
        pendingUrl = null;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        listener.onPrepared();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.hideOverlay();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onBuffering();
        }
        // Returning false leaves the info event marked as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onCompletion();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (pendingUrl != null) {
            // A deferred play starts now; otherwise an existing player regains the recreated
            // surface and keeps its playback state.
            start();
        } else if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Detaches the display so the player never draws into a destroyed surface; playback
            // itself is not paused.
            mediaPlayer.setDisplay(null);
        }
    }
}
