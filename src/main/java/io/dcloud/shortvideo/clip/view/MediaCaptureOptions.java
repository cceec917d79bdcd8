/*
 * Serializable bundle of public, mutable capture settings with defaults: 720x1280 output at 30
 * fps, front camera, file type 1, HD resolution type and a 10,000,000 bitrate.
 */
package io.dcloud.shortvideo.clip.view;

import java.io.Serializable;

public class MediaCaptureOptions implements Serializable{

    //输出视频宽高,帧率
    public int mVideoPreviewWidth = 720;
    public int mVideoPreviewHeight = 1280;
    public int mVideoPreviewFrameRate = 30;

    //视频保存路径
    public String mFilePath = "/sdcard/media.mp4";

    //是否使用前置摄像头，缺省为true，即使用前置摄像头
    public boolean cameraPosition = true;

    //视频文件类型，缺省为mp4
    public int mFileType = 1;

    public int bitrate = 10000 * 1000;//1s 10M

    public ResolutionType  resolutionType = ResolutionType.HD;

}
