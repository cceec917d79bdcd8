/*
 * Stand-in for the short-video SDK's transcoder (a media engine, not served). VODProcess decodes
 * nothing: it writes its inputs one after another into the output, then the mix file when one is
 * set, reporting progress after each, and returns 0 or the fault's code: 5 a missing or empty
 * input, 10 a missing mix file, 11 a time cut out of range, 6 an output it cannot write.
 */
package com.netease.transcoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TranscodingAPI {
    private static final TranscodingAPI instance = new TranscodingAPI();

    public static TranscodingAPI getInstance() {
        return instance;
    }

    public static class TranSource {
        private String[] filePaths;

        public void setFilePaths(String[] filePaths) {
            this.filePaths = filePaths;
        }

        /**
         * Volume, merge size and fade duration are dropped in this stub, so the output is the same
         * for any of them; the SDK applies them while transcoding.
         */
        public void setAudioVolume(float volume) {
        }

        public void setMergeWidth(int width) {
        }

        public void setMergeHeight(int height) {
        }

        public void setVideoFadeDuration(int duration) {
        }
    }

    public static class TranOut {
        private String filePath;
        private TranscodingNative.NativeCallBack callBack;

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setCallBack(TranscodingNative.NativeCallBack callBack) {
            this.callBack = callBack;
        }
    }

    public static class TranMixAudio {
        private String filePath;

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * The mix volume is ignored too: the mix file's bytes are appended as they are.
         */
        public void setMixVolume(float volume) {
        }
    }

    public static class TranTimeCut {
        private int start;
        private int duration;

        public void setStart(int start) {
            this.start = start;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    public static class TranscodePara {
        private TranSource source;
        private TranOut out;
        private TranMixAudio mixAudio;
        private TranTimeCut timeCut;

        public void setSource(TranSource source) {
            this.source = source;
        }

        public void setOut(TranOut out) {
            this.out = out;
        }

        public TranOut getOut() {
            return out;
        }

        public void setMixAudio(TranMixAudio mixAudio) {
            this.mixAudio = mixAudio;
        }

        public void setTimeCut(TranTimeCut timeCut) {
            this.timeCut = timeCut;
        }
    }

    public int VODProcess(TranscodePara para) {
        String[] paths = para.source.filePaths;
        if (paths == null || paths.length == 0) {
            return 5;
        }
        List<File> inputs = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.length() == 0) {
                return 5;
            }
            inputs.add(file);
        }
        if (para.mixAudio != null) {
            File mix = new File(para.mixAudio.filePath);
            if (!mix.isFile()) {
                return 10;
            }
            inputs.add(mix);
        }
        if (para.timeCut != null && (para.timeCut.start < 0 || para.timeCut.duration <= 0)) {
            return 11;
        }
        File outFile = new File(para.out.filePath);
        outFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(outFile)) {
            for (int i = 0; i < inputs.size(); i++) {
                out.write(Files.readAllBytes(inputs.get(i).toPath()));
                if (para.out.callBack != null) {
                    para.out.callBack.progress(i + 1, inputs.size());
                }
            }
        } catch (IOException e) {
            return 6;
        }
        return 0;
    }
}
