/*
 * Puts one clip editor on the page and forwards its work and events between JS and the native
 * view. The manager builds it. The constructor places the frame inside the webview's own frame
 * from a JSON position array, applies the style object (source path and clip length) and registers
 * for the app's pause and resume. start needs an earlier setStyle that found its source file,
 * because VideoClipView.startClip throws when no path is set. save picks an output path and starts
 * the view's transcode, and the outcome returns to the stored save callback id; progress, errors,
 * button taps and playback end go to the per-event listeners.
 */
package io.dcloud.shortvideo.clip;

import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaFrameItem;
import io.dcloud.common.adapter.util.ViewRect;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native frame that hosts one VideoClipView under the id the manager stored it by. View events go
 * to JS listeners by event name. The app's pause stops playback, and its resume restarts the clip
 * if it was playing.
 */
public class VideoClipFrameItem extends AdaFrameItem implements VideoClipView.VideoClipListener, ISysEventListener{

    private VideoClipView clipView;
    private IWebview pWebview;
    private String uuid;
    /**
     * Maps an event name to a JS callback id and is created on the first addEventListener; while
     * it is null, execCallBack drops every event.
     */
    private HashMap<String, String> callBackIds;
    /**
     * Only the latest save is held: a second save before the first finishes replaces both values,
     * so the first job's result goes to the newer callback with the newer path.
     */
    private String saveCallbackId = "";
    private String clipPath = "";
    private IApp mApp;
    /**
     * Set true only by start and false only by stop; onExecute reads it so that a resume restarts
     * only clips that JS started and did not stop.
     */
    private boolean playing = false;

    private IWebview appendWebview;

    /**
     * A missing source file during construction reports nothing, because no listener can be
     * registered before the constructor returns.
     */
    protected VideoClipFrameItem(Context ctx, IWebview webview, JSONArray jsonArray, JSONObject jsonObject, String id) {
        super(ctx);
        this.pWebview = webview;
        appendWebview = webview;

        mApp = appendWebview.obtainApp();

        uuid = id;

        clipView = new VideoClipView(webview.getActivity(), webview);
        clipView.setClipListener(this);

        setMainView(clipView);


        appendWebview.addFrameItem(this, initFrame(jsonArray));

        setStyle(jsonObject);

        mApp.registerSysEventListener(this, SysEventType.onPause);
        mApp.registerSysEventListener(this, SysEventType.onResume);
    }

    /**
     * Reads entries 0 to 3 as left, top, width and height, each converted against the parent
     * frame's width or height and the webview scale; the defaults passed are 0 for position and
     * the parent's full size for width and height. It updates the frame's view rect and returns
     * matching layout params, which lets resize reuse it.
     */
    private ViewGroup.LayoutParams initFrame(JSONArray array){
        AdaFrameItem vf =  (AdaFrameItem)appendWebview.obtainFrameView();
        ViewRect vr = vf.obtainFrameOptions();
        float scale = appendWebview.getScale();
        int left = PdrUtil.convertToScreenInt(JSONUtil.getString(array, 0),
                vr.width, 0, scale);
        int top = PdrUtil.convertToScreenInt(JSONUtil.getString(array, 1),
                vr.height, 0, scale);
        int w = PdrUtil.convertToScreenInt(JSONUtil.getString(array, 2),
                vr.width, vr.width, scale);
        int h = PdrUtil.convertToScreenInt(JSONUtil.getString(array, 3),
                vr.height, vr.height, scale);
        updateViewRect(vf, new int[] { left, top, w, h }, new int[] {
                vr.width, vr.height });

        return LayoutParamsUtil.createLayoutParams(
                left, top, w, h);
    }

    public void start(){
        if (clipView != null){
            clipView.showBtn();
            clipView.startClip();
            playing = true;
            execCallBack("play", "", JSUtil.OK);
        }
    }

    public void stop(){
        playing = false;
        if (clipView != null) {
            clipView.pause();
       }
    }

