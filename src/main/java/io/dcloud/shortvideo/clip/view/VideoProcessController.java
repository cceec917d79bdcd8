package io.dcloud.shortvideo.clip.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Runs the editor's cut through the recorder's transcoding task, which reports progress and maps
 * the transcoder's result codes.
 */
public class VideoProcessController {

    private VideoProcessCallback callback;

    public interface VideoProcessCallback extends io.dcloud.shortvideo.record.utils.VideoProcessController.VideoProcessCallback {
        void onVideoSnapshotSuccess(Bitmap bitmap);
        void onVideoSnapshotFailed(int errorCode);
    }

    public VideoProcessController(Context context, VideoProcessCallback callback) {
        this.callback = callback;
    }

    /**
     * A task runs once, so each cut gets a new one. There is no mix audio.
     */
    public void startCombination(VideoProcessOptions options) {
        new io.dcloud.shortvideo.record.utils.VideoProcessController(callback)
                .execute(options.getSource(), options.getOutputFilePara(), null, options.getTimeCut());
    }
}
