package com.raltatia.datacollection.measurement.videotest;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.raltatia.datacollection.utils.Logger;

/**
 * Plays one URL in a MediaPlayer and reports the whole seconds played, once a second, until the
 * playback is finished, completes or fails.
 */
public class VideoPlayerTest {

    final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ProgressListener progressListener;
    private long loadTime;

    // Set and read by VideoTask: the test's video id, what ends the test, and what it measured
    String videoId;
    Runnable endListener;
    int threshold;
    String url;
    long startDelay;
    int seconds;
    int stalls;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Posted again first, so a listener that finishes the playback also stops the polling
            handler.postDelayed(this, 1000);
            onPlayback(player.getCurrentPosition() / 1000);
        }
    };

    public void loadUrl(String url) {
        begin(url);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            startDelay = SystemClock.uptimeMillis() - loadTime;
            handler.postDelayed(poll, 1000);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                onStalled();
            }
            return false;
        });
        player.setOnCompletionListener(mp -> finishPlayback());
        player.setOnErrorListener((mp, what, extra) -> {
            finishPlayback();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.log("VideoPlayerTest", e, "Cannot play ", url);
            finishPlayback();
        }
    }

    // Starts measuring a new playback from this moment
    void begin(String url) {
        release();
        this.url = url;
        loadTime = SystemClock.uptimeMillis();
        startDelay = -1;
        seconds = 0;
        stalls = 0;
    }

    // Progress while playing; the first report of a playback not yet started marks its start
    void onPlayback(int seconds) {
        if (startDelay < 0 && seconds > 0) {
            startDelay = SystemClock.uptimeMillis() - loadTime;
        }
        this.seconds = seconds;
        if (progressListener != null) {
            progressListener.onProgress(seconds);
        }
    }

    public void finishPlayback() {
        release();
        // The test ends once, however many ways its playback stops
        Runnable listener = endListener;
        endListener = null;
        if (listener != null) {
            listener.run();
        }
    }

    private void release() {
        handler.removeCallbacks(poll);
        if (player != null) {
            // Releasing also stops the playback
            player.release();
            player = null;
        }
    }

    public void onStalled() {
        stalls++;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    // A MediaPlayer has no view, so there is nothing to give the id to
    public void setPlayerId(int playerId) {
    }

    public String getVideoId() {
        return videoId;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int seconds);
    }
}
