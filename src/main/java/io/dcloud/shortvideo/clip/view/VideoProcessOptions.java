/*
 * Holds the transcoder's three parameter objects for one cut. Each one starts empty and can be
 * replaced through its setter. Only the source is filled in here. The time cut and the output are
 * left for the caller to fill, and VideoProcessController.startCombination reads all three back.
 */
package io.dcloud.shortvideo.clip.view;

import com.netease.transcoding.TranscodingAPI;

/**
 * The transcoder's parts of one cut: source, time cut and output. The source starts from the
 * capture options' file.
 */
public class VideoProcessOptions {

    private TranscodingAPI.TranSource source = new TranscodingAPI.TranSource();
    private TranscodingAPI.TranTimeCut timeCut = new TranscodingAPI.TranTimeCut();
    private TranscodingAPI.TranOut outputFilePara = new TranscodingAPI.TranOut();

    public VideoProcessOptions(MediaCaptureOptions options) {
        // The source is a one-element array holding the capture options' single file.
        source.setFilePaths(new String[] { options.mFilePath });
    }

    public TranscodingAPI.TranSource getSource() {
        return source;
    }

    public void setSource(TranscodingAPI.TranSource source) {
        this.source = source;
    }

    public TranscodingAPI.TranTimeCut getTimeCut() {
        return timeCut;
    }

    public void setTimeCut(TranscodingAPI.TranTimeCut timeCut) {
        this.timeCut = timeCut;
    }

    public TranscodingAPI.TranOut getOutputFilePara() {
        return outputFilePara;
    }

    public void setOutputFilePara(TranscodingAPI.TranOut outputFilePara) {
        this.outputFilePara = outputFilePara;
    }
}