    /**
     * Each path is resolved against the page URL. A null object or an empty filename gives
     * _doc/shortvideo/clip<millis>.mp4, a name ending in / is taken as a directory (e.g. _doc/out/
     * gives _doc/out/clip<millis>.mp4), and any other name is used as given.
     */
    public void save(JSONObject object, String cb){
        saveCallbackId = cb;
        if (clipView != null){
            String filename;
            if (object != null){
                filename = object.optString("filename");
                if (PdrUtil.isEmpty(filename)){
                    filename = "_doc/shortvideo/clip" + System.currentTimeMillis() + ".mp4";
                    filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);

                }else{
                    if (filename.endsWith("/")){
                        filename = filename + "clip" + System.currentTimeMillis() + ".mp4";
                        filename =  mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
                    }else{
                        filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
                    }
                }
                File file = new File(filename);
                // An existing file is not overwritten: the millisecond time is put before its name
                // in the same directory, e.g. .../x.mp4 becomes .../<millis>x.mp4. The null-object
                // branch skips this check.
                if (file.exists()){

                    int index = filename.lastIndexOf("/");
                    String name = filename.substring(0, index);
                    name = name + "/" + System.currentTimeMillis() + file.getName();
                    filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), name);
                }

            }else{
                filename = "_doc/shortvideo/clip" + System.currentTimeMillis() + ".mp4";
                filename = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), filename);
            }
            clipPath = filename;
            clipView.finishCutFile(clipPath);
        }
    }

    public void setStyle(JSONObject object){
        if (clipView != null) {
            if (object == null)
                return;
            String src = object.optString("src");
            // clip is the cut length in milliseconds and defaults to 10000; for a missing file the
            // call returns before touching the view, so the earlier path and length stay in place.
            int clip = object.optInt("clip", 10000);
            src = mApp.convert2AbsFullPath(appendWebview.obtainFullUrl(), src);
            if (!new File(src).exists()){
                execCallBack("error", "file not found", JSUtil.OK);
                return;
            }
            clipView.setVideoPath(src);
            clipView.setFilterTime(clip);
       }
    }

    public void addEventListener(String eventName, String callbackId){
        if (callBackIds == null){
            callBackIds = new HashMap<>();
        }
        // One callback per event name; registering the same name again replaces the earlier id.
        callBackIds.put(eventName, callbackId);
    }

    /**
     * Events with no registered listener are dropped, and an empty message is sent as an empty
     * JSON object.
     */
    private void execCallBack(String eventName, String msg, int code){
        if (callBackIds == null)
            return;
        if (callBackIds.containsKey(eventName)){
            if (msg == ""){
                msg = "{}";
            }
            JSUtil.execCallback(pWebview, callBackIds.get(eventName), msg, code, true, true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // After close releases the player, the entry is removed from the manager so the same id
        // can be created again.
        close();
        VideoClipMgr.getInstance().removeItem(uuid);
    }

    /**
     * Releases the player and stops the app's pause and resume events. The manager removes the map
     * entry and detaches the frame.
     */
    public void close(){
        mApp.unregisterSysEventListener(this, SysEventType.onPause);
        mApp.unregisterSysEventListener(this, SysEventType.onResume);
        if (clipView != null)
        clipView.release();
    }

    public void resize(JSONArray array){
        obtainMainView().setLayoutParams(initFrame(array));
    }

    @Override
    public void onVideoProcessSuccess() {
        JSUtil.execCallback(pWebview, saveCallbackId, "{\"filename\":\"" + clipPath + "\"}", JSUtil.OK, true, false);
    }

    @Override
    public void onVideoProcessFailed(int code, String msg) {
        // A failure is reported twice: once to the save callback and once to the "error" listener.
        JSUtil.execCallback(pWebview, saveCallbackId, String.format("{\"code\":%d,\"message\":\"%s\"}", code, msg), JSUtil.ERROR, true, false);

        execCallBack("error", String.format("{\"code\":%d,\"message\":\"%s\"}", code, msg), JSUtil.ERROR);
    }

    @Override
    public void onVideoProcessUpdate(int process, int total) {
        execCallBack("process", String.format("{\"process\":%d,\"total\":%d}", process, total), JSUtil.OK);
    }

    @Override
    public void onClickBackButton() {
        execCallBack("backbutton", "", JSUtil.OK);
    }

    @Override
    public void onClickFinishButton() {
        execCallBack("okbutton", "", JSUtil.OK);
    }

    @Override
    public void onVideoCompleted() {
        execCallBack("ended", "", JSUtil.OK);
    }

    @Override
    public boolean onExecute(SysEventType actionType, Object objArgs) {
        // Resume goes through startClip, which loads the source again and clears its first-load
        // flag so the thumbnail strip is rebuilt. Pause only pauses and leaves playing unchanged.
        if (actionType == SysEventType.onResume){
            if (clipView != null && playing){
                clipView.startClip();
            }
        }else if (actionType == SysEventType.onPause){
            if (clipView != null)
            clipView.pause();
        }
        return false;
    }
}
