package io.dcloud.shortvideo.clip.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes thumbnails of a video off the main thread and hands each one, then all of them, back on
 * the main thread.
 */
public class SnapShotHelper {

    private static SnapShotHelper helper;

    public interface SnapShotCallback {
        void onSnapShotSuccess(List<Bitmap> bitmaps);

        /** index counts from 0 of total frames; bitmap is null where the video has no frame. */
        void onSnapProcess(Bitmap bitmap, int total, int index);
    }

    public static synchronized SnapShotHelper getInstance() {
        if (helper == null) {
            helper = new SnapShotHelper();
        }
        return helper;
    }

    /**
     * One frame every intervalMs from startMs until totalMs, each scaled to width x height. The
     * count is rounded, so an interval of totalMs / n gives n frames despite float error.
     */
    public void snapshoot(final String path, final float startMs, final float intervalMs, final long totalMs,
                          final int width, final int height, final SnapShotCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int total = intervalMs > 0 ? Math.round((totalMs - startMs) / intervalMs) : 0;
                final List<Bitmap> bitmaps = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < total; i++) {
                        long timeUs = (long) ((startMs + i * intervalMs) * 1000);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        final Bitmap thumb = frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
                        final int index = i;
                        bitmaps.add(thumb);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSnapProcess(thumb, total, index);
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // The frames taken before the failure are still handed back.
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSnapShotSuccess(bitmaps);
                    }
                });
            }
        }).start();
    }
}
