package io.dcloud.shortvideo.upload;

import com.netease.cloud.nos.android.core.CallRet;

/**
 * Callbacks of NOSUpload. They run on the thread that does the work, not on the main thread.
 */
public class NOSUploadHandler {

    public interface UploadInitCallback {
        void onSuccess(String token, String bucket, String object);
        void onFail(int code, String message);
    }

    public interface UploadCallback {
        void onUploadContextCreate(String oldUploadContext, String newUploadContext);
        void onProcess(long current, long total);
        void onSuccess(CallRet ret);
        void onFailure(CallRet ret);
        void onCanceled(CallRet ret);
    }
}
