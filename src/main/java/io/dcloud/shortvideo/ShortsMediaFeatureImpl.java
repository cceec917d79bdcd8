/*
 * Bridges calls from a web page into the short-video recorder and the video clip editor. Each
 * public method takes the calling IWebview and a JSONArray of positional arguments, reads them by
 * index, and hands them to one of two singletons: ShortVideoMgr for recording, audio mixing and
 * upload, or VideoClipMgr for the clip editor. The array's first element is normally the string id
 * naming a component, so any state lives in the managers rather than in this class. dispose resets
 * both managers when the app is torn down.
 */
package io.dcloud.shortvideo;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.shortvideo.clip.VideoClipMgr;
import io.dcloud.shortvideo.record.ShortVideoMgr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every handler shares the (IWebview, JSONArray) signature and returns nothing, so results reach
 * the page only through whatever the managers do with the passed webview or callback ids.
 */
public class ShortsMediaFeatureImpl extends StandardFeature {
    /**
     * 短视频录制
     */
    public void ShortVideo(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONArray children = JSONUtil.getJSONArray(array, 1);
        JSONObject style = JSONUtil.getJSONObject(array, 2);
        // The same id string is passed for both of the manager's string parameters; argument order
        // is id, child definitions, then style.
        ShortVideoMgr.getInstance().createShortVideo(pWebview, id, id, children, style);
    }

    /**
     * 开始录制
     */
    public void ShortVideo_start(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONObject options = JSONUtil.getJSONObject(array, 1);
        // The options object at index 1 is forwarded unchanged; this class does no validation of
        // it.
        ShortVideoMgr.getInstance().startRecording(id, options);
    }

    /**
     * 暂停录制
     */
    public void ShortVideo_pause(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().pauseRecording(id);
    }

    /**
     * 继续录制
     */
    public void ShortVideo_resume(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().resumeRecording(id);
    }

    /**
     * 停止录制
     */
    public void ShortVideo_stop(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().stopRecording(id);
    }

    /**
     * 关闭录制
     */
    public void ShortVideo_close(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        // Of the recorder calls, only create, close and uploader also receive the webview; the
        // others locate their component by id alone.
        ShortVideoMgr.getInstance().close(pWebview, id);
    }

    /**
     * 切换摄像头
     */
    public void ShortVideo_switchCamera(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().switchCamera(id);
    }

    /**
     * 修改录制视频区域样式
     */
    public void ShortVideo_setStyles(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONObject style = JSONUtil.getJSONObject(array, 1);
        ShortVideoMgr.getInstance().setStyles(id, style);
    }

    /**
     * 修改录制与预览view的大小和位置
     */
    public void resize(IWebview pWebview, JSONArray array) {
        // Despite the unprefixed name, this routes to the recorder manager, while
        // shortVideoEditor_resize routes to the clip editor. Index 1 holds the frames array.
        String id = JSONUtil.getString(array, 0);
        JSONArray frames = JSONUtil.getJSONArray(array, 1);
        ShortVideoMgr.getInstance().resize(id, frames);
    }

    /**
     * 添加事件监听
     */
    public void ShortVideo_addEventListener(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        String eventName = JSONUtil.getString(array, 1);
        String callbackId = JSONUtil.getString(array, 2);
        // Event name and callback id are read from indexes 1 and 2 and stored by the manager
        // against the component id.
        ShortVideoMgr.getInstance().addEventListener(id, eventName, callbackId);
    }

    /**
     * 短视频上传
     */
    public void uploader(IWebview pWebview, JSONArray array) {
        // The argument layout differs from the other handlers: there is no component id, the
        // options object is at index 0 and the callback id at index 1, so the upload is not tied
        // to a recorder instance.
        String callbackId = JSONUtil.getString(array, 1);
        JSONObject options = JSONUtil.getJSONObject(array, 0);
        ShortVideoMgr.getInstance().uploader(options, callbackId, pWebview);
    }

    /**
     * 混音-开始混音
     */
    public void ShortVideo_startMixAudio(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONObject options = JSONUtil.getJSONObject(array, 1);
        // Mixing settings come from the options object at index 1; pause, resume and stop take
        // only the id.
        ShortVideoMgr.getInstance().startMixAudio(id, options);
    }

    /**
     * 混音-继续混音
     */
    public void ShortVideo_resumeMixAudio(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().resumeMixAudio(id);
    }

    /**
     * 混音-暂停混音
     */
    public void ShortVideo_pauseMixAudio(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().pauseMixAudio(id);
    }

    /**
     * 混音-停止混音
     */
    public void ShortVideo_stopMixAudio(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        ShortVideoMgr.getInstance().stopMixAudio(id);
    }

    /**
     * 创建视频剪辑组件
     */
    public void ShortVideoEditor(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONArray children = JSONUtil.getJSONArray(array, 1);
        JSONObject style = JSONUtil.getJSONObject(array, 2);
        // Unlike createShortVideo, the editor's create call takes the id once.
        VideoClipMgr.getInstance().createVideoClip(pWebview, id, children, style);
    }

    /**
     * 修改组件与预览view的大小和位置
     */
    public void shortVideoEditor_resize(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONArray frames = JSONUtil.getJSONArray(array, 1);
        VideoClipMgr.getInstance().resize(id, frames);
    }

    /**
     * 添加事件监听
     */
    public void shortVideoEditor_addEventListener(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        String eventName = JSONUtil.getString(array, 1);
        String callbackId = JSONUtil.getString(array, 2);
        VideoClipMgr.getInstance().addEventListener(id, eventName, callbackId);
    }

    /**
     * 视频播放
     */
    public void shortVideoEditor_play(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        // Play from the page maps to the manager's start method.
        VideoClipMgr.getInstance().start(id);
    }

    /**
     * 修改组件样式
     */
    public void shortVideoEditor_setStyles(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONObject style = JSONUtil.getJSONObject(array, 1);
        // The manager method is setStyle (singular), while the recorder's is setStyles.
        VideoClipMgr.getInstance().setStyle(id, style);
    }

    /**
     * 视频编辑保存
     */
    public void shortVideoEditor_save(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        JSONObject options = JSONUtil.getJSONObject(array, 1);
        String callbackId = JSONUtil.getString(array, 2);
        // The save options are at index 1 and the callback id that receives the result is at index
        // 2.
        VideoClipMgr.getInstance().save(id, options, callbackId);
    }

    /**
     * 关闭视频剪辑组件
     */
    public void shortVideoEditor_close(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        // As with the recorder, closing the editor passes the webview along with the id.
        VideoClipMgr.getInstance().close(pWebview, id);
    }

    /**
     * 停止视频播放
     */
    public void shortVideoEditor_stop(IWebview pWebview, JSONArray array) {
        String id = JSONUtil.getString(array, 0);
        VideoClipMgr.getInstance().stop(id);
    }

    @Override
    public void dispose(String appid) {
        // The base class dispose runs first, then both managers are reset with recovery, recorder
        // before editor.
        super.dispose(appid);
        ShortVideoMgr.getInstance().recovery();
        VideoClipMgr.getInstance().recovery();
    }
}
