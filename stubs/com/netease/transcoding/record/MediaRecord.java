/*
 * Stand-in for the short-video SDK's camera recorder (a device, not served). It keeps the settings
 * it is given, writes one small segment file per startRecord and reports to its MessageHandler:
 * 5 when recording starts, 6 when it stops, 7 after a camera switch, 1 when a segment can't be
 * written. Music is only tracked, not played.
 */
package com.netease.transcoding.record;

import android.content.Context;
import android.text.TextUtils;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecord {
    public enum VideoQuality { MEDIUM, HIGH, SUPER, SUPER_HIGH }

    public static class MediaRecordPara {
        private MessageHandler handler;

        public void setAppKey(String appKey) {
        }

        public void setContext(Context context) {
        }

        public void setMessageHandler(MessageHandler handler) {
            this.handler = handler;
        }
    }

    public static final int MAX_ZOOM = 10;

    private final MessageHandler handler;
    private VideoQuality quality = VideoQuality.MEDIUM;
    private boolean front;
    private VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    private float filterStrength;
    private int beautyLevel;
    private int exposureCompensation;
    private int zoom;
    private float[] focus;
    private String recordingPath;
    private String musicPath;
    private boolean musicPlaying;
    private int musicPosition;

    public MediaRecord(MediaRecordPara para) {
        handler = para.handler;
    }

    /**
     * Only keeps the facing and quality and hands itself to the view; this stub opens no camera
     * and draws no preview, unlike the SDK.
     */
    public void startVideoPreview(NeteaseView view, boolean front, VideoQuality quality, boolean fullScreen) {
        view.setPreviewSource(this);
        this.front = front;
        this.quality = quality;
    }

    public void stopVideoPreview() {
    }

    public void destroyVideoPreview() {
    }

    public void unInit() {
        stopRecord();
        stopPlayMusic();
    }

    public void changeCaptureFormat(VideoQuality quality, boolean restart) {
        this.quality = quality;
    }

    public boolean startRecord(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(String.format("%s camera, %s, filter %s%n", front ? "front" : "back", quality, filterType).getBytes());
        } catch (IOException e) {
            handler.handleMessage(1, null);
            return false;
        }
        recordingPath = path;
        handler.handleMessage(5, null);
        return true;
    }

    public void stopRecord() {
        if (recordingPath != null) {
            recordingPath = null;
            handler.handleMessage(6, null);
        }
    }

    public void startCapture() {
    }

    public void switchCamera() {
        front = !front;
        handler.handleMessage(7, null);
    }

    public void setCameraFlashPara(boolean on) {
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = value;
    }

    /**
     * A fixed 10 here, whatever the device; the SDK reports the camera's own zoom range.
     */
    public int getCameraMaxZoomValue() {
        return MAX_ZOOM;
    }

    public int getCameraZoomValue() {
        return zoom;
    }

    public void setCameraZoomPara(int value) {
        zoom = Math.max(0, Math.min(value, MAX_ZOOM));
    }

    public void setCameraFocus(float x, float y, int size) {
        focus = new float[]{x, y};
    }

    public void setMusicVolume(float volume) {
    }

    public boolean startPlayMusic(String path, boolean loop) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        musicPath = path;
        musicPosition = 0;
        musicPlaying = true;
        return true;
    }

    public boolean resumePlayMusic() {
        musicPlaying = musicPath != null;
        return musicPlaying;
    }

    public void pausePlayMusic() {
        musicPlaying = false;
    }

    public void stopPlayMusic() {
        musicPath = null;
        musicPlaying = false;
    }

    /**
     * Stays at 0 or the last seek in this stub, since nothing plays; in the SDK it follows
     * playback.
     */
    public int getMusicCurrentPosition() {
        return musicPosition;
    }

    public void musicSeekTo(int position) {
        musicPosition = position;
    }

    // What the device was told, for the page's tests.
    public boolean isFrontCamera() {
        return front;
    }

    public VideoEffect.FilterType getFilterType() {
        return filterType;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public float[] getFocus() {
        return focus;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }
}
