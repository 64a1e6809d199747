package com.raltatia.datacollection.measurement.videotest;

import com.raltatia.datacollection.measurement.ExtendedTask;
import com.raltatia.datacollection.measurement.speedtest.CompletionListener;

/**
 * Turns one playback of a VideoPlayerTest into a VideoTestResult.
 */
public class VideoTask {

    // Allowed for the playback to start, on top of the seconds it must play
    private static final int START_ALLOWANCE_MS = 30000;

    private final VideoPlayerTest player;
    private final VideoTestResult result;
    private CompletionListener listener;

    public VideoTask(VideoPlayerTest player, VideoTestResult result) {
        this.player = player;
        // No task carries a result yet, so a fresh one is made
        this.result = result != null ? result : new VideoTestResult();
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    // The playback itself is started afterwards by the measurement; its end completes this task
    public void perform(ExtendedTask task) {
        player.videoId = task.getLabel();
        player.endListener = () -> {
            result.put(VideoTestResult.Column.VIDEO_URL, player.url)
                    .put(VideoTestResult.Column.START_DELAY, player.startDelay)
                    .put(VideoTestResult.Column.SECONDS_PLAYED, player.seconds)
                    .put(VideoTestResult.Column.STALL_COUNT, player.stalls);
            player.handler.post(() -> {
                if (listener != null) {
                    listener.onComplete();
                }
            });
        };
    }

    public VideoTestResult getResult() {
        return result;
    }

    public int getTimeout() {
        return player.threshold * 1000 + START_ALLOWANCE_MS;
    }
}
