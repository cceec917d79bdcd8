/*
 * Uploads a local file named by the webview's script side to NOS storage in two phases, then
 * reports the result to a JS callback. upLoad resolves the path, applies accelerator settings and
 * app credentials to the NOSUpload object, then asks for an upload token, bucket and object name.
 * The init callbacks only save those values in fields and post a message to mHandler. The handler
 * either reports the init error or starts a worker thread that resumes or begins the HTTP upload.
 * The executor field is what cancel() acts on, and each final upload callback sets it back to
 * null.
 */
package io.dcloud.shortvideo.upload;

import android.os.Handler;
import android.os.Message;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.JSUtil;

import java.io.File;

import org.json.JSONObject;

public class UpLoadMgr {
    /**
     * Null until upLoad gets past the file-exists check.
     */
    private NOSUpload nosUpload;
    private String callbackId;
    private IWebview pwebview;
    /**
     * mNosToken, mBucket and mObject are written by the init success callback before
     * MSG_INIT_SUCCESS is posted, and the worker thread reads them.
     */
    private String mNosToken;
    private String mBucket,mObject;
    private File mFile;
    private AcceleratorConfig acceleratorConf;
    /**
     * Non-null only from when putFileByHttp returns until a final callback runs.
     */
    private NOSUpload.UploadExecutor executor;

