/*
 * Drives a camera recording view for a web page. It places a MediaRecord preview inside the
 * webview frame, applies style settings such as facing, aspect, filter, beauty and exposure, and
 * records video as a series of segment files. Each start or resume writes a new temp segment, and
 * stop merges the list through TranscodingAPI into the output file, reporting progress, success or
 * failure to the page. A 50 ms timer advances the elapsed time while the status is 1 or 2, and a
 * Handler runnable stops recording when the maximum is reached. Events reach JavaScript only for
 * the types registered through addEventListener. The app's pause and resume events pause and
 * resume both recording and background music.
 */
package io.dcloud.shortvideo.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.transcoding.TranscodingAPI;
import com.netease.transcoding.record.MediaRecord;
import com.netease.transcoding.record.MessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaFrameItem;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.ViewRect;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.shortvideo.record.utils.VideoProcessController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortFrameItem extends AdaFrameItem implements ISysEventListener, MessageHandler{
    private IWebview appendWebview;
    private IWebview mWebview;
    private IApp mApp;

    private MediaRecord mMediaRecord;
    private MediaRecordView mainView;
    /**
     * Set true and false by the recorder's messages 5 and 6, and cleared when merging finishes or
     * fails; start, pause and resume act on it.
     */
    private boolean isRecording = false;

    private String filterType ="none";
    private MediaRecord.VideoQuality videoQuality = MediaRecord.VideoQuality.MEDIUM;
    private int beautyLevel = 0;
    private float filterLevel = 0.5f;
    private int exposureLevel = 0;
    private boolean isFront = false;
    /**
     * True only when the aspect is 9:16; passed to startVideoPreview together with facing and
     * quality.
     */
    private boolean isForth = true;
    /**
     * Width and height of the merged output, kept in step with videoQuality by changeFormat;
     * 360x480 matches the default MEDIUM quality.
     */
    private int[] mergeRect = new int[]{360, 480};
    /**
     * Recording limit in milliseconds, used directly as a Handler delay; 0 means no limit.
     */
    private int maximumTime = 0;
    private float audioVolume = 0.5f;
    private String videoOutPutPath = "";
    /**
     * Elapsed recorded milliseconds, advanced by 50 per timer tick and reset to 0 only when
     * merging finishes or fails.
     */
    private int time = 0;
    /**
     * 1 after start, 2 after resume, 3 after pause, and 4 when idle, stopped or after a recorder
     * error; the timer counts only in 1 and 2.
     */
    private int videoStatus = 4;
    /** Whether the app's last pause paused a recording, which its resume then resumes. */
    private boolean pausedByApp = false;
    /**
     * Callback of the latest capture. The bitmap arrives later as message 9, so a second capture
     * before then replaces the first id.
     */
    private String captureCallBackId;
    private VideoProcessController processController;
    private HashMap<String,String> callBackIds;
    /**
     * Segment files of the current recording in recording order, which is also the order in which
     * they are merged.
     */
    private ArrayList<String> videoPathList;
    private String uuid;
    private Handler mHandler = new Handler();
    
    /**
     * Posted with the remaining limit on start and resume; if still recording when it fires, it
     * stops and merges like a page-driven stop.
     */
    private Runnable timeRunnable =new Runnable() {
		
		@Override
		public void run() {
			if(null!=mMediaRecord){
				if(isRecording){
					stopRecording();
					mHandler.removeCallbacks(timeRunnable);
				}
			}
		}
	};

    private Timer timer;
    private TimerTask timerTask;

    private boolean isFlashOn=false;

    private String musicPath = "";
    private float musicVolume;
    /**
     * Music position saved on pause or seek, used to seek after a restart when resuming fails; -1
     * until set.
     */
    private int currentPosition=-1;

    /**
     * Order matters: the style is read before startVideoPreview so that facing and aspect take
     * effect, and the effect setters run after the preview starts, using the style's values. The
     * view is added to the webview with the rect from options before the preview begins.
     */
    protected ShortFrameItem(Context context, IWebview webview, JSONArray options,
                             JSONObject style, String uuid) {
        super(context);
        this.mWebview = webview;
        this.appendWebview = mWebview;
        mApp = mWebview.obtainApp();
        this.uuid = uuid;

        //设置常亮
       appendWebview.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Portrait is locked while the item exists; release restores the USER orientation and
        // clears the keep-screen-on flag.
        appendWebview.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        // Both listeners are removed again in release.
        mApp.registerSysEventListener(this, SysEventType.onResume);
        mApp.registerSysEventListener(this, SysEventType.onPause);
        MediaRecord.MediaRecordPara para = new MediaRecord.MediaRecordPara();
        // The app key is read from the manifest meta-data entry com.netease.nim.appKey.
        para.setAppKey(AndroidResources.getMetaValue("com.netease.nim.appKey"));
        para.setContext(mApp.getActivity().getApplication());
        para.setMessageHandler(this);
        mMediaRecord = new MediaRecord(para);
        mainView = new MediaRecordView(mWebview.getContext(), mMediaRecord);

        setMainView(mainView);
        appendWebview.addFrameItem(this, initFrame(options));
        setStyle(style,false);
        mMediaRecord.startVideoPreview(mainView,isFront,videoQuality,isForth);
        setFilter(filterType);
        setBeautyLevel(beautyLevel);
        setFilterLevel(filterLevel);
        setExposureLevel(exposureLevel);


        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Paused and idle states skip counting, so time holds only recorded milliseconds.
                if(videoStatus==3||videoStatus==4){
                    return;
                }
                time += 50;
                // Example: ticks give 50, 100, 150, 200, 250; a timeupdate goes out at 250, 500,
                // 750 and so on, on every fifth tick.
                if (time % 250 == 0) {
                    String params = String.format(
                            "{\"currentTime\":%d,\"maximum\":%d}",
                            time, maximumTime);
                    execCallBack("timeupdate", params);
                }
            }
        };
        // Scheduled once for the item's life: a TimerTask can't be scheduled twice, so a second
        // recording reuses the running ticks. `stopCounting` cancels it on release.
        timer.schedule(timerTask, 0, 50);

    }

    /**
     * Reads each key with its own default, so a key missing from a later configure resets that
     * setting instead of keeping the old value. With isConfigure true, filter, strength, beauty
     * and exposure apply at once; facing and aspect are only stored and act on the next
     * startVideoPreview.
     */
    public void setStyle(JSONObject style,boolean isConfigure){
         // Any value other than back selects the front camera.
         String facing= style.optString("facing","back");
         if(facing.equals("back")){
             isFront=false;
         }else{
             isFront=true;
         }
        filterType = style.optString("filter","none");
        audioVolume = (float) style.optDouble("volume",0.5);
        filterLevel = (float) style.optDouble("filterStrength",0.5);
        beautyLevel = style.optInt("beautyLevel",0);
        exposureLevel = style.optInt("exposureCompensation",0);
        if(isConfigure){
            setFilter(filterType);
            setFilterLevel(filterLevel);
            setBeautyLevel(beautyLevel);
            setExposureLevel(exposureLevel);
        }
        String aspect = style.optString("aspect","9:16");
        if(aspect.equals("9:16")){
            isForth = true;
        }else{
            isForth = false;
        }
    }

    public void startVideoPreview(){
        if(mMediaRecord!=null){
            mMediaRecord.startVideoPreview(mainView,isFront,videoQuality,isForth);
        }
    }

    /**
     * options holds left, top, width and height as strings. Each is converted against the
     * webview's width or height with the page scale, passing 0 or the full width or height as the
     * fallback. The rect is also recorded through updateViewRect.
     */
    private ViewGroup.LayoutParams initFrame(JSONArray options){
        AdaFrameItem currentWebView = (AdaFrameItem)appendWebview.obtainFrameView();
        ViewRect webViewRect = currentWebView.obtainFrameOptions();
        float scale = appendWebview.getScale();
        int l = PdrUtil.convertToScreenInt(JSONUtil.getString(options, 0),
                webViewRect.width, 0, scale);
        int t = PdrUtil.convertToScreenInt(JSONUtil.getString(options, 1),
                webViewRect.height, 0, scale);
        int w = PdrUtil.convertToScreenInt(JSONUtil.getString(options, 2),
                webViewRect.width, webViewRect.width, scale);
        int h = PdrUtil.convertToScreenInt(JSONUtil.getString(options, 3),
                webViewRect.height, webViewRect.height, scale);
        int[] pos = new int[]{l,t,w,h};
        int[] maxsize = new int[]{webViewRect.width,webViewRect.height};
        this.updateViewRect(currentWebView, pos, maxsize);
        return LayoutParamsUtil.createLayoutParams(l, t, w, h);
    }

    public void appendShortVideo(IFrameView iFrameView){
        View view = obtainMainView();
        if(view == null||view.getParent()==null){
            iFrameView.obtainWebView();
        }
    }

    /**
     * Like the other setters, this returns without storing once the recorder is released, so the
     * field keeps its last applied value.
     */
    public void setBeautyLevel(int beautyLevel) {
        if(mMediaRecord==null){
            return;
        }
        this.beautyLevel = beautyLevel;
        mMediaRecord.setBeautyLevel(beautyLevel);
    }

    public void setFilterLevel(float filterLevel) {
        if(mMediaRecord==null){
            return;
        }
        this.filterLevel = filterLevel;
        mMediaRecord.setFilterStrength(filterLevel);
    }

    public void setExposureLevel(int exposureLevel) {
        if(mMediaRecord==null){
            return;
        }
        this.exposureLevel = exposureLevel;
        mMediaRecord.setExposureCompensation(exposureLevel);
    }

    private void setFilter(String filter){
        if(mMediaRecord==null){
            return;
        }
        // Unknown names fall to the default branch and leave the current filter in place.
        switch (filter){
            case "none":
                mMediaRecord.setFilterType(VideoEffect.FilterType.none);
                break;
            case "brooklyn":
                mMediaRecord.setFilterType(VideoEffect.FilterType.brooklyn);
                break;
            case "calm":
                mMediaRecord.setFilterType(VideoEffect.FilterType.calm);
                break;
            case "clean":
                mMediaRecord.setFilterType(VideoEffect.FilterType.clean);
                break;
            case "fairytale":
                mMediaRecord.setFilterType(VideoEffect.FilterType.fairytale);
                break;
            case "nature":
                mMediaRecord.setFilterType(VideoEffect.FilterType.nature);
                break;
            case "healthy":
                mMediaRecord.setFilterType(VideoEffect.FilterType.healthy);
                break;
            case "pixar":
                mMediaRecord.setFilterType(VideoEffect.FilterType.pixar);
                break;
            case "tender":
                mMediaRecord.setFilterType(VideoEffect.FilterType.tender);
                break;
            case "whiten":
                mMediaRecord.setFilterType(VideoEffect.FilterType.whiten);
                break;
            default:
                break;
        }
    }
    private String tempPath;

    /**
     * Names each segment by the current millisecond under the app doc path's shortvideo/temp
     * folder and appends it to videoPathList.
     */
    private String initVideoPath() {
        tempPath = mApp.obtainAppDocPath() + "shortvideo/temp/";
        String path = tempPath+System.currentTimeMillis()+".mp4";
        videoPathList.add(path);
        return path;
    }

    /**
     * 开始录制
     */
    public void startRecording(JSONObject options){
        // A second start while recording is ignored.
        if(isRecording){
            return;
        }
        // A new recording drops the previous segment list; the files themselves are deleted only
        // after a successful merge.
        if (videoPathList==null){
            videoPathList = new ArrayList<>();
        }else{
            videoPathList.clear();
        }
        if(options==null){
            options = new JSONObject();
        }
        String filename = options.optString("filename");
        // Empty gives _doc/shortvideo/shortvideo<millis>.mp4; a value ending in / is treated as a
        // folder and gets that name appended; anything else is used as given. Each case is
        // resolved against the page URL.
        if(PdrUtil.isEmpty(filename)){
            filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), "_doc/shortvideo/shortvideo"+System.currentTimeMillis()+".mp4");
        }else if(filename.endsWith("/")){
            filename += "shortvideo"+System.currentTimeMillis()+".mp4";
            filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
        }else{
            filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
        }

        File videoFile = new File(filename);
        // An existing file is not overwritten: its name gets the current milliseconds as a prefix,
        // so dir/a.mp4 becomes dir/<millis>a.mp4.
        if(videoFile.exists()){
            String dir = filename.substring(0,filename.lastIndexOf("/"));
            filename = dir+"/"+System.currentTimeMillis()+videoFile.getName();
        }
        // maximum is read as a string and parsed, so a non-integer value throws
        // NumberFormatException. Example: 15000 posts the stop 15 s after start.
        maximumTime = Integer.parseInt(options.optString("maximum","0"));
        if(mMediaRecord!=null&&!isRecording){
            videoOutPutPath = filename;
            // `optString` gives "" when quality is absent. That falls to the default branch of
            // `changeFormat`, so the previous quality and merge size are kept.
            changeFormat(options.optString("quality"));
            // The first segment starts here; videoOutPutPath is only the merge target.
            mMediaRecord.startRecord(initVideoPath());
            videoStatus = 1;
            execCallBack("start","");
            if(maximumTime>0){
            	mHandler.postDelayed(timeRunnable, maximumTime);
            }
        }


    }

    /**
     * 暂停录制
     */
    @SuppressLint("DefaultLocale")
    public void pauseRecording(){
        // Pausing closes the current segment, and resume opens a new one instead of continuing the
        // file. The timeout is removed so that paused time doesn't count toward the limit.
        if(mMediaRecord!=null&&isRecording){
            videoStatus = 3;
            mMediaRecord.stopRecord();
            mHandler.removeCallbacks(timeRunnable);
            String params = String.format(
                    "{\"currentTime\":%d,\"maximum\":%d}",
                    time, maximumTime);
            execCallBack("pause",params);
        }
    }

    /**
     * 恢复录制
     */
    public void resumeRecording(){
        if(mMediaRecord!=null&&!isRecording){
            videoStatus = 2;
            mMediaRecord.startRecord(initVideoPath());
            execCallBack("resume","");
            // The limit counts recorded time only, so the rest of it is armed again.
            if(maximumTime>0){
                // Example: with maximum 10000 and 4000 ms recorded before the pause, the stop is
                // posted 6000 ms from now.
                mHandler.postDelayed(timeRunnable, maximumTime - time);
            }
        }

    }

    /**
     * 停止录制
     */
    public void stopRecording(){
        // Needs at least one segment, so a stop before any start does nothing.
        if(mMediaRecord!=null&&videoPathList!=null&&videoPathList.size()>0){
            // The last segment is closed before the list is handed to the merger.
            mMediaRecord.stopRecord();
            mHandler.removeCallbacks(timeRunnable);
            processController = new VideoProcessController(new VideoProcessController.VideoProcessCallback() {
                @Override
                public void onVideoProcessSuccess() {
                    isRecording = false;
                    // With no limit, currentTime is the counted time; with a limit, it reports the
                    // limit itself.
                    String params = String.format("{\"filename\":\"%s\",\"quality\":\"%s\",\"currentTime\":%d,\"maximum\":%d}",videoOutPutPath,videoQuality.name(),maximumTime==0?time:maximumTime,maximumTime);
                    time = 0;
                    execCallBack("stop",params);
                    // On success every file in the temp folder is deleted, not only this
                    // recording's segments.
                    File dir = new File(tempPath);
                    if(dir.isDirectory()&&dir.exists()){
                        for(File file:dir.listFiles()){
                            file.delete();
                        }
                    }
                }

                @Override
                public void onVideoProcessFailed(int code,String message) {
                    isRecording = false;
                    time = 0;
                    String params = "{\"code\":"+code+",\"message\":\""+message+"\"}";
                    execCallBack("error",params);
                }

                @Override
                public void onVideoProcessUpdate(int progress, int duration) {
                    String params = String.format("{\"process\":%d,\"total\":%d}",progress,duration);
                    execCallBack("process",params);
                }
            });
            TranscodingAPI.TranSource transource = new TranscodingAPI.TranSource();
            transource.setFilePaths(videoPathList.toArray(new String[videoPathList.size()]));
            transource.setAudioVolume(audioVolume);
            transource.setMergeWidth(mergeRect[0]);
            transource.setMergeHeight(mergeRect[1]);
            transource.setVideoFadeDuration(0);
            TranscodingAPI.TranOut tranOut = new TranscodingAPI.TranOut();
            tranOut.setFilePath(videoOutPutPath);
            TranscodingAPI.TranMixAudio transMixAudio = null;
            // Background music is mixed into the output only when the recorded audio volume is 0
            // or below, using the path and volume set by startPlayMusic.
            if(audioVolume<=0){
                transMixAudio = new TranscodingAPI.TranMixAudio();
                transMixAudio.setMixVolume(musicVolume);
                transMixAudio.setFilePath(musicPath);
            }
            processController.execute(transource, tranOut,transMixAudio);
            // The ticks keep firing after stop, for the next recording. Status 4 makes them skip
            // counting, and `purge` only drops cancelled tasks.
            videoStatus = 4;
            timer.purge();
        }

    }

    /**
     * Each known quality sets the capture format and its merge size; for example, high gives HIGH
     * and 480x640. The merge size is the size the segments are composed at in stopRecording.
     */
    private void changeFormat(String quality){
        if(mMediaRecord==null){
            return;
        }
        switch (quality){
            case "normal":
                videoQuality = MediaRecord.VideoQuality.MEDIUM;
                mMediaRecord.changeCaptureFormat(videoQuality,false);
                mergeRect[0] = 360;
                mergeRect[1] = 480;
                break;
            case "high":
                videoQuality = MediaRecord.VideoQuality.HIGH;
                mMediaRecord.changeCaptureFormat(videoQuality,false);
                mergeRect[0] = 480;
                mergeRect[1] = 640;
                break;
            case "super":
                videoQuality = MediaRecord.VideoQuality.SUPER;
                mMediaRecord.changeCaptureFormat(videoQuality,false);
                mergeRect[0] = 540;
                mergeRect[1] = 960;
                break;
            case "superHigh":
                videoQuality = MediaRecord.VideoQuality.SUPER_HIGH;
                mMediaRecord.changeCaptureFormat(videoQuality,false);
                mergeRect[0] = 720;
                mergeRect[1] = 1280;
                break;
                default:break;
        }

    }

    /**
     * 截图
     */
    public void capture(String callBackId){
        captureCallBackId = callBackId;
        if(mMediaRecord!=null){
            mMediaRecord.startCapture();
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(){
        if(mMediaRecord!=null){
            mMediaRecord.switchCamera();
        }
    }

    /**
     * 闪光灯
     */
    public void openFlash(){
        // Toggles the stored flag and sends it to the camera; message 8 later resets the flag to
        // off.
        if(mMediaRecord!=null){
            isFlashOn=!isFlashOn;
    		mMediaRecord.setCameraFlashPara(isFlashOn);
		}
    }

    /**
     * Releases the recorder before removing this item from ShortVideoMgr under its uuid.
     */
    @Override
    public void dispose() {
        super.dispose();
        release();
        ShortVideoMgr.getInstance().removeVideo(uuid);
    }

    /**
     * A second call skips the recorder block because mMediaRecord is then null, but it still
     * unregisters the listeners and resets the window.
     */
    public void release(){
        mApp.unregisterSysEventListener(this, SysEventType.onResume);
        mApp.unregisterSysEventListener(this, SysEventType.onPause);
        appendWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appendWebview.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // Recording, the timeout, the merge and the timer are all stopped before the preview is
        // torn down and the recorder uninitialised. Setting it to null afterwards makes the
        // recorder-facing methods return early.
        if(mMediaRecord!=null){
            if(isRecording){
                mMediaRecord.stopRecord();
            }
            mHandler.removeCallbacks(timeRunnable);
            if(processController!=null) {
                processController.cancel(true);
            }
            stopCounting();
	        mMediaRecord.stopVideoPreview();
	        mMediaRecord.destroyVideoPreview();
            mMediaRecord.unInit();
            mMediaRecord=null;
        }
    }

    @Override
    public boolean onExecute(SysEventType sysEventType, Object o) {
        if(sysEventType== SysEventType.onResume){
            // Only a recording that the app's pause paused starts a new segment; one that was idle,
            // stopped or paused by the page stays so.
            if(pausedByApp) {
                resumePlayMusic();
                resumeRecording();
            }
        }else if(sysEventType== SysEventType.onPause){
            // Saved before pausing, because pauseRecording leaves isRecording to be changed by the
            // recorder's message.
            pausedByApp = isRecording;
            pausePlayMusic();
            pauseRecording();
        }
        return false;
    }

    /**
     * Codes -1, 1, 2 and 3 report errors 10012 to 10015, stop recording and set status 4; 5 and 6
     * set isRecording; 7 flips isFront; 8 clears isFlashOn; 9 carries the captured Bitmap.
     */
    @Override
    public void handleMessage(int what, Object msg) {
        switch (what){
            case -1:
                execCallBack("error", "{\"code\":10012,\"message\":\"init error\"}");
                mMediaRecord.stopRecord();
                videoStatus = 4;
                break;
            case 1:
                execCallBack("error", "{\"code\":10013,\"message\":\"start record error\"}");
                mMediaRecord.stopRecord();
                videoStatus = 4;
                break;
            case 2:
                execCallBack("error", "{\"code\":10014,\"message\":\"start camera error,please check permission\"}");
                mMediaRecord.stopRecord();
                videoStatus = 4;
                break;
            case 3:
                execCallBack("error", "{\"code\":10015,\"message\":\"start audio error,pleasr check permission\"}");
                mMediaRecord.stopRecord();
                videoStatus = 4;
                break;
            case 5://开始录像
                isRecording = true;
                break;
            case 6://录像结束
                isRecording = false;
                break;
            case 7:
                isFront = !isFront;
                break;
            case 8:
                isFlashOn = false;
                break;
            case 9:
                // The JPEG is written on a new thread, named by the current time down to the
                // millisecond, directly in the app doc path.
                final Bitmap bitmap = (Bitmap) msg;
                new Thread(){
                    @Override
                    public void run() {
                        if(bitmap!=null){
                            Date date = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("/yyyy-MM-dd-HH-mm-ss-SSS");
                            String name = format.format(date).concat(".jpg");
                            String path = mApp.obtainAppDocPath().concat(name);
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(path);                                //开启输出流
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);                                //输出图像
                                String successParams = String.format("{\"width\":\"%d\",\"height\":\"%d\",\"tempImagePath\":\"%s\"}",bitmap.getWidth(),bitmap.getHeight(),path);
                                // Reports width, height and path to the capture callback, with
                                // width and height as strings.
                                JSUtil.execCallback(appendWebview, captureCallBackId, successParams, JSUtil.OK, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String errorParams = String.format("{\"code\":\"%s\",\"message\":\"%s\"}","10010","can't load image");
                                JSUtil.execCallback(appendWebview, captureCallBackId, errorParams, JSUtil.ERROR, false);
                            }finally {
                                if(fos!=null){
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Recycled whether or not writing worked, so the bitmap can't be
                                // used after this.
                                bitmap.recycle();
                            }
                        }else{
                            // A null bitmap reports error 10011 to the capture callback.
                            String errorParams = String.format("{\"code\":\"%s\",\"message\":\"%s\"}","10011","something in load");
                            JSUtil.execCallback(appendWebview, captureCallBackId, errorParams, JSUtil.ERROR, false);
                        }
                    }

                }.start();
                break;
                default:break;

        }

    }

    public void setMusicVolume(float volume){
        if(mMediaRecord==null){
            return;
        }
        this.musicVolume = volume;
        mMediaRecord.setMusicVolume(musicVolume);
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    /**
     * Only paths not starting with http are resolved and checked; a missing local file reports
     * error 10016 and keeps the previous music. Volume is read as a string that defaults to 0.5,
     * so a non-numeric value throws. If the stored path is empty, nothing plays.
     */
    public void startPlayMusic(JSONObject option){
        if(option!=null){
            String filename = option.optString("filename");
            if(!filename.startsWith("http")){
                filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
                File file = new File(filename);
                if(!file.exists()){
                    execCallBack("error", "{\"code\":10016,\"message\":\"file not found\"}");
                    return;
                }
            }
            setMusicPath(filename);
            setMusicVolume(Float.parseFloat(option.optString("volume","0.5")));
            if(musicPath==null||musicPath.length()<=0){
                return;
            }
            if(mMediaRecord!=null){
                mMediaRecord.startPlayMusic(musicPath,true);
            }
        }
    }

    /**
     * If the recorder can't resume, the music restarts from its file and seeks to the position
     * saved by pausePlayMusic or musicSeekTo.
     */
    public void resumePlayMusic(){
        if(mMediaRecord!=null){
            if(!mMediaRecord.resumePlayMusic()){
                mMediaRecord.startPlayMusic(musicPath,true);
                mMediaRecord.musicSeekTo(currentPosition);
            }
        }
    }

    public void pausePlayMusic(){
        if(mMediaRecord!=null){
            // The position is read before pausing so a later restart can seek back to it.
            currentPosition = mMediaRecord.getMusicCurrentPosition();
            mMediaRecord.pausePlayMusic();
        }
    }

    public void stopPlayMusic(){
        if(mMediaRecord!=null){
            mMediaRecord.stopPlayMusic();
        }
    }

    public void musicSeekTo(int position){
        if(mMediaRecord!=null){
            currentPosition = position;
            mMediaRecord.musicSeekTo(currentPosition);
        }
    }

    /**
     * Keeps one callback per event type; registering the same type again replaces the earlier one.
     */
    public void addEventListener(String eventType,String callBackId){
        if(callBackIds==null){
            callBackIds = new HashMap<>();
        }
        callBackIds.put(eventType, callBackId);
    }

    /**
     * Events with no registered callback are dropped.
     */
    private void execCallBack(String eventType,String params){
        if(callBackIds==null){
            return;
        }
        if(callBackIds.containsKey(eventType)){
            // The empty literal passed by callers is sent as an empty JSON object.
            String successParams = params == ""?"{}":params;
            JSUtil.execCallback(appendWebview, callBackIds.get(eventType), successParams, JSUtil.OK, true,true);
        }
    }

    /**
     * Recomputes the rect from new options and applies it to the existing view.
     */
    public void resize(JSONArray options){
        ViewGroup.LayoutParams lp = initFrame(options);
        this.obtainMainView().setLayoutParams(lp);
    }

    /**
     * A cancelled Timer ends its thread and accepts no new tasks, so counting can't restart on
     * this item.
     */
    private void stopCounting(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }

        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
    }

}
