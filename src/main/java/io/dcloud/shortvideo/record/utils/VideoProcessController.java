/*
 * Runs a transcoding job on an AsyncTask worker thread and reports back through the callback given
 * at construction. The caller executes it with a source, an output, a mix-audio slot and an
 * optional time cut. doInBackground builds the parameters, routes native progress into
 * publishProgress and returns the native result code. On the main thread, progress goes to the
 * callback and the final code is turned into success or a failure message.
 */
package io.dcloud.shortvideo.record.utils;

import android.os.AsyncTask;

import com.netease.transcoding.TranscodingAPI;
import com.netease.transcoding.TranscodingNative;

public class VideoProcessController extends AsyncTask<Object, Integer, Integer> {
    /**
     * Not null-checked, so a null callback throws on the first progress or result report.
     */
    private VideoProcessCallback callback;


    public interface VideoProcessCallback {
        void onVideoProcessSuccess();
        void onVideoProcessFailed(int resultCode, String message);
        void onVideoProcessUpdate(int progress,int total);
    }

    public VideoProcessController(VideoProcessCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

    }


    /**
     * Expects params as source, output, then mix audio, then an optional time cut. The third slot
     * must be present but may be null; fewer than three arguments throws, and wrong types fail at
     * the casts.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        TranscodingAPI.TranscodePara tPara = new TranscodingAPI.TranscodePara();
        TranscodingAPI.TranSource tSrc = (TranscodingAPI.TranSource)(params[0]);
        TranscodingAPI.TranOut tOut = (TranscodingAPI.TranOut)(params[1]);
        tPara.setSource(tSrc);
        if (params[2] != null) {
            tPara.setMixAudio((TranscodingAPI.TranMixAudio)(params[2]));
        }
        if (params.length > 3 && params[3] != null) {
            tPara.setTimeCut((TranscodingAPI.TranTimeCut)(params[3]));
        }
        tPara.setOut(tOut);
        // The native callback runs on the worker thread, and publishProgress hands the pair to
        // onProgressUpdate on the main thread as values[0] and values[1].
        tPara.getOut().setCallBack(new TranscodingNative.NativeCallBack() {
            @Override
            public void progress(int progress, int total) {
                publishProgress(progress, total);
            }
        });
        // This code reaches onPostExecute only if the task was not cancelled; otherwise AsyncTask
        // calls onCancelled instead.
        return TranscodingAPI.getInstance().VODProcess(tPara);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Updates that are still queued after a cancel are dropped, so the callback hears nothing
        // more about that job.
        if(this.isCancelled()) {
            return;
        }

        int progress = values[0];
        int total = values[1];
        // Out-of-range reports are filtered out: 100 of 100 is forwarded, 120 of 100 is not.
        if ( progress <= total) {
            callback.onVideoProcessUpdate(progress, total);
        }
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        // Only the listed result codes are failures; any other code counts as success.
        String errorMes = null;
        switch (resultCode) {
        case 1:
            errorMes = "init error";
            break;
        case 9:
            errorMes = "The original file has no video or audio";
            break;
        case 5:
            errorMes = "The input file is empty";
            break;
        case 11:
            errorMes = "Media files are not supported, or parameters are set wrong";
            break;
        case 6:
            errorMes = "Please check the address of the target file or the SD card permissions";
            break;
        case 8:
            errorMes = "Failure of original file parsing";
            break;
        case 10:
            errorMes = "Mixed file parsing failure";
            break;
        case 7:
            errorMes = "Not finished last time";
            break;
        default:
            break;
        }
        // For example, code 6 gives a failure with the target-path message, while code 0 or 3
        // falls to default and reports success.
        if (errorMes == null) {
            callback.onVideoProcessSuccess();
        } else {
            callback.onVideoProcessFailed(resultCode, errorMes);
        }

    }

    /**
     * Cancelling reports neither success nor failure to the callback.
     */
    @Override
    protected void onCancelled() {
    }

}
