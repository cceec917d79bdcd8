/*
 * Stand-in for the hybrid-app runtime's ijkplayer video widget (not served). It decodes nothing:
 * the duration comes from MediaMetadataRetriever, the clock is the main looper's, info 334 is
 * reported once it starts a new source and 336 when playback reaches the end.
 */
package io.dcloud.media.video.ijkplayer.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnInfoListener infoListener;
    private String path;
    private boolean newSource;
    private boolean playing;
    private int duration;
    private int position;
    private long startedAt;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = 0;
            info(336);
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
        newSource = true;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Integer.parseInt(value);
            retriever.release();
        } catch (IOException | RuntimeException e) {
            duration = 0;
        }
    }

    public void start() {
        if (path == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(end, duration - position);
        if (newSource) {
            newSource = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    info(334);
                }
            });
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    public void seekTo(int msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        pause();
        path = null;
        position = 0;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing here; ijkplayer's sample view picks a surface or texture render view by this
     * value.
     */
    public void setRender(int render) {
    }

    /**
     * Empty here; ijkplayer's sample view reopens the video in resume.
     */
    public void resume() {
    }

    private void info(int what) {
        if (infoListener != null) {
            // The listener gets a null player and extra 0, where ijkplayer passes the player and
            // its extra value.
            infoListener.onInfo(null, what, 0);
        }
    }
}