    public UpLoadMgr(String callbackId, IWebview pwebview){
        this.callbackId = callbackId;
        this.pwebview = pwebview;
    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * this manager, and init results are handled there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_FAIL: {
                    // arg1 carries the error code and obj the message; JSONObject.quote adds
                    // quotes and escapes, so code 500 with message bad gives
                    // {"code":500,"message":"bad"}.
                    execCallBack(callbackId, String.format("{\"code\":%d,\"message\":%s}",msg.arg1,JSONObject.quote((String)msg.obj)), JSUtil.ERROR, pwebview);
                }break;
                case  MSG_INIT_SUCCESS: {
                    // The upload runs on its own thread because executor.join() blocks until the
                    // transfer ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A context saved for this file by an earlier partial upload lets the
                            // transfer resume instead of restarting.
                            String uploadContext = nosUpload.getUploadContext(mFile);
                            // an empty stored context means a fresh upload
                            if(uploadContext == null || uploadContext.equals("")){
                                uploadContext = null;
                            }
                            try {
                                executor = nosUpload.putFileByHttp(mFile, uploadContext, mBucket, mObject, mNosToken, new NOSUploadHandler.UploadCallback() {
                                    @Override
                                    public void onUploadContextCreate(String oldUploadContext, String newUploadContext) {
                                        // Saved per file so a later upLoad of the same file can
                                        // pick up from this point.
                                        nosUpload.setUploadContext(mFile, newUploadContext);
                                    }
                                    @Override
                                    public void onProcess(long current, long total) {
                                        Logger.e("上传进度"+current+"/"+total);
                                    }

                                    @Override
                                    public void onSuccess(CallRet ret) {
                                        executor = null;
                                        // Storing an empty string marks the file as done, so the
                                        // next upload of it takes the fresh-upload path above.
                                        nosUpload.setUploadContext(mFile, "");
                                        String url = "http://nos.netease.com/" + mBucket + "/" + mObject;
                                        execCallBack(callbackId, "{\"filename\":\""+ret.getFileParam()+ "\",\"url\":\"" + url + "\"}", JSUtil.OK, pwebview);
                                    }

                                    @Override
                                    public void onFailure(CallRet ret) {
                                        executor = null;
                                        // The failure result carries only the HTTP code from
                                        // CallRet, with no message.
                                        execCallBack(callbackId,"{\"code\":" + ret.getHttpCode()+"}", JSUtil.ERROR, pwebview);
                                    }

                                    @Override
                                    public void onCanceled(CallRet ret) {
                                        executor = null;
                                        execCallBack(callbackId, "canceled", JSUtil.ERROR, pwebview);
                                    }
                                });
                                // Keeps this worker thread waiting until a success, failure or
                                // cancel callback has run.
                                executor.join();
                            } catch (InvalidParameterException e) {
                                e.printStackTrace();
                                // Parameters that putFileByHttp rejects are reported with code -1
                                // and the exception message.
                                execCallBack(callbackId, "{\"code\":-1,\"message\":" + JSONObject.quote(e.getMessage()) + "}", JSUtil.ERROR, pwebview);
                            }
                        }
                    }).start();
                }break;
            }
            return false;
        }
    });
    /**
     * msg what for handler
     */
    public static final int MSG_INIT_SUCCESS = 0;
    public static final int MSG_INIT_FAIL = 1;
    public static final int MSG_QUERYVIDEO_SUCCESS = 2;
    public static final int MSG_QUERYVIDEO_FAIL = 3;
    //---------文件上传

    /**
     * 上传文件
     * @param jsonObject
     */
    public void upLoad(JSONObject jsonObject){
        String filePath = jsonObject.optString("filename");
        // The filename is resolved against the page's full URL, so relative paths work.
        String file = pwebview.obtainApp().convert2AbsFullPath(pwebview.obtainFullUrl(),filePath);
        File f = new File(file);
        if(!f.exists()){
            // A missing file is reported at once with code 20010, and nothing else is set up.
            execCallBack(callbackId, "{\"code\":20010,\"message\":\"file not found\"}", JSUtil.ERROR, pwebview);
            return;
        }
        String userFilename = jsonObject.optString("userFilename");
        // Missing numeric options become -1 and missing strings become "", except userDefInfo,
        // which stays null when absent.
        int typeId = jsonObject.optInt("typeId",-1);
        int presetId = jsonObject.optInt("presetId",-1);
        String description = jsonObject.optString("description");
        int wattermarkId = jsonObject.optInt("wattermarkId",-1);
        String uploadCallbackUrl = jsonObject.optString("uploadCallbackUrl");
        String presetCallbackUrl = jsonObject.optString("presetCallbackUrl");
        String userDefInfo = jsonObject.optString("userDefInfo",null);
        // A new accelerator config is built and filled with defaults on each call, before it is
        // passed to nosUpload.
        acceleratorConf = new AcceleratorConfig();
        loadDefaultAcceleratorConf();
        mFile = f;
        nosUpload = NOSUpload.getInstance(pwebview.getContext());
        nosUpload.setAcceleratorConfig(acceleratorConf);
        NOSUpload.Config config = new NOSUpload.Config();
        config.appKey = jsonObject.optString("appKey");
        config.accid = jsonObject.optString("appAccid");
        config.token = jsonObject.optString("appToken");
        nosUpload.setConfig(config);
        // Only the file's name, not its path, is sent to init. Both callbacks post to mHandler
        // instead of acting directly.
        nosUpload.fileUploadInit(mFile.getName(), userFilename,typeId,presetId,uploadCallbackUrl,presetCallbackUrl,description,wattermarkId,userDefInfo,
                new NOSUploadHandler.UploadInitCallback() {
                    @Override
                    public void onSuccess(String token,String bucketname, String objectname) {
                        mNosToken = token;
                        mBucket = bucketname;
                        mObject = objectname;
                        Message msg = Message.obtain(mHandler, MSG_INIT_SUCCESS);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(int errorcode, String errorMsg) {
                        Message msg = Message.obtain(mHandler,MSG_INIT_FAIL);
                        msg.arg1 = errorcode;
                        msg.obj = errorMsg;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Has an effect only while an upload is running; the upload's onCanceled then reports
     * "canceled" as an error.
     */
    public void cancel() {
        if(executor != null){
            executor.cancel();
        }
    }

    /**
     * Sets 32 KB chunks, 2 retries per chunk, 10000 and 30000 timeouts, refresh 2*3600 = 7200 and
     * monitor 120*1000 = 120000. If a setter throws, the settings after it are skipped and the
     * upload goes on with the rest.
     */
    private void loadDefaultAcceleratorConf() {
        try {
            acceleratorConf.setChunkSize(32 * 1024);//32KB
            acceleratorConf.setChunkRetryCount(2);
            acceleratorConf.setConnectionTimeout(10000);
            acceleratorConf.setSoTimeout(30000);
            acceleratorConf.setLbsConnectionTimeout(10000);
            acceleratorConf.setLbsSoTimeout(10000);
            acceleratorConf.setRefreshInterval(2 * 3600L);
            acceleratorConf.setMonitorInterval(120 * 1000L);
            acceleratorConf.setMonitorThread(true);
        } catch (InvalidChunkSizeException | InvalidParameterException e) {
        }
    }



    /**
     * Replaces an empty result with "{}", then sends it through JSUtil.execCallback with the
     * trailing flags true and false.
     */
    public void execCallBack(String callbackId , String result, int status, IWebview pwebview){
        if (result == "") {
            result = "{}";
        }
        JSUtil.execCallback(pwebview, callbackId, result, status, true, false);
    }
}
